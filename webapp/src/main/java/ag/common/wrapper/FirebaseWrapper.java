/*
 * Sets up Firebase services once per process and exposes them through static fields and helpers
 * for the rest of the app. When the use_fire_base resource flag is on, initFireBase initializes
 * the Firebase app and turns on Crashlytics, analytics and performance collection. It then loads
 * Remote Config defaults and fetches remote values, whose perf_disable flag can switch performance
 * collection off, and obtains the push token, saving it in default preferences and handing it to
 * PushToken. Most other methods do nothing until setup has run: they check either isInit, a
 * non-null analytics instance or a cached Crashlytics instance. Errors during setup are logged and
 * swallowed, so isInit is the only sign of success.
 */
package ag.common.wrapper;

import ag.a24h.api.Users;
import ag.common.tools.WinTools;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;

import java.util.Map;

import ru.ag.mobilewebv3common.R;
import ru.ag.mobilewebv3common.webtools.PushToken;

public class FirebaseWrapper extends Wrapper {

	private static final String TAG = FirebaseWrapper.class.getSimpleName();
	/**
	 * Null until initFireBase reaches FirebaseAnalytics.getInstance; other code may read it
	 * directly or through getFireBaseAnalytics.
	 */
	public static FirebaseAnalytics mFireBaseAnalytics;
	public static com.google.firebase.crashlytics.FirebaseCrashlytics firebaseCrashlytics;
	public static FirebaseRemoteConfig mFireBaseRemoteConfig;
	/**
	 * Guards initUser, initProperty and logEvent(String, Bundle); nothing here ever sets it back
	 * to false.
	 */
	public static boolean isInit = false;

	/**
	 * Checks the analytics instance rather than isInit, and adds the device SDK level and model to
	 * every event sent this way.
	 */
	static public void logEvent(String name) {
		if (mFireBaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("SDK", String.valueOf(Build.VERSION.SDK_INT));
			bundle.putString("MODEL", Build.MODEL);
			mFireBaseAnalytics.logEvent(name, bundle);
		}
	}

	static public FirebaseRemoteConfig getFireBaseRemoteConfig() {
		return mFireBaseRemoteConfig;
	}

	static public FirebaseAnalytics getFireBaseAnalytics() {
		return mFireBaseAnalytics;
	}


	/**
	 * Lazily caches Crashlytics. Because recordException tests the field, it records nothing until
	 * this getter has been called once, which initFireBase does.
	 */
	static public com.google.firebase.crashlytics.FirebaseCrashlytics getFirebaseCrashlytics() {
		if (firebaseCrashlytics == null) {
			firebaseCrashlytics = FirebaseCrashlytics.getInstance();
		}
		return firebaseCrashlytics;
	}

	/**
	 * Tags crash reports with the current user id and tags analytics with a Guest property of yes
	 * or no; does nothing before initFireBase succeeds.
	 */
	static public void initUser() {
		if (isInit) {
			getFirebaseCrashlytics().setUserId(String.valueOf(Users.user.id));
			getFireBaseAnalytics().setUserProperty("Guest", Users.user.is_guest ? "yes" : "no");
		}
	}

	public static void setUserProperty() {
	}

	public static void recordException(Throwable e) {
		if (firebaseCrashlytics != null) {
			getFirebaseCrashlytics().recordException(e);
		}
	}

