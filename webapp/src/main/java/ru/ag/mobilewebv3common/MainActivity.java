/*
 * Hosts the web shell as one activity: its WebView loads R.string.url with the stored
 * device_serial, four JavaScript bridges let the page call native code, and lifecycle changes
 * reach the page as setVisibility('visible') or setVisibility('hidden'). onCreate sets up
 * Firebase, window insets and broadcast receivers. It then shows a wrong-app dialog on devices
 * that isMobile rejects, or loads the page, or shows the offline state. loadPage installs the
 * WebViewClient that routes links to the dialer, mail, external apps, Custom Tabs or the WebView
 * itself. After each page finishes, that client copies the page's deviceId cookie into GlobalVar.
 * The static instance lets a24hApplication.showOffline reach the running activity, while is_in_pip
 * and settingsOpened carry page-triggered state into onPause and onResume.
 */
package ru.ag.mobilewebv3common;

import ag.a24h.Managers.DeepLinkManger;
import ag.a24h.a24hApplication;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.FirebaseWrapper;
import ag.common.wrapper.MessagingWrapper;
import ag.common.wrapper.NotificationWrapper;
import ag.service.stat.PushNotificationStats;
import ag.system.OnlineChecker;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.mobilewebv3common.webtools.DeepLinkTransport;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

public class MainActivity extends AppCompatActivity {

	/**
	 * Name of the SharedPreferences file that holds skip_dialog; onCreate fills it from
	 * R.string.app_name.
	 */
	String PREFFSNAME;
	private SharedPreferences _preferences;
	MediaWebView mWebview;
	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * activity, or null before the first one.
	 */
	private static MainActivity instance;
	private String appPackageName = "";
	private static final String TAG = MainActivity.class.getCanonicalName();
	/**
	 * Sent as device_serial in the page URL; loadDeviceId reads it from the deviceData
	 * preferences, or creates it there, before loadPage runs.
	 */
	private String deviceSerial = "";
	/**
	 * True from a page call to enterPIP until exitPIP or the next onResume; while it is set,
	 * onPause does not send the page setVisibility('hidden').
	 */
	private boolean is_in_pip = false;
	protected boolean isShow = false;
	/**
	 * Set when the page opens system settings; continueIfOnline then reloads the page once after
	 * the user returns.
	 */
	private boolean settingsOpened = false;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed online recheck
	 * in onResume runs on that thread.
	 */
	Handler mHandler = new Handler();

