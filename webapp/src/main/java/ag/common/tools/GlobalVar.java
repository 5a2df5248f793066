/*
 * Keeps app-wide helpers: one lazily created shared instance wraps the default SharedPreferences
 * to read and write int, long, boolean and string settings, and static helpers fill text
 * templates, classify key events, format ratings, scale sizes and record the screen size.
 * Preferences come from setApp, or are resolved lazily from the stored app on first use. While
 * both app and prefs are null, the getters return their defaults and the setters return the given
 * value without storing it. Screen size and display density come from the activity or context held
 * by WinTools.
 */
package ag.common.tools;

import ag.a24h.a24hApplication;
import ag.common.models.JObject;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;

public class GlobalVar {
    private static final String TAG = GlobalVar.class.getSimpleName();
    private static GlobalVar self;
    private static String applicationType = "";
    private static long currentScale;
    /**
     * Factor used by scaleVal. It stays 1 in this class, so scaleVal only rounds.
     */
    private static float defScale = 1f;

    public static String getApplicationType() {
        return applicationType;
    }

    public static long getCurrentScale() {
        return currentScale;
    }

    public static GlobalVar GlobalVars() {
        if (self == null) {
            self = new GlobalVar();
        }
        return self;
    }

    /**
     * Capitalizes only the first character, and only when the string has more than one character:
     * "abc" becomes "Abc", while "a" and null are returned unchanged.
     */
    public static String showValue(String v){
        if(null != v && v.length()>1)
            return v.substring(0,1).toUpperCase()+v.substring(1);
        return v;
    }

