package ru.ag.a24htv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/**
 * Основной класс для работы с API
 *
 */
public class Api24htv {
    String host = "";

    Context context;

    String guid = "";

    /**
     * Конструктор установки контекста
     * @param context
     */
    public Api24htv(Context context) {
        this.context = context;
    }

    Api24htv(Context context, String host) {
        this.context = context;
        this.host = host;
    }


    private static Api24htv instance;
    public static Api24htv getInstance(Context context) {
        if(instance == null) {
            synchronized (Api24htv.class) {
                if(instance == null) {
                    instance = new Api24htv(context);
                }
            }
        }

        if(instance.context != context)
            instance.context = context;

        if (Application24htv.app_name.equals("24htv") && instance.host.equals(""))
            instance.host = "https://svc-a.example/v2/";

        if (Application24htv.app_name.equals("motivtv") && instance.host.equals(""))
            instance.host = "https://svc-a.example/v2/";

        if (Application24htv.app_name.equals("24htv") && Application24htv.isDev == true)
            instance.host = "https://dev.svc-a.example/v2/";
        if (Application24htv.app_name.equals("24htv") && Application24htv.isDev2 == true)
            instance.host = "https://dev2.svc-a.example/v2/";

        if (Application24htv.app_name.equals("ufa") && instance.host.equals(""))
            instance.host = "https://svc-b.example/v2";
        if (Application24htv.app_name.equals("ufa") && Application24htv.isDev == true)
            instance.host = "https://dev.svc-b.example/v2";

        if (Application24htv.app_name.equals("greenpoint") && instance.host.equals(""))
            instance.host = "https://svc-c.example/v2";

        if (Application24htv.app_name.equals("smarttornado") && instance.host.equals(""))
            instance.host = "https://svc-d.example/v2";

        if (Application24htv.app_name.equals("livetv") && instance.host.equals(""))
            instance.host = "https://svc-e.example/v2";

        if (Application24htv.app_name.equals("tvscope") && instance.host.equals(""))
            instance.host = "https://svc-b.example/v2";

        if (Application24htv.app_name.equals("supertv") && instance.host.equals(""))
            instance.host = "https://svc-f.example/v2";

        if (Application24htv.app_name.equals("iformula") && instance.host.equals(""))
            instance.host = "https://svc-c.example/v2";

        if (Application24htv.app_name.equals("okstv") && instance.host.equals(""))
            instance.host = "https://svc-g.example/v2";

        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public RequestQueue queue;
    /**
     * Общая функция для генерации сетевого запроса
     * @param url урл
     * @param method метод запроса 'post|delete|patch|get'
     * @param params список параметров запроса
     * @param headers хедеры для запроса
     * @param body тело для запроса (предпочтительно json)
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     * @param nohost не добавлять хост к урлу
     */
    private void getCall(final String url, final String method, final Map<String, String> params, final Map<String, String> headers, final String body, final APICallback successCallback, final APICallback errorCallback, final boolean nohost) {
        getCall(url, method, params, headers, body, successCallback, errorCallback, nohost, false);
    }

    private void getCall(final String url, final String method, final Map<String, String> params, final Map<String, String> headers, final String body, final APICallback successCallback, final APICallback errorCallback, final boolean nohost, final boolean retried) {
        Log.e("TRACKERS", url);
        if(queue == null)
            queue = Volley.newRequestQueue(context);

        final String req_url = nohost ? url : host + url;

        Log.e("NETWORK REQUEST", req_url);

        int methodName = Request.Method.GET;
        if(method.equals("post"))
            methodName = Request.Method.POST;

        if(method.equals("delete"))
            methodName = Request.Method.DELETE;

        if(method.equals("patch"))
            methodName = Request.Method.PATCH;

        final long requestStart = Calendar.getInstance().getTimeInMillis();
        StringRequest stringRequest = new StringRequest(methodName, req_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        long requestEnd = Calendar.getInstance().getTimeInMillis();
                        Log.e("NETWORK SUCCESS", req_url);
                        Log.e("NETWORK TIME", String.valueOf(requestEnd - requestStart) + " ms");
                        String res = response;
                        if((res.contains("{") && res.contains("}")) || (res.contains("[") && res.contains("]"))) {
                            try {
                                res = URLDecoder.decode(URLEncoder.encode(response,"iso8859-1"),"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // отрезаем html-вывод xdebug перед ответом
                        if(res.contains("xdebug-error")) {
                            String[] arr = res.split("</table></font>");
                            int count = arr.length;
                            res = arr[count - 1];
                        }

                        if (res.startsWith("[")) {
                            if (successCallback != null && context != null)
                                successCallback.callback(res, null);
                        }
                        else {
                            if (successCallback != null && context != null)
                                successCallback.callback(res, null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                long requestEnd = Calendar.getInstance().getTimeInMillis();
                Log.e("NETWORK TIME", String.valueOf(requestEnd - requestStart) + " ms");
                if(error != null) {
                    Log.e("NETWORK ERROR", "error is " + error.getMessage() + "; ");
                    String errorMsg = "";
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        if (req_url.contains("users/self/profiles/?")) {
                            SharedPreferences settings = context.getSharedPreferences("UserData", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("profileId", "");
                            editor.commit();
                            ((Activity) context).recreate();
                            return;
                        }

                        try {
                            String txt = new String(error.networkResponse.data, "UTF-8");
                            JSONObject json = new JSONObject(txt);
                            json = json.getJSONObject("error");
                            errorMsg = json.getString("message");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    if (error.getMessage()!=null && error.getMessage().toLowerCase().contains("unknownhostexception") && !req_url.contains("tnscounter")) {
                        if(unknownHostAlert != null) {
                            if(context != null)
                                unknownHostAlert.cancel();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(Api24htv.this.context.getString(R.string.no_connection))
                                .setMessage(Api24htv.this.context.getString(R.string.check_connection))
                                .setCancelable(false)
                                .setPositiveButton(Api24htv.this.context.getString(R.string.settings),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if(dialog!=null)
                                                    dialog.cancel();
                                                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                ((Activity)context).recreate();
                                            }
                                        }).setNegativeButton(Api24htv.this.context.getString(R.string.retry),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(dialog!=null)
                                            dialog.cancel();
                                        ((Activity)context).recreate();
                                    }
                                }).setNeutralButton(Api24htv.this.context.getString(R.string.exit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity) context).setResult(Activity.RESULT_CANCELED);
                                        ((Activity) context).finish();
                                    }
                                });
                        unknownHostAlert = builder.create();
                        if(unknownHostAlert != null && context != null) {
                            unknownHostAlert.show();
                        }
                        return;
                    }
                    else {
                        final NetworkResponse response = error.networkResponse;

                        if(req_url.contains("tnscounter")) {
                            if(response != null) {
                                Log.e("ERROR", String.valueOf(response.statusCode));
                                Log.e("ERROR", new String(response.data));
                            }
                            Log.e("ERROR", new String(error.getMessage()));
                            Log.e("ERROR", new String(error.getLocalizedMessage()));
                        }

                        if (response != null && response.statusCode == 400) {
                            Log.e("ERROR", String.valueOf(response.statusCode));
                            Log.e("ERROR", new String(response.data));
                            errorCallback.callback(new String(response.data), error);
                            Log.e("ERROR", "callback worked");
                            return;
                        } else if (!req_url.contains("agreement") && response != null &&((response.statusCode >= 500 && response.statusCode < 600) || response.statusCode == 404) && !req_url.contains("device") && !method.equals("delete")) {
                            if (req_url.contains("users/self/profiles/")) {
                                SharedPreferences settings = context.getSharedPreferences("UserData", 0);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("profileId", "");
                                editor.commit();
                                ((Activity) context).recreate();
                            } else if (req_url.contains("users/self/stat/") || req_url.contains("users/self/history/")) {
                                // ошибки статистики и истории молча игнорируются
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(Api24htv.this.context.getString(R.string.server_not_found))
                                        .setMessage(Api24htv.this.context.getString(R.string.server_not_found_message))
                                        .setCancelable(false)
                                        .setNegativeButton(Api24htv.this.context.getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (dialog != null)
                                                            dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            return;
                        } else if (req_url.contains("agreement") && response != null && ((response.statusCode >= 500 && response.statusCode < 600) || response.statusCode == 404)) {
                            errorCallback.callback(new String(response.data), error);
                            return;
                        } else if (response != null && response.statusCode == 403) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(Api24htv.this.context.getString(R.string.region_restriction))
                                    .setMessage(Api24htv.this.context.getString(R.string.country) + ": " + User.country + ", " + Api24htv.this.context.getString(R.string.ip) + ":" + User.ip)
                                    .setCancelable(false)
                                    .setNegativeButton(Api24htv.this.context.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (dialog != null)
                                                        dialog.cancel();
                                                    ((Activity) context).finish();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        } else if(response != null && response.statusCode==451) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Ошибка")
                                    .setMessage(errorMsg.equals("") ? "Обработка запроса завершена с ошибкой (статус 451)" : errorMsg)
                                    .setCancelable(false)
                                    .setNegativeButton(Api24htv.this.context.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (dialog != null)
                                                        dialog.cancel();
                                                    ((Activity) context).finish();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                        else if (response != null && response.statusCode == 401 && !req_url.contains("/auth/device") && !retried) {

                            APICallback recallback = new APICallback() {
                                @Override
                                public void callback(Object jo, Object extra) {
                                    try {
                                        User.access_token = new JSONObject(jo.toString()).getString("access_token");
                                        User.isAuthorized = true;
                                        User.save(context);
                                        // the original request again, under the new token
                                        getCall(url.replaceAll("access_token=[^&]*", "access_token=" + User.access_token), method, params, headers, body, successCallback, errorCallback, nohost, true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            APICallback negative = new APICallback() {
                                @Override
                                public void callback(Object jo, Object extra) {
                                    User.isAuthorized = false;
                                    User.access_token = "";
                                    User.save(context);
                                    errorCallback.callback(jo, extra);

                                }
                            };

                            authorizeDevice(User.deviceId, recallback, negative);
                        }
                        else {
                            errorCallback.callback("unknown error", null);
                            return;
                        }
                    }
                }
                else {
                    Log.e("NETWORK ERROR", "ERROR IS EMPTY");
                }
                if(!isOnline()) {
                    if(offlineAlert != null && context != null) {
                        offlineAlert.cancel();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(Api24htv.this.context.getString(R.string.no_connection))
                            .setMessage(Api24htv.this.context.getString(R.string.check_connection))
                            .setCancelable(false)
                            .setPositiveButton(Api24htv.this.context.getString(R.string.settings),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if(dialog!=null)
                                                dialog.cancel();
                                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                            ((Activity)context).recreate();
                                        }
                            }).setNeutralButton(Api24htv.this.context.getString(R.string.exit),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((Activity) context).setResult(Activity.RESULT_CANCELED);
                                            ((Activity) context).finish();
                                        }
                            }).setNegativeButton(Api24htv.this.context.getString(R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if(dialog!=null)
                                                dialog.cancel();
                                            ((Activity)context).recreate();
                                        }
                            });
                    offlineAlert = builder.create();
                    if(offlineAlert != null || context != null) {
                        offlineAlert.show();
                    }
                }
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> ret_params = new HashMap<String, String>();
                if(params != null) {
                    Set<String> keysParams = params.keySet();
                    for (String i : keysParams) {
                        ret_params.put(i, params.get(i));
                    }
                }

                Log.v("NETWORK PARAMS", "CREATED");
                return ret_params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                Log.e("COOKIERESPONSE", response.headers.toString());
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                byte[] bytes = null;
                if(body!=null) {
                    Log.e("BODY", "length " + body.length());
                    bytes = body.getBytes();
                }
                else {
                    try {
                        bytes = super.getBody();
                    } catch (AuthFailureError e) {
                        bytes = "".getBytes();
                        e.printStackTrace();
                    }
                }
                return bytes;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> ret_params = new HashMap<String, String>();
                ret_params.put("Content-Type", "application/json");
                ret_params.put("Accept", "application/json");
                if(headers != null) {
                    Set<String> keysParams = headers.keySet();
                    for (String i : keysParams) {
                        ret_params.put(i, headers.get(i));
                    }
                }

                Log.v("NETWORK HEADERS", "CREATED");
                return ret_params;
            }
        };
        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy( 15000, 0, 1.0f));
        queue.add(stringRequest);
    }
    private AlertDialog offlineAlert;
    private AlertDialog unknownHostAlert;

    /**
     * Авторизация устройства за токеном
     * @param deviceId ид устройства
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void authorizeDevice(String deviceId, APICallback successCallback, APICallback errorCallback) {
        getCall("/auth/device", "post", null, null, "{\"device_id\" : \"" + deviceId + "\"}", successCallback, errorCallback, false);
    }

    /**
     * Получить список промо акций
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getPromotions(APICallback successCallback, APICallback errorCallback) {
        getCall("/promotions?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить фильтры телеканалов
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getMainFilters(APICallback successCallback, APICallback errorCallback) {
        getCall("/filters?version=main_3.0&access_token=" + User.access_token + "&includes=content", "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить информацию о сети пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserNetwork(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/network", "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить соглашение пользователя
     * @param url урл лицуензионного соглашения
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserAgreement(String url, APICallback successCallback, APICallback errorCallback) {
        getCall(url, "get", null, null, null, successCallback, errorCallback, true);;
    }

    /**
     * Получить устройства пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserDevices(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/devices?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Добавить устройства пользователю
     * @param deviceId ид устройства
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void addUserDevice(String deviceId, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/devices?access_token=" + User.access_token, "post", null, null, "{\"vendor\" : \"" + Build.MANUFACTURER + "\", \"model\" : \"" + Build.MODEL + "\", \"serial\" : \"" + deviceId + "\", \"device_type\" : \"" + (context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone") + "\", \"version\" : \"" + Build.VERSION.RELEASE + "\"}", successCallback, errorCallback, false);;
    }

    /**
     * Удалить текущее устройство у пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void removeUserDevice(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/devices/" + User.deviceId + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Удалить указанное устройство у пользователя
     * @param deviceId ид устройства
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void removeUserDevice(String deviceId, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/devices/" + deviceId + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Залогиниться или зарегистрироваться пользователю по номеру телефона
     * @param phone телефон
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void sendPhone(String phone, APICallback successCallback, APICallback errorCallback) {
        getCall("/otps", "post", null, null, "{\"username\" : \"" + phone + "\", \"phone\" : \"" + phone + "\"}", successCallback, errorCallback, false);;
    }

    /**
     * Отправить код подтверждения для телефона
     * @param phone телефон
     * @param code код подтверждения
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void sendCode(String phone, String code, APICallback successCallback, APICallback errorCallback) {
        getCall("/auth/otp", "post", null, null, "{\"phone\" : \"" + phone + "\", \"token\" : \"" + code + "\"}", successCallback, errorCallback, false);;
    }

    /**
     * Получить все профили
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProfilePresets(APICallback successCallback, APICallback errorCallback) {
        getCall("/profiles?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить все профили пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserProfiles(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/profiles?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Добавить профиль пользователю
     * @param profile объект профиля
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void postUserProfile(JSONObject profile, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/profiles?access_token=" + User.access_token, "post", null, null, profile.toString(), successCallback, errorCallback, false);;
    }

    /**
     * Создать пользователя
     * @param profile объект пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void postUser(JSONObject profile, APICallback successCallback, APICallback errorCallback) {
        getCall("/users", "post", null, null, profile.toString(), successCallback, errorCallback, false);;
    }

    /**
     * Удалить профиль пользователя
     * @param id ид профиля
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void deleteUserProfile(String id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/profiles/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    public void getUserProfile(String id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/profile?access_token=" + User.access_token, "post", null, null, "{\"id\" : \"" + id + "\"}", successCallback, errorCallback, false);;
    }

    /**
     * Получить профиль пользователя
     * @param id ид профиля
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserProfileObject(String id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/profiles/" + id + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить информацию о себе
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserSelf(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Поправить информацию объекта пользователя
     * @param user объект пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void patchUserSelf(JSONObject user, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self?access_token=" + User.access_token, "patch", null, null, user.toString(), successCallback, errorCallback, false);;
    }

    /**
     * Получить список телеканалов пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserChanels(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/channels?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    //User Subscriptions
    /**
     * Получить список подписок пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserSubscriptions(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/subscriptions?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить текущую подписку пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserCurrentSubscription(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/subscriptions/current?includes=packet.videos&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Подписаться на список пакетов
     * @param body массив ид пакетов на подтверждение
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void postUserSubscriptions(JSONArray body, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/subscriptions?access_token=" + User.access_token, "post", null, null, body.toString(), successCallback, errorCallback, false);;
    }

    /**
     * Отменить подписку пакета
     * @param id ид пакета на отмену
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void removeUserSubscriptions(String id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/subscriptions/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    //User History
    /**
     * Получить историю пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserHistory(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/history?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить контект элемента истории
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserHistoryItem(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/history/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Удалить элемент истории пользователя
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void deleteUserHistoryItem(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/history/" + String.valueOf(id) + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Обновить информацию о длительности просмотра контента
     * @param id internal_id обьекта ( для ТВ-каналов - внутрисистемное имя без расширения .mpd, для прочего - то что в url.mpd)
     * @param seconds данные которые нужно изменить
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void patchUserHistoryItem(String id, JSONObject seconds, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/history/" + id + "?access_token=" + User.access_token, "patch", null, null, seconds.toString(), successCallback, errorCallback, false);;
    }

    /**
     * Обновляет информацию о длительности дневного просмотра телеканала (тайм-шифт).
     * @param id internal_id обьекта ( для ТВ-каналов - внутрисистемное имя без расширения .mpd, для прочего - то что в url.mpd)
     * @param seconds данные которые нужно изменить
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void patchUserStat(String id, JSONObject seconds, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/stat/" + id + "?access_token=" + User.access_token, "patch", null, null, seconds.toString(), successCallback, errorCallback, false);;
    }

    //User Favorites
    /**
     * Получить избранное пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserFavorites(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/favorites?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Добавить в избранное пользователя
     * @param favItem объект для добавления
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void postUserFavorites(JSONObject favItem, APICallback successCallback, APICallback errorCallback) {
        User.favsChanged = true;
        getCall("/users/self/favorites?access_token=" + User.access_token, "post", null, null, favItem.toString(), successCallback, errorCallback, false);;
    }

    /**
     * Получить элемент избранного пользователя
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserFavoritesItem(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/favorites/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Удалить из избранного пользователя
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void deleteUserFavoritesItem(String id, APICallback successCallback, APICallback errorCallback) {
        User.favsChanged = true;
        getCall("/users/self/favorites/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список рекомендованых телеканалов пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserChannelsRecommended(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/channels/recommended?limit=30&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    //Packets
    /**
     * Получить пакеты телеканалов
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getPackets(APICallback successCallback, APICallback errorCallback) {
        getCall("/packets?includes=videos,availables&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список телеканалов пакета
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getPacket(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/packets/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить информацию о известных пакетах и каналах без деталей
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserChannelsPackets(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/channels/packets?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список рекомендованых программ у пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserProgramsRecommended(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/programs/recommended?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить спиоск рекомендованых видеофильмов у пользователя
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserVideosRecommended(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/videos/recommended?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список всех каналов с картинками
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getChanels(APICallback successCallback, APICallback errorCallback) {
        getCall("/channels?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить поток переданного канала
     * @param id ид
     * @param timestamp время в timestamp для переданного канала
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getChannelStream(int id, int timestamp, APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/stream?access_token=" + User.access_token + "&ts=" + String.valueOf(timestamp), "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить поток канала вместе с настройками плеера (config.android_mobile)
     */
    public void getChannelStreamWithType(int id, int timestamp, APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/stream?access_token=" + User.access_token + "&ts=" + String.valueOf(timestamp) + "&type=android_mobile", "get", null, null, null, successCallback, errorCallback, false);
    }

    /**
     * Получить расписание канала
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getChannelSchedule(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить расписание канала: с 14 дней до timestamp по 12 часов после него
     * @param id ид
     * @param timestamp время в timestamp для переданного канала
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getChannelScheduleTimestamp(int id, int timestamp, APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token + "&start=" + String.valueOf(timestamp - 1209600) + "&end=" + String.valueOf(43200 + timestamp), "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить расписание канала в заданном интервале
     * @param id ид
     * @param start начало интервала в timestamp
     * @param end конец интервала в timestamp
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */

    public void getChannelScheduleTimestamp(int id, int start, int end, APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token + "&start=" + String.valueOf(start) + "&end=" + String.valueOf(end), "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список пакетов, в которых есть этот канал и каналы которые есть в этих пакетах
     * @param id ид канала
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getChannelPacket(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/packets?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список категорий каналов
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getChanelsCategories(APICallback successCallback, APICallback errorCallback) {
        getCall("/channels/categories?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    //Programs
    /**
     * Получить список категорий програм
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgramCategories(APICallback successCallback, APICallback errorCallback) {
        getCall("/programs/categories?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список эпизодов програмы
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgram(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/programs/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список расписания програм
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgramSchedule(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/programs/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список всех жанров програм
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgramGenres(APICallback successCallback, APICallback errorCallback) {
        getCall("/programs/genres?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список всех фильтров програм
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgramFilters(APICallback successCallback, APICallback errorCallback) {
        getCall("/programs/filters?version=2.5&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список всех фильтров видео
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideoFilters(APICallback successCallback, APICallback errorCallback) {
        getCall("/videos/filters?version=2.5&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить список програм по фильтру
     * @param filter_id ид
     * @param query запрос
     * @param limit лимит отображенных
     * @param offset пропуск
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgramsByFilter(int filter_id, String query, int limit, int offset, APICallback successCallback, APICallback errorCallback) {
        getCall("/programs?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&filters=" + String.valueOf(filter_id) + "&search=" + query, "get", null, null, null, successCallback, errorCallback, false);
    }

    /**
     * Получить список програм по запросу
     * @param query запрос
     * @param limit лимит отображенных
     * @param offset пропуск
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getProgramsByQuery(String query, int limit, int offset, APICallback successCallback, APICallback errorCallback) {
        getCall("/programs?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&search=" + query, "get", null, null, null, successCallback, errorCallback, false);
    }

    /**
     * Получить список жанров видео
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideoGenres(APICallback successCallback, APICallback errorCallback) {
        getCall("/videos/genres?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить спиоск видео по жанру
     * @param genre жанр
     * @param query запрос
     * @param limit лимит отображенных
     * @param offset пропуск
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideosByGenre(int genre, String query, int limit, int offset, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&filters=" + String.valueOf(genre) + "&search=" + query, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить видео по запросу
     * @param query запрос
     * @param limit лимит отображенных
     * @param offset пропуск
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideosByQuery(String query, int limit, int offset, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&search=" + query, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить видео
     * @param limit лимит отображенных
     * @param offset пропуск
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideos(int limit, int offset, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset), "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить информацию о видео фильме
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideo(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить поток видео фильма или програми
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideoStream(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(id) + "/stream?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить поток эпизода видео
     * @param video_id ид видео
     * @param episode_id эпизод
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideoEpisodeStream(int video_id, int episode_id, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(video_id) + "/episodes/" + String.valueOf(episode_id) + "/stream?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Получить поток видео фильма
     * @param id ид
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getVideoMovieStream(int id, APICallback successCallback, APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(id) + "/stream?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Поиск видео файлов по имени
     * @param text строка запроса
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getSearch(String text, APICallback successCallback, APICallback errorCallback) {
        getCall("/search?access_token=" + User.access_token + "&text=" + text, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Залогиниться пользователю с помощью логина и пароля
     * @param login имя
     * @param password пароль
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void login(String login, String password, APICallback successCallback, APICallback errorCallback) {
        getCall("/auth/login", "post", null, null, "{\"login\" : " + JSONObject.quote(login) + ", \"password\" : " + JSONObject.quote(password) + "}", successCallback, errorCallback, false);;
    }

    /**
     * Получение системных уведомлений пользователем
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void getUserMessages(APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/messages?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Удаление уведомления пользователем
     * @param message_id ид уведомления
     * @param successCallback функция если все хорошо
     * @param errorCallback функция если ошибка
     */
    public void deleteUserMessage(String message_id, APICallback successCallback, APICallback errorCallback) {
        getCall("/users/self/messages/" + message_id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);;
    }

    /**
     * Отправка сообщения в счетчик tns
     * @param CatID ид канала
     * @param VcID контент ид ( channels/1, programs/1898665, videos/1990102 )
     * @param VcVersion в процентах общий объем проигранного материала (длина всего фильма/длину проигранного куска)
     * @param FTS начало просмотра
     * @param VTS окончание просмотра
     * @param EventType 1-фоновый, 2-активный (в зависимости от свернутый/развернутый экран)
     * @param AccountName параметр, устанавливаемый в зависимости от приложения
     * @param TmsecName внутреннее имя содержит провайдера, сервис, тип устройства и окружение
     * @param successCallback не используется
     * @param errorCallback не используется
     */
    public void tnsCall(final String CatID, final String VcID, final String VcVersion, final String FTS, final String VTS, final String EventType, final String AccountName, final String TmsecName, APICallback successCallback, APICallback errorCallback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.tns-counter.ru/V13a**catid:" + CatID + ":vcid:" + VcID + ":vcver:" + VcVersion + ":fts:" + FTS + ":vts:" + VTS + ":evtp:" + EventType + ":dvtp:" + "3" + ":advid:" + Garbage.advertisingId + ":app:" + context.getPackageName() + "**" + AccountName + "/ru/UTF-8" + "/tmsec=" + TmsecName + "/");
                    List<HttpCookie> cookies = Application24htv.get().manager.getCookieStore().getCookies();
                    boolean guid = false;
                    int i;
                    for (i = 0; i < cookies.size(); i++) {
                        if (cookies.get(i).getName().equals("guid")) {
                            guid = true;
                            break;
                        }
                    }
                    // восстанавливаем сохраненную куку guid счетчика, если ее нет в хранилище
                    if (!guid && !User.cookie_guid.equals("")) {
                        HttpCookie cookie = new HttpCookie("guid", User.cookie_guid);
                        cookie.setPath("/");
                        cookie.setVersion(0);
                        cookie.setDomain("www.tns-counter.ru");
                        Application24htv.get().manager.getCookieStore().add(new URI("http://www.tns-counter.ru"), cookie);
                    }
                    for (i = 0; i < cookies.size(); i++) {
                        if (cookies.get(i).getName().equals("guid")) {
                            cookies.get(i).setDomain("www.tns-counter.ru");
                        }
                    }

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        try {
                            StringBuilder buf = new StringBuilder();
                            String line = null;

                            while ((line = reader.readLine()) != null) {
                                buf.append(line + "\n");
                            }
                        } finally {
                            reader.close();
                        }
                    } finally {
                        urlConnection.disconnect();
                    }

                    for (int k = 0; k < Application24htv.get().manager.getCookieStore().getCookies().size(); k++) {
                        if (Application24htv.get().manager.getCookieStore().getCookies().get(k).getName().equals("guid")) {
                            User.cookie_guid = Application24htv.get().manager.getCookieStore().getCookies().get(k).getValue();
                            User.save(context);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Функция для проверки подключения к сети интернет
     * @return результат проверки
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
