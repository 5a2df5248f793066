/*
 * Sends HTTP calls to a backend chosen per app flavor through one shared Volley queue, and wraps
 * each call as an RxJava Single. Callers get a process-wide instance from getInstance, which picks
 * the base host and swaps in the latest Context. The public API methods pass a path, a method name
 * and a hand-built JSON body to one of three generic helpers, one per response type. Each helper
 * logs with secrets masked, times the call and routes failures. A 401 triggers device
 * reauthorization, and other errors go to handleError, which can clear the saved profile, recreate
 * the Activity or show a dialog. Wherever recreate or finish is called, the Context is cast to
 * Activity, so it must be one.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;

/**
 * Holds one shared request queue and the current Context, and offers one method per backend
 * endpoint that returns a cold Single; nothing is sent until the Single is subscribed.
 */
public class Api24htv2 {

    /**
     * Base URL that the helpers put in front of each relative path unless nohost is set; an empty
     * value is replaced with a flavor default in getInstance.
     */
    String host = "";
    /**
     * Kept as an empty string; none of the methods shown here read it.
     */
    String guid = "";
    /**
     * Prefix for metrics URLs, read again from the metrics_domain resource on every getInstance
     * call.
     */
    String metricsHost = "";

    /**
     * Latest Context passed to getInstance; dialogs, resources, preferences and the Activity casts
     * all use it, so it must be an Activity whenever an error dialog or recreate can run.
     */
    Context context;

    /**
     * Lazily created singleton, published under a lock on the class in getInstance.
     */
    private static Api24htv2 instance;

    /**
     * Created on the first subscription by whichever helper runs first, then reused by every later
     * request.
     */
    public RequestQueue queue;

    /**
     * Kept so that a newer offline dialog can cancel the previous one, which stops dialogs from
     * stacking on repeated failures.
     */
    private AlertDialog offlineAlert;
    /**
     * Same role as offlineAlert, but for DNS failures that Volley reports as UnknownHostException.
     */
    private AlertDialog unknownHostAlert;

    /**
     * Set by setHost; none of the methods shown here read it.
     */
    private boolean setHostCalled = false;

    /**
     * Overrides the base URL; because getInstance fills the host only when it is empty, a host set
     * here survives later getInstance calls, except where a dev flag forces a staging host.
     */
    public void setHost(String newHost) {
        setHostCalled = true;
        host = newHost;
    }

    /**
     * Creates an instance that is not the shared one; it has no host until one is set, so relative
     * paths would be sent without a base URL.
     */
    public Api24htv2(Context context) {
        this.context = context;
    }

