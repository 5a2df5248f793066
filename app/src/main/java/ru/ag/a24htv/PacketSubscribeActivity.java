/*
 * Screen that shows one subscription packet's agreement text and lets the user buy it, returning
 * result code 5 when the purchase succeeds and 6 otherwise. onCreate styles the bars and reads the
 * packet id and name from the intent. Each onResume runs loadData, after first restoring the user
 * profile if none is loaded. loadData fetches the packet, then a worker thread downloads its
 * agreement text and shows it. Tapping subscribe opens a confirmation dialog; confirming posts the
 * subscription and shows a success or error dialog whose button finishes the activity with the
 * matching result code.
 */
package ru.ag.a24htv;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;

public class PacketSubscribeActivity extends AppCompatActivity {
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @InjectView(R.id.title) TextView mTitleTextView;
    @InjectView(R.id.search) ImageView mSearchWidget;
    @InjectView(R.id.agreementText) TextView agreementText;
    Packet packet;
    private int id;
    String text = "";
    /**
     * Result codes passed to setResult for the caller: 5 after a confirmed successful purchase, 6
     * on back, on a missing id or after a failed purchase.
     */
    int FINISH_PURCHASED=5, FINISH_UNPURCHASED=6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet_subscribe);
        ButterKnife.inject(this);
        float density = getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // From API 28 the window is laid out under the status and navigation bars, so the toolbar
        // must be made taller and padded to keep its contents below the status bar, and the bottom
        // gradient is sized to cover the navigation bar.
        if(Build.VERSION.SDK_INT >= 28){
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Read before the status bar height is added: a 168 px toolbar with a 72 px status bar
            // becomes 240 px tall with 72 px top padding.
            int height=toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams tbParams = toolbar.getLayoutParams();
            tbParams.height = height + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(tbParams);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            ViewGroup.LayoutParams bgParams = findViewById(R.id.navbar_gradient).getLayoutParams();
            bgParams.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(bgParams);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
        }
        if(toolbar != null){
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.GONE);

        // Tablets may rotate freely, while phones are held in portrait.
        if(getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        agreementText.setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.subscribe)).setTypeface(Garbage.fontRegular);
        // -1 marks a missing extra; loadData then finishes at once with result 6 instead of
        // requesting a packet.
        id = getIntent().getIntExtra("packet_id", -1);
        String name = getIntent().getStringExtra("packet_name");
        mTitleTextView.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((Application24htv)getApplication()).setCurrentActivity(this);
        // With no current profile, loadData waits until recoverProtocol reports back, so the
        // packet request is made after the profile is restored.
        if(User.current_profile == null){
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    private void loadData(){
        // Runs on every resume, so the packet is fetched and the agreement downloaded again each
        // time the screen returns.
        if(id == -1){
            setResult(FINISH_UNPURCHASED);
            finish();
        } else {
            Api24htv api = Api24htv.getInstance(this);
            api.getPacket(id, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {
                    try {
                        JSONObject res = new JSONObject(data.toString());
                        // packet is set here, and subscribe, confimedSubscribe and readFile all
                        // read it, so they depend on this success callback having run first.
                        packet = new Packet(res);
                        // The subscribe button is made visible here when the user has no
                        // subscription to this packet id.
                        if (!User.hasSubscription(packet.id)) {
                            findViewById(R.id.subscribe).setVisibility(View.VISIBLE);
                        }
                        // The agreement download starts only after packet is set, since readFile
                        // reads packet.agreement.
                        new Thread(readFile).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow ends the screen as not purchased; any other item returns
            // false so it is handled elsewhere.
            case android.R.id.home:
                setResult(FINISH_UNPURCHASED);
                finish();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    @OnClick(R.id.subscribe)
    public void subscribe() {
        // Builds are told apart by app name: the "ufa" build shows a fixed Russian message naming
        // the account login and price, and every other build builds the message from string
        // resources.
        if(Application24htv.app_name.equals("ufa")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = "С единого лицевого счета " + User.login + " будет произведено списание денежных средств " +
                    "в размере " + packet.price + " рублей.";
            // setCancelable(false) keeps back presses and outside taps from dismissing the dialog,
            // so the user must pick a button; only the positive one goes on to confimedSubscribe.
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            confimedSubscribe();
                        }
                    })
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // For a non-base packet named "Sport" priced 300 the message reads:
            // you_requested_subscribption, of_packet, «Sport», a line break, then
            // payment_will_be_prosessed 300 money_digits_full, a line break, then do_you_confirm
            // followed by "?".
            String msg = getString(R.string.you_requested_subscribption) + " ";
            if(packet.base) {
                msg += getString(R.string.of_tariff) + " ";
            } else  {
                msg += getString(R.string.of_packet) + " ";
            }
            msg += "«" + packet.name + "»\n";
            msg += getString(R.string.payment_will_be_prosessed) + " " + packet.price + " " + getString(R.string.money_digits_full) + ".\n";
            msg += getString(R.string.do_you_confirm) + "?";
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            confimedSubscribe();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void confimedSubscribe(){
        Api24htv api = Api24htv.getInstance(this);
        // The request body is one object with the packet id and its renew flag, wrapped in a
        // one-element array because the subscriptions call takes a list.
        JSONObject body = new JSONObject();
        try {
            body.put("packet_id", packet.id);
            body.put("renew", packet.renew);
            JSONArray arr = new JSONArray();
            arr.put(body);

            api.postUserSubscriptions(arr, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {
                    // On success a congratulation dialog names the packet type and name; its only
                    // button sets result 5 and finishes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PacketSubscribeActivity.this);
                    String msg =getString(R.string.successfully_subscribed) + " " +
                            (packet.base? getString(R.string.tariff).toLowerCase(): getString(R.string.packet)) + " \"" + packet.name + "\" !";

                    builder
                            .setTitle(getString(R.string.congrats) + "!")
                            .setMessage(msg)
                            .setCancelable(false)
                            .setNegativeButton("Ок", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    setResult(FINISH_PURCHASED);
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object extra) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PacketSubscribeActivity.this);
                    // The default text is kept unless the failure data is JSON shaped like
                    // {"error":{"message":"…"}}; for {"error":{"message":"Low balance"}} the
                    // dialog shows "Low balance", while non-JSON data or a missing key leaves the
                    // default.
                    String error_message = getString(R.string.tariff_cant_be_subscribed);
                    try {
                        JSONObject err_data = new JSONObject(data.toString());
                        error_message = err_data.getJSONObject("error").getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    builder
                            .setTitle(getString(R.string.error) + "!")
                            .setMessage(error_message)
                            .setCancelable(false)
                            .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Any failure ends the screen with result 6 once the user
                                    // dismisses the dialog.
                                    setResult(FINISH_UNPURCHASED);
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on its own thread because Android forbids network reads on the main thread; text is
     * written here and then read on the UI thread.
     */
    Runnable readFile = new Runnable() {
        public void run() {
            try {
                // start over so a reload does not append a second copy
                text = "";
                URL url = new URL(packet.agreement);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 60000 ms gives the connection up to one minute to open.
                conn.setConnectTimeout(60000);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String str;
                while ((str = in.readLine()) != null) {
                    // Every line, including the last, gets a trailing newline, so two lines "a"
                    // and "b" give "a\nb\n".
                    text += str + "\n";
                }
                in.close();
            } catch (Exception e) {
                Log.d("MyTag", e.toString());
            }
            // Views may be changed only on the UI thread, so the text and the button's visibility
            // are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agreementText.setText(text);
                    findViewById(R.id.subscribe).setVisibility(View.VISIBLE);
                }
            });
        }
    };
}