    /**
     * Each sim in text takes the next mask character in order, and other characters are copied.
     * Once the mask runs out, the remaining sim positions are dropped but later literals are still
     * copied: "(00) 00-00" with mask "123" gives "(12) 3-". A null mask gives an empty string.
     */
    public static String maskedText(String text, String mask, char sim){
        StringBuilder res = new StringBuilder();
        int iter = 0;
        if(mask != null)
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == sim) {
                char m;
                if(mask.length()>iter) {
                    m = mask.charAt(iter);
                    res.append(m);
                    iter++;
                } else {
                    m = text.charAt(i);
                }
            } else {
                char m = text.charAt(i);
                res.append(m);
            }
        return res.toString();
    }

    /**
     * Uses '0' as the placeholder character.
     */
    public static String maskedText2(String text, String mask){
        return maskedText2(text,mask,'0');
    }
    /**
     * Same as maskedText, but it stops at the first placeholder after the mask runs out, so
     * trailing literals are dropped too: "(00) 00-00" with mask "123" gives "(12) 3".
     */
    public static String maskedText2(String text, String mask, char sim){
        StringBuilder res = new StringBuilder();
        int iter = 0;
        if(mask != null)
            for (int i = 0; i < text.length(); i++)
                if (text.charAt(i) == sim) {
                    if(mask.length()>iter) {
                        char m = mask.charAt(iter);
                        res.append(m);
                        iter++;
                    } else {
                        char m = text.charAt(i);
                        break;
                    }
                } else {
                    char m = text.charAt(i);
                    res.append(m);
                }
        return res.toString();
    }

    /**
     * Checks only the key code, so both the down and up events of back or escape match.
     */
    public static boolean isBack(KeyEvent event){
        return (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                || (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE);
    }
    public static boolean isEnter(KeyEvent event){
        return (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                || (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER);
    }

    protected int width, height;
    protected static int widthSize, heightSize;

    protected DisplayMetrics metrics;
    private a24hApplication app;

    public a24hApplication app(){
        return app;
    }

    private SharedPreferences prefs;

    /**
     * The app is stored before prefs are resolved, so it stays set even if the preference lookup
     * fails with a link error.
     */
    public void setApp(a24hApplication app) {
        try {
            this.app = app;
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError nsm){
            nsm.printStackTrace();
        }
    }

    /**
     * This overload sets only prefs and leaves app null. If prefs cannot be resolved, the
     * preference methods later have no app to resolve them from.
     */
    public void setApp(Application app) {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError nsm){
            nsm.printStackTrace();
        }
    }

    public static int getWidthSize(){
        return widthSize;
    }

    public static int getHeightSize(){
        return heightSize;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    /**
     * Real full display size of the current activity. The result is (0,0) when no activity is set.
     */
    public static Point getPoint(){
        Point size = new Point();
        Activity activity = WinTools.CurrentActivity();
        if (activity != null)
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Each call to getPoint queries the display again, once for the width and once for the height.
     */
    public static void updateSize() {
        widthSize = getPoint().x;
        heightSize = getPoint().y;
        Log.i(TAG,"widthSize: "+widthSize+ " heightSize: " + heightSize);
    }

    /**
     * String.format uses the default locale, so a comma separator is turned into a dot: 7.25 gives
     * "7.3" in any locale.
     */
    public static String rating(Double val) {
        return String.format("%.1f", val).replace(",",".");
    }

    public static String rating(Float val) {
        return String.format("%.1f", val).replace(",",".");
    }

    private static float scale(){
        return defScale;
    }

    /**
     * Multiplies by defScale and rounds to the nearest int. With the factor at 1, an int comes
     * back unchanged.
     */
    public static int scaleVal(int val){
        return Math.round(val * scale());
    }

    /**
     * Converts dp to pixels with the current context's density, so 10 dp at density 2.0 gives 20
     * px. It needs WinTools to supply a non-null context.
     */
    public static int scaleValMobile(int val){
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val,
                WinTools.getContext().getResources().getDisplayMetrics()));
    }

    /**
     * With the factor at 1 this only rounds, so 12.5f becomes 13.
     */
    public static int scaleVal(float val){
        return Math.round(val * scale());
    }

    public int getPrefInt(String PREF) {
        return getPrefInt(PREF, 0);
    }

    /**
     * A ClassCastException means the key holds another type. The key is then overwritten with def,
     * so later reads of it succeed.
     */
    public int getPrefInt(String PREF, int def) {
        try {
            if (app == null && prefs == null)
                return def;
            if(prefs==null)
                prefs = PreferenceManager.getDefaultSharedPreferences(app);
            if(prefs==null)
                return def;
            return prefs.getInt(PREF, def);
        } catch (ClassCastException | OutOfMemoryError cce) {
            setPrefInt(PREF, def);
            return def;
        }
    }

    /**
     * Unlike its siblings, this overload does not return early when app is null. Its default is
     * false.
     */
    public boolean getPrefBoolean(String PREF) {
        if(prefs==null)
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if(prefs==null)
            return false;
        return prefs.getBoolean(PREF, false);
    }

    /**
     * Reads the key twice with opposite defaults. The result is true when the key holds either
     * boolean value, and false when it is absent, because the first read gives false and the
     * second gives true. It reports true when no preferences are available.
     */
    public boolean isSetPrefBoolean(String PREF) {
        try {
            if (app == null && prefs == null)
                return true;
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(app);
            if (prefs == null)
                return true;
            return prefs.getBoolean(PREF, false) || !prefs.getBoolean(PREF, true);
        } catch (NoSuchMethodError | NoSuchFieldError nsm) {
            nsm.printStackTrace();
            return false;
        }
    }

    public boolean getPrefBoolean(String PREF, boolean def) {
        if ((app == null) && (prefs == null))
            return def;
        if(prefs==null)
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if(prefs==null)
            return def;
        return prefs.getBoolean(PREF, def);
    }

    /**
     * apply writes asynchronously but updates the in-memory map at once, so the read-back through
     * getPrefBoolean returns the new value.
     */
    public boolean setPrefBoolean(String PREF, boolean value) {
        try {
            if ((app == null) && (prefs == null))
                return value;
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(app);
            if (prefs == null)
                return value;
            prefs.edit().putBoolean(PREF, value).apply();
            Log.i(TAG,"set bool: " + PREF+" value: "+value);
            return getPrefBoolean(PREF);
        } catch (NoSuchMethodError nsm){
            nsm.printStackTrace();
            return value;
        }
    }

    /**
     * Unlike the other setters, this one stores nothing when app is null, even if prefs were set
     * through the Application overload. Only the "stream_type" key is logged.
     */
    public int setPrefInt(String PREF, int value) {
        if ((app == null) && (prefs == null))
            return value;
        if("stream_type".equals(PREF))
            Log.i(TAG,"set Int:" + PREF+" value:"+value);
        if (app == null)
            return value;
        if(prefs==null)
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if(prefs==null)
            return value;
        prefs.edit().putInt(PREF, value).apply();
        return getPrefInt(PREF);
    }

    /**
     * Reads the key back after the write, and the read result is discarded.
     */
    public void setPrefLong(String PREF, long value) {
        if ((app == null) && (prefs == null))
            return;
        Log.i(TAG,"set Long: " + PREF+" value:"+value);
        if(prefs==null)
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if(prefs==null)
            return;
        prefs.edit().putLong(PREF,value).apply();
        getPrefLong(PREF, 0);
    }

    public void action(String action, long val){
    }

    public void action(String action, long val, JObject obj){
    }

    /**
     * A ClassCastException from a key holding another type is printed, and def is returned without
     * changing the stored value.
     */
    public long getPrefLong(String PREF, long def) {
        try {
            if ((app == null) && (prefs == null))
                return def;
            if(prefs==null)
                prefs = PreferenceManager.getDefaultSharedPreferences(app);
            if(prefs==null)
                return def;
            return prefs.getLong(PREF, def);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return def;
        }
    }

    /**
     * Returns an empty string when the key is missing or no preferences are available.
     */
    public String getPrefStr(String PREF) {
        try {
            if ((app == null) && (prefs == null))
                return "";
            if(prefs==null)
                prefs = PreferenceManager.getDefaultSharedPreferences(app);
            if(prefs==null)
                return "";
            return prefs.getString(PREF, "");
        } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError nsm){
            nsm.printStackTrace();
            return "";
        }
    }

    public String getPrefStr(String PREF, String defValue) {
        if ((app == null) && (prefs == null))
            return defValue;
        if(prefs==null)
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if(prefs==null)
            return defValue;
        return prefs.getString(PREF, defValue);
    }

    /**
     * After a link error, this returns what getPrefStr reads back rather than the given value.
     */
    public String setPrefStr(String PREF, String value) {
        try {
            if ((app == null) && (prefs == null))
                return value;
            if(prefs==null)
                prefs = PreferenceManager.getDefaultSharedPreferences(app);
            if(prefs==null)
                return value;
            prefs.edit().putString(PREF, value).apply();
            Log.i(TAG,"save " + PREF+": " + value);
            return getPrefStr(PREF);
        } catch (NoSuchMethodError | NoSuchFieldError nsm){
            nsm.printStackTrace();
            return getPrefStr(PREF);
        }
    }

    /**
     * Uses commit instead of apply, so the removal is finished on disk before this method returns.
     */
    public void clear() {
        if ((app == null) && (prefs == null))
            return;
        if(prefs==null)
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if(prefs==null)
            return;
        prefs.edit().clear().commit();
        Log.i(TAG,"save " + " clear");
    }

}