    /**
     * Package-private variant that takes the base URL directly and skips the flavor defaults in
     * getInstance.
     */
    Api24htv2(Context context, String host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Returns the shared instance and refreshes its Context, default host and metrics prefix each
     * time, so callers should call it again after the Activity changes.
     */
    public static Api24htv2 getInstance(Context context) {

        // Reads the static field once into a local so the fast path needs no lock; the second read
        // inside the lock stops two threads from both creating an instance.
        Api24htv2 localInstance = instance;

        if (localInstance == null) {
            synchronized (Api24htv2.class) {
                localInstance = instance;
                if(localInstance == null) {
                    instance = localInstance = new Api24htv2(context);
                }
            }
        }
        // Always points the singleton at the most recent caller's Context, so dialogs from
        // in-flight requests appear over the latest Activity.
        if (instance.context != context) {
            instance.context = context;
        }

        // Flavor defaults apply only while host is still empty, so the first match wins and a host
        // from setHost is kept.
        if (Application24htv.app_name.equals("24htv") && instance.host.equals("")) instance.host = "https://tenant-one.example/v2";
        if (Application24htv.app_name.equals("motivtv") && instance.host.equals("")) instance.host = "https://tenant-one.example/v2";
        // Dev lines assign unconditionally and come after the default for the same flavor, so with
        // the dev flag on, the staging host replaces the default even when a host was already set.
        if (Application24htv.app_name.equals("24htv") && Application24htv.isDev) instance.host = "https://staging-one.example/v2";
        if (Application24htv.app_name.equals("24htv") && Application24htv.isDev2) instance.host = "https://staging-two.example/v2";
        if (Application24htv.app_name.equals("ufa") && instance.host.equals("")) instance.host = "https://tenant-two.example/v2";
        if (Application24htv.app_name.equals("ufa") && Application24htv.isDev) instance.host = "https://staging-three.example/v2";
        if (Application24htv.app_name.equals("greenpoint") && instance.host.equals("")) instance.host = "https://tenant-three.example/v2";
        if (Application24htv.app_name.equals("smarttornado") && instance.host.equals("")) instance.host = "https://tenant-four.example/v2";
        if (Application24htv.app_name.equals("livetv") && instance.host.equals("")) instance.host = "https://tenant-five.example/v2";
        if (Application24htv.app_name.equals("tvscope") && instance.host.equals("")) instance.host = "https://tenant-two.example/v2";
        if (Application24htv.app_name.equals("supertv") && instance.host.equals("")) instance.host = "https://tenant-six.example/v2";
        if (Application24htv.app_name.equals("iformula") && instance.host.equals("")) instance.host = "https://tenant-three.example/v2";
        if (Application24htv.app_name.equals("okstv") && instance.host.equals("")) instance.host = "https://tenant-seven.example/v2";
        if (Application24htv.app_name.equals("neterra") && instance.host.equals("")) instance.host = "https://tenant-eight.example/v2";
        if (Application24htv.app_name.equals("podryad") && instance.host.equals("")) instance.host = "https://tenant-nine.example/v2";
        if (Application24htv.app_name.equals("kot") && instance.host.equals("")) instance.host = "https://tenant-ten.example/v2";
        if (Application24htv.app_name.equals("tvcom") && instance.host.equals("")) instance.host = "https://tenant-eleven.example/v2";
        if (Application24htv.app_name.equals("balticom") && instance.host.equals("")) instance.host = "https://tenant-twelve.example/v2";
        if (Application24htv.app_name.equals("net1") && instance.host.equals("")) instance.host = "https://tenant-thirteen.example/v2";
        if (Application24htv.app_name.equals("dunehd") && instance.host.equals("")) instance.host = "https://tenant-fourteen.example/v2";
        if (Application24htv.app_name.equals("telekarta") && instance.host.equals("")) instance.host = "https://tenant-fifteen.example/v2";
        if (Application24htv.app_name.equals("marwinkids") && instance.host.equals("")) instance.host = "https://tenant-eleven.example/v2";
        if (Application24htv.app_name.equals("twinplay") && instance.host.equals("")) instance.host = "https://tenant-sixteen.example/v2";

        // Read on every call, so sendMetrics always sees the metrics prefix of the current
        // Context's resources.
        instance.metricsHost = context.getResources().getString(ru.ag.a24htv.R.string.metrics_domain);


        // Returns the local copy, which holds the same object as instance once the lock block has
        // run.
        return localInstance;
    }

    // hides access tokens and one-time codes before they reach the log
    private static String maskSecrets(String text) {
        // The first pattern masks a query value up to the next ampersand, so
        // "a=1&access_token=abc&b=2" becomes "a=1&access_token=***&b=2". The second keeps group 1
        // (the key, colon and opening quote) and masks up to the closing quote, so "token" :
        // "1234" becomes "token" : "***".
        if (text == null) return null;
        return text.replaceAll("access_token=[^&]*", "access_token=***")
                .replaceAll("(\"token\"\\s*:\\s*\")[^\"]*", "$1***");
    }

    // requests a new device token and keeps it for the next requests
    private void reauthorize() {
        // Fire-and-forget: the request that got the 401 has already failed and is not retried.
        // Only requests built after the new token is stored in User pick it up, because each URL
        // reads User.access_token when it is built.
        authorizeDevice(User.deviceId).subscribe(response -> {
            User.access_token = response.getString("access_token");
            User.isAuthorized = true;
            User.save(context);
        }, throwable -> Log.e("NETWORK ERROR", String.valueOf(throwable.getMessage())));
    }

    /**
     * Builds a Single that, on each subscription, queues one JsonObjectRequest and emits the
     * parsed object or the Volley error. With nohost the url is used as given, otherwise it is
     * appended to host. When reauth is true, a success recreates the Activity instead of emitting,
     * so the subscriber never gets a value.
     */
    private Single<JSONObject> getJsonObjectCall(final String url, String method, Map<String,String> params, final Map<String,String> headers, final String body, boolean nohost, boolean reauth) {
        return Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
                // Logs the raw path before the host is added; NETWORK REQUEST below logs the full
                // URL.
                Log.e("TRACKERS", maskSecrets(url));
                // The queue needs a Context, so it is created lazily on the first subscription
                // rather than in the constructor.
                if (Api24htv2.this.queue == null) {
                    Api24htv2.this.queue = Volley.newRequestQueue(context);
                }
                // The host is read at subscription time, not when the Single is created, so a
                // setHost in between changes the target.
                String fullUrl = host + url;
                if (nohost) fullUrl = url;
                String req_url = fullUrl;
                Log.e("NETWORK REQUEST", maskSecrets(req_url));
                // "post" maps to POST and anything else starts as GET, then "delete" and "patch"
                // override; any other string such as "put" is sent as GET.
                int req_method = method.equals("post") ? Request.Method.POST : Request.Method.GET;
                req_method = method.equals("delete") ? Request.Method.DELETE : req_method;
                req_method = method.equals("patch") ? Request.Method.PATCH : req_method;

                // Start time for the NETWORK TIME log; the timer covers Volley's retries, so a
                // call that retries shows the total time.
                long finalStartTimer = Calendar.getInstance().getTimeInMillis();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(req_method, req_url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        long finishedIn = Calendar.getInstance().getTimeInMillis() - finalStartTimer;
                        Log.e("NETWORK TIME", String.valueOf(finishedIn) + " ms");
                        // Used by authorizeDevice(id, true): a fresh token is expected to be
                        // stored elsewhere, and the screen is rebuilt instead of notifying the
                        // subscriber.
                        if (reauth) {
                            ((Activity) context).recreate();
                        } else {
                            emitter.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        long finishedIn = Calendar.getInstance().getTimeInMillis() - finalStartTimer;
                        Log.e("NETWORK TIME", String.valueOf(finishedIn) + " ms");

                        if (error != null) {
                            NetworkResponse networkResponse = error.networkResponse;
                            Log.e("NETWORK ERROR", String.valueOf(error.toString()));
                            // A 401 starts reauthorization unless the request was itself a device
                            // or OTP auth call, which keeps a failing auth request from looping
                            // into another one. handleError is skipped on this path, so no dialog
                            // is shown.
                            if (networkResponse != null && networkResponse.statusCode == 401 && !req_url.contains("/auth/device") && !req_url.contains("/auth/otp")) {
                                reauthorize();
                                emitter.onError(error);
                            } else {
                                // handleError runs before onError, so any dialog or Activity
                                // recreate happens before the subscriber's error callback.
                                handleError(error, req_url, method);
                                emitter.onError(error);
                            }
                        } else {
                            Log.e("NETWORK ERROR", "error is null");
                            // Passes the null error on, so subscribers must handle a null
                            // Throwable on this path.
                            emitter.onError(error);
                        }


                    }
                }) {
                    // Copies the caller's params into a fresh map; in Volley they are only encoded
                    // into a body when getBody falls back to the superclass, so a non-null body
                    // makes them unused.
                    @Override
                    public HashMap<String, String> getParams() {
                        HashMap<String,String> paramsMap = new HashMap<String, String>();

                        if (params != null) {
                            for (String key : params.keySet()) {
                                paramsMap.put(key, params.get(key));
                            }
                        }
                        Log.v("NETWORK PARAMS","CREATED");

                        return paramsMap;
                    }

                    // Logs all response headers, then lets Volley parse the body as usual.
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Log.e("COOKIERESPONSE", response.headers.toString());

                        return super.parseNetworkResponse(response);
                    }

                    // A caller-supplied body is sent as-is, encoded with the platform default
                    // charset, which is UTF-8 on Android.
                    @Override
                    public byte[] getBody() {
                        // The body is logged masked, because OTP bodies carry a token field.
                        if (body != null) {
                            Log.e("BODY", maskSecrets(body.toString()));
                            return body.getBytes();
                        } else {
                            return super.getBody();
                        }
                    }

                    // Caller headers are copied after the defaults, so a caller can override
                    // Accept or Accept-Language.
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headersMap = new HashMap<String, String>();

                        headersMap.put("Accept", "application/json");
                        // Two flavors force Bulgarian responses; other flavors send no
                        // Accept-Language from this helper, unlike getStringCall.
                        if (Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra")) {
                            headersMap.put("Accept-Language", "bg");
                        }

                        if (headers != null) {
                            for (String key : headers.keySet()) {
                                headersMap.put(key, headers.get(key));
                            }
                        }
                        Log.v("NETWORK HEADERS","CREATED");

                        return headersMap;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                };