	public static void initFireBase() {
		Log.i(TAG, "initFireBase");
		// The use_fire_base boolean resource lets a build skip all Firebase setup; the else branch
		// only logs.
		if (WinTools.getContext().getResources().getBoolean(R.bool.use_fire_base)) {
			try {
				Log.i(TAG, "Init counter initFireBase");

				// Must run before the getInstance calls below, which rely on a default Firebase
				// app.
				FirebaseApp.initializeApp(WinTools.getContext());

				getFirebaseCrashlytics().setCrashlyticsCollectionEnabled(true);
				mFireBaseAnalytics = FirebaseAnalytics.getInstance(WinTools.getContext());
				// Set once analytics is there: if a step above throws, isInit stays false.
				isInit = true;
				FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
				mFireBaseAnalytics.setAnalyticsCollectionEnabled(true);
				mFireBaseRemoteConfig = FirebaseRemoteConfig.getInstance();

				mFireBaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(task -> {
							try {
								if (task.isSuccessful()) {
									// Here the defaults are in place, so perf_disable comes from
									// the remote_config_defaults XML unless values were activated
									// earlier; true turns performance collection off.
									Boolean disable = mFireBaseRemoteConfig.getBoolean("perf_disable");
									Log.i(TAG, "perf_disable: " + disable);
									FirebasePerformance.getInstance().setPerformanceCollectionEnabled(!disable);
								} else {
									Log.i(TAG, "perf_disable: An error occurred while setting default parameters" + mFireBaseRemoteConfig.getBoolean("perf_disable"));
								}
							} catch (java.lang.IllegalStateException e) {
								Log.i(TAG, "IllegalStateException", e);
							}
						}

				);
				// The 3600 second expiry lets fetch reuse values fetched within the last hour. A
				// failed fetch rethrows its exception so the chain fails; otherwise activate
				// publishes the fetched values.
				mFireBaseRemoteConfig.fetch(3600)
						.continueWithTask(task -> {
							if (task.isSuccessful()) {
							    Log.i(TAG, ">perf_disable: !fetch");
							} else if (task.getException() != null) {
								throw task.getException();
							}
							try {
								return mFireBaseRemoteConfig.activate();
							} catch (NoSuchMethodError e) {
								if (task.getException() != null) {
									throw task.getException();
								}
							}
							return null;
						})
						.addOnCompleteListener(task -> {
							if (task.isSuccessful()) {
								// Если сбор метрик производительности отключен, это значение будет равно true.
								// В противном случае значение будет равно false.
								Boolean disable = mFireBaseRemoteConfig.getBoolean("perf_disable");
								Log.i(TAG, "perf_disable: " + disable);
								FirebasePerformance.getInstance().setPerformanceCollectionEnabled(!disable);
							} else {
								Log.i(TAG, ">perf_disable: Handle errors");
							}
						});
				// The fetch above completes asynchronously, so this lists the values held at this
				// moment, not the newly fetched ones.
				for (Map.Entry<String, FirebaseRemoteConfigValue> entry : mFireBaseRemoteConfig.getAll().entrySet()) {
					Log.i(TAG, "FirebaseRemoteConfig Key: " + entry.getKey() + " Value: " + entry.getValue().asString());
				}

				// Applies to fetches that use the settings' interval, such as fetchAndActivate
				// below; fetch(3600) above passes its own interval.
				FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(600)
						.build();
				mFireBaseRemoteConfig.setConfigSettingsAsync(configSettings);
				Log.i(TAG, "fpr_session_max_duration_min: " + mFireBaseRemoteConfig.getValue("fpr_session_max_duration_min").asString());
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						// Get new Instance ID token
						String token = task.getResult();
						Log.w(TAG, "Manual token: " + token);
						Log.w(TAG, "Refreshed token: " + token);

						// Two separate edits: push_token_set marks that a token has been stored at
						// least once.
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(WinTools.getContext());
						pref.edit().putString("push_token", token).apply();
						pref.edit().putBoolean("push_token_set", true).apply();
						Log.i(TAG, "push_token" + ":" + token);

						PushToken.collPushTokenEvent(token);
					}
				});


				// Publishes any values already fetched, then starts a fresh fetch that activates
				// on arrival.
				mFireBaseRemoteConfig.activate();
				mFireBaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						boolean updated = task.getResult();
						Log.d(TAG, "Config params updated: " + updated);
						Log.i(TAG, "OnCompleteListener fpr_session_max_duration_min: " + mFireBaseRemoteConfig.getValue("fpr_session_max_duration_min").asString());

					}
				});


			} catch (NullPointerException | java.lang.NoClassDefFoundError | java.lang.NoSuchFieldError | java.lang.NoSuchMethodError | java.lang.ClassCircularityError | java.util.concurrent.RejectedExecutionException | java.lang.IllegalStateException | java.lang.ArrayIndexOutOfBoundsException | java.lang.VerifyError e) {
				// Linkage and runtime failures from any setup step are logged under these tags and
				// not rethrown; steps after the failing one are skipped.
				Log.i(TAG, "NullPointerException", e);
			} catch (java.lang.LinkageError | java.lang.ClassCastException e) {
				Log.i(TAG, "LinkageError", e);
			} catch (java.lang.RuntimeException e) {
				Log.i(TAG, "RuntimeException", e);
			}
		} else {
			Log.i(TAG, "initFireBase - NO");
		}
	}


	/**
	 * Sends a SELECT_CONTENT event carrying the id and name. Errors, including OutOfMemoryError,
	 * are only logged.
	 */
	public static void stat(long id, String name) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
			if (mFireBaseAnalytics != null) {
				mFireBaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		} catch (Exception | NoClassDefFoundError | OutOfMemoryError e) {
			Log.i(TAG, "Exception", e);
		}
	}


	/**
	 * Turns performance collection on whenever called after setup, regardless of the perf_disable
	 * value applied in initFireBase.
	 */
	public static void initProperty() {

		if (isInit) {
			try {
				FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
			} catch (java.lang.NullPointerException | java.lang.NoSuchFieldError | java.lang.NoSuchMethodError | java.lang.IllegalStateException e) {
				Log.i(TAG, "NullPointerException", e);
			}
		}
	}

	public static void logEvent(String event, Bundle bundle) {
		if (isInit) {
			// Requires isInit; the bundle is also written to the log before it is sent.
			Log.i(TAG, "logEvent: " + event + " bundle:" + bundle);
			getFireBaseAnalytics().logEvent(event, bundle);
		}
	}


}
