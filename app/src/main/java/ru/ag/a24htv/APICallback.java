package ru.ag.a24htv;

/**
 * Result callback of every Api24htv request. On success data is the response body and extra is
 * null; on a 400 data is the body and extra the VolleyError; on other failures data is
 * "unknown error".
 */
public interface APICallback {
    void callback(Object data, Object extra);
}