                // 15 s timeout and 3 retries. With the default backoff multiplier of 1, Volley
                // doubles the timeout per retry, 15000, 30000, 60000 and 120000 ms, so one call
                // can take several minutes before the error fires.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        15000, 3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Adding to the queue is the only step that starts the network call; the Single
                // completes from the Volley callbacks on the main thread.
                Api24htv2.this.queue.add(jsonObjectRequest);
            }
        });
    }

    /**
     * Same flow as getJsonObjectCall but parses a JSON array. The 401 exclusion here checks only
     * /auth/device, so an OTP URL that gets a 401 would also start reauthorization.
     */
    private Single<JSONArray> getJsonArrayCall(final String url, String method, Map<String,String> params, final Map<String,String> headers, final String body, boolean nohost, boolean reauth) {
        return Single.create(new SingleOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(SingleEmitter<JSONArray> emitter) throws Exception {
                Log.e("TRACKERS", maskSecrets(url));
                if (Api24htv2.this.queue == null) {
                    Api24htv2.this.queue = Volley.newRequestQueue(context);
                }
                String fullUrl = host + url;
                if (nohost) fullUrl = url;
                String req_url = fullUrl;
                Log.e("NETWORK REQUEST", maskSecrets(req_url));
                int req_method = method.equals("post") ? Request.Method.POST : Request.Method.GET;
                req_method = method.equals("delete") ? Request.Method.DELETE : req_method;
                req_method = method.equals("patch") ? Request.Method.PATCH : req_method;

                long finalStartTimer = Calendar.getInstance().getTimeInMillis();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(req_method, req_url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        long finishedIn = Calendar.getInstance().getTimeInMillis() - finalStartTimer;
                        Log.e("NETWORK TIME", String.valueOf(finishedIn) + " ms");
                        if (reauth) {
                            ((Activity) context).recreate();
                        } else {
                            emitter.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        long finishedIn = Calendar.getInstance().getTimeInMillis() - finalStartTimer;
                        Log.e("NETWORK TIME", String.valueOf(finishedIn) + " ms");

                        if (error != null) {
                            NetworkResponse networkResponse = error.networkResponse;
                            Log.e("NETWORK ERROR", String.valueOf(error.getMessage()));
                            // A 401 anywhere except the device-auth endpoint triggers a background
                            // token refresh, and the caller still gets the error.
                            if (networkResponse != null && networkResponse.statusCode == 401 && !req_url.contains("/auth/device")) {
                                reauthorize();
                                emitter.onError(error);
                            } else {
                                handleError(error, req_url, method);
                                emitter.onError(error);
                            }
                        } else {
                            Log.e("NETWORK ERROR", "error is null");
                            emitter.onError(error);
                        }


                    }
                }) {
                    @Override
                    public HashMap<String, String> getParams() {
                        HashMap<String,String> paramsMap = new HashMap<String, String>();

                        if (params != null) {
                            for (String key : params.keySet()) {
                                paramsMap.put(key, params.get(key));
                            }
                        }
                        Log.v("NETWORK PARAMS","CREATED");

                        return paramsMap;
                    }

                    @Override
                    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                        Log.e("COOKIERESPONSE", response.headers.toString());

                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public byte[] getBody() {
                        if (body != null) {
                            Log.e("BODY", maskSecrets(body.toString()));
                            return body.getBytes();
                        } else {
                            return super.getBody();
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headersMap = new HashMap<String, String>();

                        headersMap.put("Accept", "application/json");
                        if (Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra")) {
                            headersMap.put("Accept-Language", "bg");
                        }

                        if (headers != null) {
                            for (String key : headers.keySet()) {
                                headersMap.put(key, headers.get(key));
                            }
                        }
                        Log.v("NETWORK HEADERS","CREATED");

                        return headersMap;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                };

                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                        15000, 3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                Api24htv2.this.queue.add(jsonArrayRequest);
            }
        });
    }

    /**
     * Same flow as the JSON helpers, but returns the raw body text. It is used for full URLs such
     * as the agreement page and metrics.
     */
    private Single<String> getStringCall(final String url, String method, Map<String,String> params, final Map<String,String> headers, final String body, boolean nohost, boolean reauth) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                Log.e("TRACKERS", maskSecrets(url));
                if (Api24htv2.this.queue == null) {
                    Api24htv2.this.queue = Volley.newRequestQueue(context);
                }
                String fullUrl = host + url;
                if (nohost) fullUrl = url;
                String req_url = fullUrl;
                Log.e("NETWORK REQUEST", maskSecrets(req_url));
                int req_method = method.equals("post") ? Request.Method.POST : Request.Method.GET;
                req_method = method.equals("delete") ? Request.Method.DELETE : req_method;
                req_method = method.equals("patch") ? Request.Method.PATCH : req_method;

                long finalStartTimer = Calendar.getInstance().getTimeInMillis();
                StringRequest stringRequest = new StringRequest(req_method, req_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        long finishedIn = Calendar.getInstance().getTimeInMillis() - finalStartTimer;
                        Log.e("NETWORK TIME", String.valueOf(finishedIn) + " ms");
                        // With reauth the response text is dropped and the Activity is rebuilt.
                        if (reauth) {
                            ((Activity) context).recreate();
                        } else {
                            emitter.onSuccess(response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        long finishedIn = Calendar.getInstance().getTimeInMillis() - finalStartTimer;
                        Log.e("NETWORK TIME", String.valueOf(finishedIn) + " ms");

                        if (error != null) {
                            NetworkResponse networkResponse = error.networkResponse;
                            // Same 401 rule as getJsonArrayCall; unlike the JSON helpers, this one
                            // writes no error log before deciding.
                            if (networkResponse != null && networkResponse.statusCode == 401 && !req_url.contains("/auth/device")) {
                                reauthorize();
                                emitter.onError(error);
                            } else {
                                handleError(error, req_url, method);
                                emitter.onError(error);
                            }
                        } else {
                            // A null error goes straight to the subscriber without logging.
                            emitter.onError(error);
                        }


                    }
                }) {
                    @Override
                    public HashMap<String, String> getParams() {
                        HashMap<String,String> paramsMap = new HashMap<String, String>();

                        if (params != null) {
                            for (String key : params.keySet()) {
                                paramsMap.put(key, params.get(key));
                            }
                        }
                        Log.v("NETWORK PARAMS","CREATED");

                        return paramsMap;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        Log.e("COOKIERESPONSE", response.headers.toString());

                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public byte[] getBody() {
                        // A caller body takes priority; otherwise Volley's default builds a
                        // form-encoded body from getParams.
                        if (body != null) {
                            Log.e("BODY", maskSecrets(body.toString()));
                            return body.getBytes();
                        } else {
                            // Request.getBody declares AuthFailureError, so it is caught here and
                            // an empty body is sent instead.
                            try {
                                return super.getBody();
                            } catch (AuthFailureError e) {
                                e.printStackTrace();
                                return "".getBytes();
                            }
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headersMap = new HashMap<String, String>();

                        headersMap.put("Accept", "application/json");
                        if (Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra")) {
                            headersMap.put("Accept-Language", "bg");

                        } else {
                            // Unlike the JSON helpers, every other flavor sends the device's
                            // language code, for example "ru" or "en", from the default Locale.
                            headersMap.put("Accept-Language", Locale.getDefault().getLanguage());
                        }

                        // Caller headers are copied last, so they replace any default with the
                        // same name.
                        if (headers != null) {
                            for (String key : headers.keySet()) {
                                headersMap.put(key, headers.get(key));
                            }
                        }
                        Log.v("NETWORK HEADERS","CREATED");

                        return headersMap;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                };

                // Zero retries with a 15 s timeout, so metrics and agreement calls fail once after
                // at most about 15 seconds instead of being re-sent.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        15000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                Api24htv2.this.queue.add(stringRequest);
            }
        });
    }

    /**
     * Maps a failed request to a user-visible reaction. Each check below returns once it acts, so
     * the order of the checks matters. Failures it does not handle fall through to the offline
     * check at the end, which also runs when error is null. url is the full request URL, so
     * substring tests can match the host as well as the path.
     */
    private void handleError(VolleyError error, String url, String method) {

        if (error != null) {
            Log.e("NETWORK ERROR", "error is " + error.getMessage() + "; ");

            String message = "";

            // Only failures that carry an HTTP body get here; timeouts and DNS errors have no
            // networkResponse and skip both the profile reset and the message parse.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Any failed profiles query, whatever its status, clears the saved profile id and
                // rebuilds the screen so the profile can be chosen again.
                if (url.contains("users/self/profiles/?")) {
                    SharedPreferences sharedPrefs = context.getSharedPreferences("UserData", 0);

                    SharedPreferences.Editor sPrefEd = sharedPrefs.edit();
                    sPrefEd.putString("profileId", "");
                    sPrefEd.commit();

                    ((Activity) context).recreate();
                    return;
                }
                // Extracts error.message from a body shaped like {"error":{"message":...}} for the
                // 451 dialog; any other shape leaves message empty and only prints the parse
                // error.
                String jsonString = null;
                try {
                    jsonString = new String(error.networkResponse.data,"UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONObject object = jsonObject.getJSONObject("error");
                    message = object.getString("message");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Matches Volley's wrapped exception text case-insensitively. The tnscounter URLs are
            // excluded so that failed calls to them do not interrupt the user with a dialog.
            if (error.getMessage() != null && error.getMessage().toLowerCase().contains("unknownhostexception") && !url.contains("tnscounter")) {
                // Cancels the previous DNS dialog first so that repeated failures leave only one
                // on screen.
                if (unknownHostAlert != null && context != null) unknownHostAlert.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                unknownHostAlert = builder.setTitle(context.getString(R.string.no_connection))
                        .setMessage(context.getString(R.string.check_connection))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) dialog.cancel();
                                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                ((Activity) context).recreate();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) dialog.cancel();
                                ((Activity) context).recreate();
                            }
                        })
                        .setNeutralButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).setResult(Activity.RESULT_CANCELED);
                                ((Activity) context).finish();
                            }
                        })
                        .create();
                // Returns after building the dialog, so the offline check at the end is skipped
                // for DNS errors.
                if (unknownHostAlert != null && context != null) {
                    unknownHostAlert.show();
                }
                // Returns whether or not the dialog was shown.
                return;
            }

            NetworkResponse networkResponse = error.networkResponse;

            // For tnscounter URLs this only logs diagnostics and does not return, so the status
            // checks below still apply.
            if (url.contains("tnscounter")) {
                if (networkResponse != null) {
                    Log.e("ERROR", String.valueOf(networkResponse.statusCode));
                    Log.e("ERROR", new String(networkResponse.data));
                }
                Log.e("ERROR", String.valueOf(error.getMessage()));
                Log.e("ERROR", String.valueOf(error.getLocalizedMessage()));
            }

            // A 400 is only logged and is left to the caller's onError handling, with no dialog
            // and no offline check.
            if (networkResponse != null && networkResponse.statusCode == 400) {
                Log.e("ERROR", String.valueOf(networkResponse.statusCode));
                Log.e("ERROR", new String(networkResponse.data));
                Log.e("ERROR", "callback worked");
                return;
            }

            // Server errors (500 to 599) and 404 show a dialog only when the URL contains neither
            // "agreement" nor "device" and the method is not delete. For example, a 503 on a
            // channels URL shows the dialog, while a 404 on a device DELETE falls through.
            if (!url.contains("agreement") && networkResponse != null && ((networkResponse.statusCode >= 500 && networkResponse.statusCode < 600) || networkResponse.statusCode == 404) && !url.contains("device") && !method.equals("delete")) {

                // Profile URLs, including single-profile paths that the earlier "profiles/?" check
                // missed, also reset the saved profile id on a server error or 404.
                if (url.contains("users/self/profiles/")) {
                    SharedPreferences sharedPrefs = context.getSharedPreferences("UserData", 0);

                    SharedPreferences.Editor sPrefEd = sharedPrefs.edit();
                    sPrefEd.putString("profileId", "");
                    sPrefEd.commit();

                    ((Activity) context).recreate();
                    return;
                }

                // Stat and history calls fail silently on a server error or 404 so that background
                // reporting does not raise dialogs.
                if (url.contains("users/self/stat/") || url.contains("users/self/history/")) {
                    return;
                }

                // The only action offered is Cancel; the Activity stays as it is, unlike the 403
                // and 451 dialogs, which finish it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alertDialog = builder.setTitle(context.getString(R.string.server_not_found))
                        .setMessage(context.getString(R.string.server_not_found_message))
                        .setCancelable(false)
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) dialog.cancel();
                            }
                        })
                        .create();

                alertDialog.show();

                return;
            }

            // Agreement URLs swallow server errors and 404 with no dialog and no offline check.
            if (url.contains("agreement") && networkResponse != null && ((networkResponse.statusCode >= 500 && networkResponse.statusCode < 600) || networkResponse.statusCode == 404)) {
                return;
            }

            // A 403 always finishes the Activity once the user taps Cancel; the title depends on
            // which endpoint refused.
            if (networkResponse != null && networkResponse.statusCode == 403 && context != null) {
                // For device endpoints the server's "detail" text becomes the dialog title; if the
                // body is not JSON with that key, the error is only printed and no dialog appears.
                if (url.contains("users/self/devices")) {
                    try {
                        String jsonString = new String(networkResponse.data,"UTF-8");
                        JSONObject jObj = new JSONObject(jsonString);
                        String detail = jObj.getString("detail");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        AlertDialog alertDialog = builder.setTitle(detail)
                                .setCancelable(false)
                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) dialog.cancel();
                                        ((Activity) context).finish();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Any other 403 is treated as a regional block and shows the country and IP
                    // stored in User.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialog alertDialog = builder.setTitle(context.getString(R.string.region_restriction))
                            .setMessage(context.getString(R.string.country) + ": " + User.country + ", "+context.getString(R.string.ip)+":" + User.ip)
                            .setCancelable(false)
                            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) dialog.cancel();
                                    ((Activity) context).finish();
                                }
                            })
                            .create();
                    alertDialog.show();
                }

                return;
            }

            // A 451 shows the server message parsed above, or a fixed fallback text when the parse
            // left message empty, and finishes the Activity on Cancel.
            if (networkResponse != null && networkResponse.statusCode == 451) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alertDialog = builder.setTitle(context.getResources().getString(R.string.error))
                        .setMessage(message.equals("") ? "Обработка запроса завершена с ошибкой (статус 451)" : message)
                        .setCancelable(false)
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) dialog.cancel();
                                ((Activity) context).finish();
                            }
                        })
                        .create();
                alertDialog.show();
                return;
            }
        } else {
            // A null error still reaches the offline check below.
            Log.e("NETWORK ERROR", "ERROR IS EMPTY");
        }

        // Reached for errors not handled above, such as timeouts, 401 and unmatched status codes,
        // and for a null error. A dialog appears only when the device reports no active
        // connection.
        if (!isOnline()) {
            // Cancels the earlier offline dialog before building a new one so that only one is
            // visible.
            if (offlineAlert != null && context != null) offlineAlert.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            offlineAlert = builder.setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.check_connection))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) dialog.cancel();
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            ((Activity) context).recreate();
                        }
                    })
                    .setNeutralButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).setResult(Activity.RESULT_CANCELED);
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) dialog.cancel();
                            ((Activity) context).recreate();
                        }
                    })
                    .create();
            if (offlineAlert != null && context != null) {
                offlineAlert.show();
            }
        }
    }

    // API calls

    public Single<JSONObject> sendPhone(String phone) {

        // Sends the phone number twice, once as "username" and once under the key from
        // login_param_name. With key K and phone 123 the body is {"username" : "123", "K" :
        // "123"}.
        return getJsonObjectCall(context.getResources().getString(R.string.otps_url), "post", null, null, "{\"username\" : \"" + phone +  "\", \""+ context.getResources().getString(R.string.login_param_name) +"\" : \""+phone+"\"}", false, false);
    }

    public Single<JSONObject> postUser(JSONObject json) {

        // Posts the caller's JSON object as the request body unchanged.
        return getJsonObjectCall(context.getResources().getString(R.string.users_url), "post", null, null, json.toString(), false, false);
    }

    public Single<JSONObject> sendCode(String phone, String code) {

        // Sends the phone number under the configurable login key and the one-time code under
        // "token". maskSecrets hides the token in the BODY log.
        return getJsonObjectCall(context.getResources().getString(R.string.otp_url), "post", null,   null,      "{\""+ context.getResources().getString(R.string.login_param_name) +"\" : \"" + phone + "\", \"token\" : \"" + code + "\"}", false, false);
    }

    public Single<JSONObject> authorizeDevice(String deviceId) {
        // Relative to host and excluded from the 401 reauth rule; reauthorize uses this overload,
        // so its result reaches the subscriber.
        return getJsonObjectCall("/auth/device", "post", null, null, "{\"device_id\" : \"" + deviceId + "\"}", false, false);
    }

    public Single<JSONObject> authorizeDevice(String deviceId, Boolean reauth) {
        // With reauth true, a success recreates the Activity and emits nothing, so the caller
        // cannot read the new token from this Single.
        return getJsonObjectCall("/auth/device", "post", null, null, "{\"device_id\" : \"" + deviceId + "\"}", false, reauth);
    }

    public Single getUserDevices() {
        // The token is read from User when the URL is built, so it must be set before this call;
        // an unset field would end up in the URL as the text "null".
        return getJsonArrayCall("/users/self/devices?access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single addUserDevice(String Serial) {
        // The isTablet boolean resource chooses between "tablet" and "phone".
        String device_type = context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone";
        // Values are inserted into the JSON text without escaping, so the manufacturer, model and
        // serial must not contain quotes or backslashes to keep the body valid.
        String body = "{\"vendor\" : \"" + Build.MANUFACTURER + "\", \"model\" : \"" + Build.MODEL + "\", \"serial\" : \"" + Serial + "\", \"device_type\" : \"" + device_type + "\", \"version\" : \"" + Build.VERSION.RELEASE + "\", \"application_type\" : \"android-mobile\" }";
        return getJsonObjectCall("/users/self/devices?access_token=" + User.access_token, "post", null, null, body, false, false);
    }

    public Single removeUserDevice() {
        // The DELETE method exempts this call from the server-error dialog in handleError, and so
        // does the "device" substring in its URL.
        return getJsonObjectCall("/users/self/devices/" + User.deviceId + "?access_token=" + User.access_token, "delete", null, null, null, false, false);
    }

    public Single removeUserDevice(String deviceId) {
        return getJsonObjectCall("/users/self/devices/" + deviceId + "?access_token=" + User.access_token, "delete", null, null, null, false, false);
    }

    public Single getUserNetwork() {
        // Sends no access_token query parameter, unlike most calls here, so the server must accept
        // it without one.
        return getJsonObjectCall("/users/self/network", "get", null, null, null, false, false);
    }

    public Single getUserNetworkMotiv() {
        return getJsonObjectCall("/users/self/network?provider=motiv", "get", null, null, null, false, false);
    }

    public Single getUserAgreement(String url) {
        // nohost is true, so url must be absolute. The URL contains "agreement", so server errors
        // and 404 return quietly through handleError.
        return getStringCall(url, "get", null, null, null, true, false);
    }

    public Single getChanels() {
        // Returns the channel list with the images.whiteback include.
        return getJsonArrayCall("/channels?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single getPackets() {
        return getJsonArrayCall("/packets?includes=videos,availables&access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single getChannelPackets(int channelId) {
        return getJsonArrayCall("/channels/" + String.valueOf(channelId) + "/packets?access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single getChannelPacketsQuickSales(int channelId) {
        return getJsonArrayCall("/channels/" + String.valueOf(channelId) + "/quick_sales_packets?access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single getPacket(int id) {
        return getJsonObjectCall("/packets/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single<JSONArray> getVideoPacketsQuickSales(int video_id) {
        return getJsonArrayCall("/videos/sources/" + String.valueOf(video_id) + "/quick_sales_packets?access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single postUserSubscriptions(JSONArray packets) {
        // Posts the packet array as the body and expects a JSON array back.
        return getJsonArrayCall("/users/self/subscriptions?access_token=" + User.access_token, "post", null, null, packets.toString(), false, false);
    }

    public Single getPlatformConfiguration() {
        // Like getUserNetwork, it carries no token.
        return getJsonObjectCall("/platform/configuration", "get", null, null, null, false, false);
    }

    public Single getUserHistoryItem(String id) {
        return getJsonObjectCall("/users/self/history/" + id + "?access_token=" + User.access_token, "get", null, null, null, false, false);
    }

    public Single sendMetrics(String category, String event) {
        PackageInfo pinfo = null;
        try {
            // Package info supplies versionCode for the "a" parameter; if the lookup fails, the
            // method returns null instead of a Single, so callers must check for null.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);

            // Uses the singleton's metricsHost, so getInstance must have run first. The URL is
            // absolute (nohost), "ab" is a URL-encoded empty JSON object, and event is appended
            // directly after the signature, so it must start with its own "&" parameters. The
            // string helper sends this once with no retries.
            return getStringCall(instance.metricsHost + category + "?did=" + Garbage.deviceId + "&sid=" + Garbage.sessionId + "&prv=" + String.valueOf(Garbage.providerId) + "&c=" + String.valueOf(Metrics.sessionIndex) + "&vd=android-mobile&a=" + String.valueOf(pinfo.versionCode) + "&as=" + String.valueOf(Garbage.appStartBuildNumber) + "&pt=" + String.valueOf(User.getUserProfileTypeId()) + "&us=" + User.getState() + "&u=" + String.valueOf(User.id) + "&gi=" + String.valueOf(Metrics.globalIndex) + "&ver=9&ab=%7B%7D&sig=" + Metrics.calculateSignature(context, category, event) + event, "get", null, null, null, true, false);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws.
        return null;
    }

    /**
     * Reports whether the system has an active network that is connected or connecting; it does
     * not check whether the backend can be reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as offline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }

}
