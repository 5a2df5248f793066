/*
 * Builds a record of one user device from JSON: the plain string fields default to empty, and the
 * two timestamps are parsed into Date values. For each timestamp, the parse pattern is chosen by
 * whether the text contains a dot, meaning whether it carries a fractional-seconds part.
 */
package ru.ag.a24htv.Data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для устройства пользователя
 */
public class Device {

    public String id = "";
    public String device_type = "";
    public String vendor = "";
    public String model = "";
    public String version = "";
    public String serial = "";
    public Date created_at = null;
    public Date login_at = null;

    public Device(JSONObject obj) throws JSONException, ParseException {
        if(obj.has("id") && !obj.isNull("id")) id = obj.getString("id");
        if(obj.has("device_type") && !obj.isNull("device_type")) device_type = obj.getString("device_type");
        if(obj.has("vendor") && !obj.isNull("vendor")) vendor = obj.getString("vendor");
        if(obj.has("model") && !obj.isNull("model")) model = obj.getString("model");
        if(obj.has("version") && !obj.isNull("version")) version = obj.getString("version");
        if(obj.has("serial") && !obj.isNull("serial")) serial = obj.getString("serial");

        String timestr;
        if(obj.has("login_at") && !obj.isNull("login_at")) {
            timestr = obj.getString("login_at");

            // The quoted 'Z' matches a literal character, so the text is read in the JVM's default
            // time zone; text that does not parse throws ParseException out of the constructor.
            if (timestr.contains(".")) {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'", Locale.ENGLISH);
                login_at = format.parse(timestr);
            } else {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                login_at = format.parse(timestr);
            }
        }

        if(obj.has("created_at") && !obj.isNull("created_at")) {
            timestr = obj.getString("created_at");

            // Same choice of pattern as for login_at, applied to the creation time.
            if (timestr.contains(".")) {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'", Locale.ENGLISH);
                created_at = format.parse(timestr);
            } else {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                created_at = format.parse(timestr);
            }
        }

        // When login_at is absent or null it takes created_at, so it ends up null only if both are
        // missing.
        if(login_at==null) login_at = created_at;
    }
}