	/**
	 * Run once the notification permission is granted; launch or callPushAccept sets it before the
	 * request.
	 */
	protected Runnable runnable;

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity is started.
	 */
	protected ActivityResultLauncher<String> activityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			new ActivityResultCallback<Boolean>() {
				@Override
				public void onActivityResult(Boolean o) {
					// On grant, the page is told through PushManager and then the pending runnable
					// runs; on refusal nothing happens and runnable keeps its value.
					if (o == true) {
						PushManager.collPushAccept();
						if (runnable != null) {
							runnable.run();
						}
					}
		}
	});

	int counter = 0;

	public boolean isShow() {
		return isShow;
	}

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Order matters: wrappers and the static instance are set up first, the device id is loaded
	 * before any page load, and receivers and the soft input mode come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WinTools.setActivity(this);
		FirebaseWrapper.initFireBase();
		FirebaseWrapper.initProperty();
		MessagingWrapper.initTopics();
		NotificationWrapper.initAlertChannel();

		// Published before the showOffline or loadPage calls below, because showOffline finds the
		// activity through getInstance and does nothing when it is null.
		instance = this;
		boolean bloackScreenEnable = getResources().getBoolean(R.bool.block_screen);
		if (bloackScreenEnable) { //запретить запись скринов
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		// Edge-to-edge drawing is why the inset listener below pads the container itself.
		EdgeToEdge.enable(this);

		Log.e(TAG, GlobalVar.GlobalVars().getPrefStr("device_id_24h"));
		setContentView(R.layout.activity_main);
		final View containerView = findViewById(R.id.container);

		// Pads the container by the system bar insets. While the keyboard is shown, the bottom
		// padding becomes the keyboard height instead. The insets are returned unconsumed so child
		// views still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(containerView, (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

			WindowInsetsControllerCompat windowInsetsController =
					WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

			// Passing false keeps the status bar icons light on the colorPrimary bar set below.
			windowInsetsController.setAppearanceLightStatusBars(false);

			boolean imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
			int imeHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
			if (imeVisible) {
				// keep the content above the keyboard
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, imeHeight);
			}

			return windowInsets;
		});

		Log.e("LIVECICLE", "oncreate");
		getWindow().setNavigationBarColor(getResources().getColor(R.color.black)); 
		getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

		// Remote debugging of WebView contents is turned on only in debuggable builds.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// The skip_dialog preference file is named after the app, so changing R.string.app_name
		// starts with a fresh file and the dialog shows again.
		PREFFSNAME = getResources().getString(R.string.app_name);
		appPackageName = getPackageName();
		_preferences = getSharedPreferences(PREFFSNAME, Context.MODE_PRIVATE);
		// Written by the checkbox in the wrong-app dialog below; once it is true, that dialog is
		// no longer shown.
		boolean skipDialog = _preferences.getBoolean("skip_dialog", false);

		// Must run before loadPage, which puts deviceSerial into the page URL.
		loadDeviceId(this);

		mWebview = (MediaWebView)findViewById(R.id.webview1);
		CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);

		// Devices that isMobile rejects get the warning dialog unless skip_dialog is set, and from
		// the dialog only the skip button loads the page. All other cases load the page when
		// OnlineChecker reports online and show the offline state otherwise.
		if (!isMobile()) {
		    if (!skipDialog) {
  	            View view = View.inflate(this, R.layout.checkbox, null);
	            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
	            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    SharedPreferences.Editor editor = _preferences.edit();
                    editor.putBoolean("skip_dialog", isChecked);
                    // commit writes synchronously, so the choice is stored even if the activity
                    // ends while the dialog is still open.
                    editor.commit();
                });
	            checkBox.setText(getResources().getString(R.string.stop_show));
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialog);
                builder.setTitle(getResources().getString(R.string.attention))
                        .setMessage(getResources().getString(R.string.wrong_app_message))
                        .setView(view)
                        .setNegativeButton(getResources().getString(R.string.skip),
                        (dialogInterface, i) -> {
                            dialogInterface.cancel();
                            loadPage();
                        });
                if (!appPackageName.equals("")) {
                      builder.setPositiveButton(R.string.to_the_store,
                        (dialogInterface, i) -> {
                            // Tries the store app's market: link first and falls back to the web
                            // store page when no activity handles it; the page is not loaded on
                            // this path.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="+appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
                            } catch (Throwable e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
                            }
                        });
                }
                AlertDialog alertDialog = builder.create();
			    alertDialog.show();
                // getButton returns the buttons only after show(), so their colours are set here.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                if (!OnlineChecker.isOnline()) {
                    a24hApplication.showOffline();
                } else {
                    loadPage();
                }
		    }
		} else {
		    if (!OnlineChecker.isOnline()){
        		a24hApplication.showOffline();
		    } else {
		        loadPage();
		    }
		}
	    Point point = new Point();
        int height, width;
        getWindowManager().getDefaultDisplay().getSize(point);
        width = point.x;
        height = point.y;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float dpHeight   = outMetrics.heightPixels;
        display.getRealMetrics(outMetrics);
        float realHeightF = outMetrics.heightPixels;
        display.getRealMetrics(outMetrics);


		// SMS_RETRIEVED broadcasts are accepted only from senders holding
		// SmsRetriever.SEND_PERMISSION. Connectivity and Wi-Fi state changes each get their own
		// NetworkChangeReceiver. On API 26 and up, the exported flag is passed as well.
		IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.registerReceiver(new MySMSBroadcastReceiver(), intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
			ApiHelper.registerReceiver(this, new NetworkChangeReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_EXPORTED);
			ApiHelper.registerReceiver(this, new NetworkChangeReceiver(), new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"), Context.RECEIVER_EXPORTED);
		} else {
			this.registerReceiver(new MySMSBroadcastReceiver(), intentFilter, SmsRetriever.SEND_PERMISSION, null);
			this.registerReceiver(new NetworkChangeReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			this.registerReceiver(new NetworkChangeReceiver(), new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
		}

		// ADJUST_RESIZE works together with the inset listener above to keep page inputs above the
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Configures the WebView (clients, settings and the four bridges) and then loads the page. It
	 * is called on first start, from the dialog, after returning from settings, from reloadWeb and
	 * from onRestoreInstanceState, and each call installs the clients and bridges again.
	 */
	private void loadPage() {
		mWebview.setWebViewClient(new WebViewClient() {
			// After every finished page, cookies are flushed to storage and the deviceId cookie is
			// copied into GlobalVar by getDeviceIdCookie.
			@Override
			public void onPageFinished(WebView view, String url) {
				String model = Build.MODEL;
				String vendor = Build.MANUFACTURER;
				JSONObject devParam = new JSONObject();

				// Writes the in-memory cookie store to disk so cookies set by this page survive a
				// process restart.
				CookieManager.getInstance().flush();

				try {
					devParam.put("vendor", vendor);
					devParam.put("model", model);
					devParam.put("serial", deviceSerial);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}

				getDeviceIdCookie(mWebview);
			}

			// Returning true stops the WebView from loading the link itself. Offline links show
			// the bundled 404 page, tel: opens the dialer and mailto: opens the mail app. URLs
			// containing the one host checked by name, and .pdf links, go to an external viewer.
			// http(s) links to a host other than R.string.url's open in a Custom Tab, while
			// same-host links load here. Any other scheme becomes a browsable ACTION_VIEW intent.
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				Log.e("shouldOverrideUrl", url);
				if (!checkInternetConnection(MainActivity.this)) {
					mWebview.loadUrl("file:///android_asset/404.html");
					return true;
				};
				// A missing dialer is caught, so the link is simply dropped.
				if(url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// The test is contains, not startsWith, so a mailto: found anywhere in the URL
				// goes to the mail app.
				if (url.contains("mailto:")) {
					final Context context = view.getContext();
					Intent emailIntent =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					context.startActivity(emailIntent);
					return true;
				}
				if (!url.contains("kaspi.kz")) {
					Log.e("override", url);
					if (url.contains(".pdf")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					} else if (URLUtil.isNetworkUrl(url)) {
						Log.e("sharelink", "network url");
						String appHost = Uri.parse(getResources().getString(R.string.url)).getHost();
						// A null app host keeps every network link inside the WebView. The
						// comparison ignores case: with app host a, a link to A loads here, while
						// a link to host b opens in a Custom Tab.
						if (appHost != null && !appHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
							openUrl(url);
							return true;
						}
						return false;
					} else {
						Log.e("sharelink", "not network url");
						// URLUtil.isNetworkUrl was false, so an http: or https: prefix here lacks
						// the slashes; such a link is dropped rather than loaded or sent out.
						if(url.startsWith("http:") || url.startsWith("https:")) {
							return true;
						}
						Log.e("sharelink", "appinstalled");
							// Code for Other URI
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// With component and selector cleared, only activities that accept
						// browsable links can open the URI.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						try {
							startActivity(intent);
						}catch(ActivityNotFoundException e){
							e.printStackTrace();
						}
						return true;
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error while offline switches to the offline state; errors while online
				// keep the WebView's own error handling.
				if (!OnlineChecker.isOnline()) {
            		a24hApplication.showOffline();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// MyChrome handles fullscreen video, new-window requests and page permission requests.
		mWebview.setWebChromeClient(new MyChrome());
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setDatabaseEnabled(true);
		// Page script may open windows; those requests reach MyChrome.onCreateWindow.
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		mWebview.getSettings().setDatabaseEnabled(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setSaveFormData(true);
		// Every load goes to the network instead of the WebView cache.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Lets the page start media playback without a user tap.
		mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);

		// These names are the globals the page script calls; renaming one breaks that call on the
		// page side.
		mWebview.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidFunctions");
		mWebview.addJavascriptInterface(new PushToken(this, mWebview), "PushToken");
		mWebview.addJavascriptInterface(new PushManager(this, mWebview), "AndroidPushManager");
		mWebview.addJavascriptInterface(new DeepLinkTransport(this, mWebview), "DeepLink");

		// deviceSerial is a UUID from loadDeviceId, whose characters need no URL escaping. On the
		// stub front end, device_serial becomes the deviceId cookie when the request carries none.
		if (checkInternetConnection(MainActivity.this)) {
			mWebview.loadUrl(getResources().getString(R.string.url) + "?device_serial=" + deviceSerial + "&1");
		} else {
			mWebview.loadUrl("file:///android_asset/404.html");
		}
	}

	/**
	 * Stores deviceSerial in the deviceData preferences; commit writes synchronously.
	 */
	public void saveDeviceId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("deviceData", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("deviceId", deviceSerial);
		editor.commit();
	}

	/**
	 * On first run the stored value is empty, so a random UUID is created and saved; every later
	 * start sends the same id.
	 */
	public void loadDeviceId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("deviceData", MODE_PRIVATE);
		deviceSerial = sharedPreferences.getString("deviceId", "");

		if (deviceSerial.equals("")) {
			deviceSerial = UUID.randomUUID().toString();
			saveDeviceId(this);
		}
	}

	/**
	 * Back steps through the WebView history while there is any, then finishes the activity; other
	 * keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebview.canGoBack() == true) {
				mWebview.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the activity as not shown and tells the page it is hidden, unless picture-in-picture
	 * was entered through the bridge.
	 */
	public void onPause() {
		super.onPause();
		isShow = false;
		Log.e("LIVECICLE", "onPause");
		if (!is_in_pip) {
			mWebview.loadUrl("javascript:if(typeof setVisibility !== 'undefined') setVisibility('hidden');");
		}
	}

	public void onStop() {
		super.onStop();
		mWebview.loadUrl("javascript:if(typeof setVisibility !== 'undefined') setVisibility('hidden');");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Point point = new Point();
		int height, width;
		getWindowManager().getDefaultDisplay().getSize(point);
		width = point.x;
		height = point.y;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float dpHeight = outMetrics.heightPixels;
		display.getRealMetrics(outMetrics);
		float realHeightF = outMetrics.heightPixels;
		display.getMetrics(outMetrics);
	}

	/**
	 * The WebView history is saved with the activity state and restored in onRestoreInstanceState.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebview.saveState(outState);
	}

	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		mWebview.restoreState(outState);
		// After a restore, a page whose URL lacks https, such as the local 404 page, is replaced
		// by a fresh load of the service page; a null URL leaves the restored state as is.
		if ((mWebview.getUrl() != null) && (!mWebview.getUrl().contains("https"))) {
			loadPage();
		}
	}

	/**
	 * Marks the activity visible and leaves picture-in-picture. When offline, it checks again one
	 * second later, so a connection that comes back within that second still resumes normally;
	 * only then does it show the offline state.
	 */
	protected void onResume() {
		isShow = true;
		is_in_pip = false;
		if (!OnlineChecker.isOnline()) {
			mHandler.postDelayed(() -> {
				if (!OnlineChecker.isOnline()) {
					a24hApplication.showOffline();
				} else {
					continueIfOnline();
				}
			}, 1000);
		} else {
			Log.e(TAG, "isonline");
			continueIfOnline();
		}
		super.onResume();
	}

	protected void blockScreenRecord() {
	}

	/**
	 * Removes every pending callback on mHandler, including the delayed recheck, and tells the
	 * page it is visible. After a trip to settings, it reloads the page once.
	 */
	private void continueIfOnline() {
		mHandler.removeCallbacksAndMessages(null);
		mWebview.loadUrl("javascript:if(typeof setVisibility !== 'undefined') setVisibility('visible');");
		if (settingsOpened) {
			settingsOpened = false;
			loadPage();
		}
	}

	private void openUrl(String url) {
		String url_asd = url;
		if (!url_asd.startsWith("http://") && !url_asd.startsWith("https://"))
			url_asd = "http://" + url;
		Uri uri = Uri.parse(url_asd);
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
		customTabsIntent.launchUrl(this, uri);
	}

	/**
	 * Counts the device as a phone when it has a magnetometer or a proximity sensor; the other
	 * sensors are only logged. A device with just an accelerometer returns false and gets the
	 * wrong-app dialog.
	 */
	private boolean isMobile() {
		SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		Sensor motion = sensorManager.getDefaultSensor(Sensor.TYPE_MOTION_DETECT);

		Log.e("SENSORS", "proximity " + String.valueOf(proximity != null));
		Log.e("SENSORS", "magnetic " + String.valueOf(magnetometer != null));
		Log.e("SENSORS", "gyro " + String.valueOf(gyroscope != null));
		Log.e("SENSORS", "pressure " + String.valueOf(barometer != null));
		Log.e("SENSORS", "light " + String.valueOf(lightSensor != null));
		Log.e("SENSORS", "vector " + String.valueOf(rotationVector != null));
		Log.e("SENSORS", "motion " + String.valueOf(motion != null));
		Log.e("SENSORS", "accelerometer " + String.valueOf(accelerometer != null));

		if (magnetometer == null && proximity == null) {
			return false;
		} else {
			return true;
		}
	}

	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		Log.e("sharelink", "appinstalled check uri: " + uri);
		try {
			pm.getPackageInfo(getPackageNameFormUri(uri), PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if (uri.contains("tg:")) {
				try {
					pm.getPackageInfo("org.telegram.messenger.web", PackageManager.GET_ACTIVITIES);
					return true;
				} catch (PackageManager.NameNotFoundException ignored) {
					ignored.printStackTrace();
					return false;
				}
			}
			return false;
		}
	}

	private String getPackageNameFormUri(String uri) {
		String packageName = "";
		if (uri.contains("tg:")) {
			packageName = "org.telegram.messenger";
		}
		if (uri.contains("viber:")) {
			packageName = "com.viber.voip";
		}
		if (uri.contains("whatsapp:")) {
			packageName = "com.whatsapp";
		}
		return packageName;
	}

	/**
	 * Pixel height of the platform's navigation_bar_height dimension, or 0 when the platform
	 * defines no such resource.
	 */
	public static int getNavbarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
	/**
	 * Same lookup as getNavbarHeight, for status_bar_height.
	 */
	public static int getStatusbarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	boolean hasSoftKeys(Context context) {
		boolean hasSoftwareKeys;

		Resources resources = context.getResources();

		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasSoftwareKeys = resources.getBoolean(id);
		} else {
			boolean hasHomeKey = ViewConfiguration.get(context).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			hasSoftwareKeys = !hasHomeKey && !hasBackKey;
		}

		return hasSoftwareKeys;
	}

	/**
	 * Handles an intent sent to the already running activity. The intent replaces getIntent and
	 * WinTools gets this activity again. When DeepLinkManger recognizes the intent, the link is
	 * run and the page is told through PushManager and DeepLinkTransport.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent: " + intent.getData());
		setIntent(intent);
		WinTools.setActivity(this);
		if (DeepLinkManger.exist(intent)) {
			DeepLinkManger.run(intent, this, new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "newDeeplink ");
				}
			});
			Log.i(TAG, "size: " + NotificationWrapper.getNotificationStorage().size());
			PushManager.collNewPushNotification();
			DeepLinkTransport.newDeeplink();
		}
	}


	/**
	 * The page calls these methods on a WebView background thread rather than the UI thread, so
	 * methods that change views post to the UI thread.
	 */
	public class MyJavaScriptInterface {

		Context mContext;
		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Works only on API 26 and up; on older versions is_in_pip stays false and the call does
		 * nothing.
		 */
		@JavascriptInterface
		public void enterPIP() {
			Log.e("JS", "enterPIP");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ApiHelper.enterPictureInPictureMode(MainActivity.this, ApiHelper.newPictureInPictureParamsBuilder().build());
				Log.e("LIVECICLE", "enterPIP");
				is_in_pip = true;
			}
		}

		/**
		 * Clears the flag first. On API 24 and up, it moves the task back and then starts
		 * MainActivity with REORDER_TO_FRONT, which brings this existing activity forward instead
		 * of creating a new one.
		 */
		@JavascriptInterface
		public void exitPIP() {
			Log.e("JS", "exitPIP");
			is_in_pip = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				moveTaskToBack(false);
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public boolean checkPIP() {
			return is_in_pip;
		}

		/**
		 * settingsOpened makes continueIfOnline reload the page when the user comes back.
		 */
		@JavascriptInterface
		public void toSettings() {
			settingsOpened = true;
			startActivity(new Intent(Settings.ACTION_SETTINGS));
		}

		@JavascriptInterface
		public void enableFullscreen() {
			setFullscreen(true);
		}

		@JavascriptInterface
		public void disableFullscreen() {
			setFullscreen(false);
		}

		/**
		 * Starts the SMS User Consent flow for messages from R.string.sms_phone_sender. Once it
		 * starts, MySMSBroadcastReceiver gets a listener that only logs errors; the message the
		 * user picks comes back through onActivityResult.
		 */
		@JavascriptInterface
        public void startSMSService() {
			SmsRetrieverClient client = SmsRetriever.getClient(MainActivity.this);
			String smsSender = getResources().getString(R.string.sms_phone_sender);
			Task<Void> task = client.startSmsUserConsent(smsSender);
			task.addOnSuccessListener(aVoid ->
					MySMSBroadcastReceiver.initSMSListener(new SMSListener() {
						@Override
						public void onSuccess(String code) {

						}

						@Override
						public void onError(String message) {
							if (message != null) {
								Log.d(TAG, message);
							}
						}
					}));
			task.addOnFailureListener(e -> {
				e.printStackTrace();
			});
			if (task.isSuccessful()) {

			}
		}

		/**
		 * The arguments reach PushNotificationStats.action as (section, event), the reverse of
		 * this method's order.
		 */
		@JavascriptInterface
		public void logEvent(String event, String section) {
			runOnUiThread(() -> PushNotificationStats.action(section, event));
		}

		/**
		 * Lets the page open any URL in a Custom Tab, including links to its own host.
		 */
		@JavascriptInterface
		public void openUrlInApp(String url) {
			openUrl(url);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2 is the SMS user consent request
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
				if (message != null) {
					String one = ": ";
					// The code is the text after the first ': ' up to the next ': ', cut at the
					// first '. '. For example, 'Code: 1234. Keep it' gives 1234. A message without
					// ': ', or ending in it, is cut at the first '. ' only.
					if ((message.contains(one)) && (!message.endsWith(one))) {
						String otpGenerated = message.split(one)[1];
						String otpText = otpGenerated.split("\\. ")[0];
						// JSONObject.quote makes the code a JavaScript string literal, so quotes
						// in the SMS cannot end the script early.
						mWebview.loadUrl("javascript:window.autoFillCode(" + JSONObject.quote(otpText) + ")");
					} else {
						String otpText = message.split("\\. ")[0];
						mWebview.loadUrl("javascript:window.autoFillCode(" + JSONObject.quote(otpText) + ")");
					}
				}
			}
		}
	}

	/**
	 * Returns null for malformed JSON, after showing the parse error in a toast on the current
	 * activity.
	 */
	public static Bundle jsonStringToBundle(String json) {
		try {
			JSONObject jObject = toJsonObject(json);
			return jsonToBundle(jObject);
		} catch (JSONException e) {
			Toast.makeText(getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
			return null;
		}
	}

	public static JSONObject toJsonObject(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * Flattens one level, storing each value in its string form: {"a":1} gives a="1", and a nested
	 * object becomes its JSON text.
	 */
	public static Bundle jsonToBundle(JSONObject jObject) throws JSONException {
		Iterator<?> keys = jObject.keys();
		Bundle bundle = new Bundle();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = jObject.getString(key);
			bundle.putString(key, value);
		}
		return bundle;
	}

	/**
	 * Counterpart of hideWeb: it shows the WebView again. When online, it reloads the current
	 * page, or runs loadPage if nothing was loaded yet; offline, it returns to the offline state.
	 */
	public void reloadWeb() {
		mWebview.setVisibility(View.VISIBLE);
		if (!OnlineChecker.isOnline()) {
			a24hApplication.showOffline();
		} else {
			if ((mWebview.getUrl() != null) && (!mWebview.getUrl().isEmpty())) {
				mWebview.reload();
			} else {
				loadPage();
			}
		}
	}

	/**
	 * Used by a24hApplication.showOffline; the page also gets setVisibility('hidden').
	 */
	public void hideWeb() {
		mWebview.setVisibility(View.GONE);
		mWebview.loadUrl("javascript:if(typeof setVisibility !== 'undefined') setVisibility('hidden');");
	}

	/**
	 * True below API 33, where posting notifications needs no runtime permission, or when
	 * POST_NOTIFICATIONS is granted.
	 */
	public boolean pushAccepted() {
		if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ||
				(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
						PackageManager.PERMISSION_GRANTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Requests the permission with an empty follow-up; on grant, the result callback still tells
	 * the page through PushManager.collPushAccept.
	 */
	public boolean callPushAccept() {
		runnable = new Runnable() {
			@Override
			public void run() {
			}
		};
		return askNotificationPermission();
	}


	/**
	 * Returns true when notifications can already be posted and false otherwise; when a request is
	 * launched, the answer arrives in activityResultLauncher.
	 */
	private boolean askNotificationPermission() {
		Log.i(TAG, "askNotificationPermission");
		// This is only necessary for API level >= 33 (TIRAMISU)
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
					PackageManager.PERMISSION_GRANTED) {
				// FCM SDK (and your app) can post notifications.
			} else {
				if (ApiHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
					// TODO: display an educational UI explaining to the user the features that will be enabled
					//       by them granting the POST_NOTIFICATION permission. This UI should provide the user
					//       "OK" and "No thanks" buttons. If the user selects "OK," directly request the permission.
					//       If the user selects "No thanks," allow the user to continue without notifications.
					return false;
				} else {
					// Directly ask for the permission
					Log.i(TAG, "activityResultLauncher.launch");
					activityResultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * If the permission is already granted, the runnable is not run here and the caller gets true,
	 * so the caller must run its own follow-up.
	 */
	public boolean launch(Runnable _runnable) {
		runnable = _runnable;
		return askNotificationPermission();
	}

	/**
	 * No active network, or one that is unavailable or not connected, counts as offline. This
	 * check is separate from OnlineChecker.isOnline, which the lifecycle paths use.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager con_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return con_manager.getActiveNetworkInfo() != null
				&& con_manager.getActiveNetworkInfo().isAvailable()
				&& con_manager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Posts to the UI thread because the bridge calls it from the JavaScript thread. Fullscreen
	 * hides both bars in sticky immersive mode. Leaving it clears FLAG_FULLSCREEN, forces
	 * non-fullscreen and resets the system UI flags to 0.
	 */
	private void setFullscreen(final boolean fullscreen) {
		runOnUiThread(() -> {
			if (fullscreen) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
												  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
												  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
												  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide navigation bar
												  View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
												  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
				} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
									 WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().getDecorView().setSystemUiVisibility(0);
			}
		});
	}

	/**
	 * Shows page video fullscreen by adding the custom view over the decor view. Saved system UI
	 * flags and orientation are restored when the view is hidden.
	 */
	private class MyChrome extends WebChromeClient {

		private View mCustomView;
		private CustomViewCallback mCustomViewCallback;
		protected FrameLayout mFullscreenContainer;
		private int mOriginalOrientation;
		private int mOriginalSystemUiVisibility;

		MyChrome()
		{
		}

		/**
		 * Returns no poster while no fullscreen view is shown.
		 */
		@Override
		public Bitmap getDefaultVideoPoster()
		{
			if (mCustomView == null) {
				return null;
			}
			return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
		}

		/**
		 * Undoes onShowCustomView: it removes the view, restores the saved flags and orientation,
		 * tells the WebView through the callback and clears the container padding.
		 */
		@Override
		public void onHideCustomView() {
			((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
			this.mCustomView = null;
			getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
			setRequestedOrientation(this.mOriginalOrientation);
			this.mCustomViewCallback.onCustomViewHidden();
			this.mCustomViewCallback = null;
			Log.e("FSTURN", "onHideCustomView ");

			findViewById(R.id.container).setPadding(0,0, 0, 0);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second show request while a view is already shown closes the current one instead
			// of stacking views.
			if (this.mCustomView != null) {
				onHideCustomView();
				return;
			}
			this.mCustomView = view;
			// Saved before the flags and orientation change below, so onHideCustomView can restore
			// them.
			this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
			this.mOriginalOrientation = getRequestedOrientation();
			this.mCustomViewCallback = callback;

			((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
			getWindow().getDecorView().setSystemUiVisibility(3846);
			setRequestedOrientation(6);
			Log.e("FSTURN", "onShowCustomView");
		}

		/**
		 * No new window is created: the link under the last touch, taken from the hit test, goes
		 * to an external ACTION_VIEW intent, and returning false tells the WebView no window was
		 * made.
		 */
		@Override
		public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			WebView.HitTestResult result = view.getHitTestResult();
			String url = result.getExtra();

			Context context = view.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			context.startActivity(intent);
			return false;
		}

		/**
		 * If any requested resource is the protected media id, every requested resource is
		 * granted; other requests get the default handling, which denies them.
		 */
		@Override
		public void onPermissionRequest(PermissionRequest request) {
			Log.e("PERMISSION", "called; request=" + request);
			if (request != null) {
				Log.e("PERMISSION", "request not null");
				String[] resources = request.getResources();
				for (int i = 0; i < resources.length; i++) {
					String resource = resources[i];
					Log.e("PERMISSION", "resource = " + resource);
					if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
						request.grant(resources);
						return;
					}
				}
			}
			super.onPermissionRequest(request);
		}

	}

	/**
	 * Reads deviceId from document.cookie and stores it as the device_id_24h preference.
	 * evaluateJavascript returns JSON, so a found value arrives quoted and a missing cookie
	 * arrives as the text null. For example, deviceId=abc arrives as "abc" and is stored as abc.
	 */
	private void getDeviceIdCookie(WebView webView) {
		webView.evaluateJavascript("document.cookie.split('; ').find(row => row.startsWith('deviceId='))?.split('=')[1];", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if(value != null && !value.equals("null")) {
					String cleanValue = value.replace("\"", "");
					Log.e("WebViewCookie", "deviceId = " + cleanValue);
					GlobalVar.GlobalVars().setPrefStr("device_id_24h", cleanValue);
				} else {
					Log.e("WebViewCookie", "deviceId not found");
				}
			}
		});
	}
}
