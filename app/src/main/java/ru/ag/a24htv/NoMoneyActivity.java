/*
 * Shows a screen saying the account lacks funds, and closes itself when the server reports a
 * subscription or when the user logs out. On each onResume it first restores the current profile
 * if none is loaded. loadData then sends the subscription and network requests and fills the
 * account and support-phone labels. The outcome goes back to the caller through setResult: 2 when
 * a subscription came back, 1 after logout. Logout clears the shared static User state and saves
 * it, whether or not the server call succeeds.
 */
package ru.ag.a24htv;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;

public class NoMoneyActivity extends AppCompatActivity {

    @InjectView(R.id.account_text) TextView account_text;

    @InjectView(R.id.progressBar3) ProgressBar progressBar;
    @InjectView(R.id.abonent_service) TextView abonent_service;

    /**
     * Holds the support phone from the last network response. It stays empty until one is parsed,
     * so the failure paths print the label with whatever value is held.
     */
    String phone = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_money);

        // Must run after setContentView so the annotated fields find their views; loadData and
        // logoutUser dereference these fields.
        ButterKnife.inject(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        if (Build.VERSION.SDK_INT >= 28){
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void onResume() {
        super.onResume();

        // The recovery callback ignores both its arguments, so loadData runs whether recovery
        // succeeds or fails.
        if(User.current_profile == null){
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    loadData();
                }
            });
        }
        else{
            loadData();
        }
    }

    private void loadData(){
        Api24htv api = Api24htv.getInstance(this);

        api.getUserCurrentSubscription(new APICallback() {

            @Override
            public void callback(Object result, Object error) {
                try {
                    // The shared list is replaced, not appended to, so each resume reflects only
                    // the latest response. If parsing throws partway, the list keeps the entries
                    // added so far.
                    User.subscriptions = new ArrayList<Subscription>();

                    JSONArray res = new JSONArray(result.toString());
                    for(int i = 0; i < res.length(); i++)
                        User.subscriptions.add(new Subscription(res.getJSONObject(i)));

                    // An empty array leaves the screen open. Any subscription closes it with
                    // result code 2.
                    if(User.subscriptions.size() > 0){
                        setResult(2);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            // A failed subscription request is ignored, and the screen stays as it is.
            @Override
            public void callback(Object response, Object error) {
            }
        });

        api.getUserNetwork(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONObject res = new JSONObject(result.toString());
                    // A non-null provider entry takes precedence; otherwise the default entry's
                    // support phone is used. For example,
                    // {"provider":null,"default":{"support":{"phone":"X"}}} gives X.
                    if(res.has("provider") && !res.isNull("provider")) {
                        phone = res.getJSONObject("provider").getJSONObject("support").getString("phone");
                    }else{
                        phone = res.getJSONObject("default").getJSONObject("support").getString("phone");
                    }
                    abonent_service.setText("Абонентская служба:\n" + phone);
                    // static_url is stored globally only when it is present and non-null.
                    // Otherwise the previous Garbage value stays.
                    if(res.has("static_url") && !res.isNull("static_url") )
                        Garbage.static_url = res.getString("static_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    abonent_service.setText("Абонентская служба:\n" + phone);
                }
            }
        }, new APICallback() {

            @Override
            public void callback(Object result, Object error) {
                abonent_service.setText("Абонентская служба:\n" + phone);
            }
        });

        // Filled at once from User.login, without waiting for either request.
        account_text.setText("На вашем лицевом счёте " + User.login+"\n" +
                "недостаточно средств");

    }

    @OnClick(R.id.logout)
    public void logoutUser(){
        Api24htv api = Api24htv.getInstance(this);

        // The visible progress bar also works as an in-flight flag. A tap while a removal request
        // is pending does nothing.
        if(progressBar.getVisibility() != View.VISIBLE) {

            progressBar.setVisibility(View.VISIBLE);
            api.removeUserDevice(new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    if (this != null) {
                        progressBar.setVisibility(View.GONE);
                        User.access_token = "";
                        User.isAuthorized = false;
                        User.is_parent = false;
                        User.parent_control_pin = "0000";
                        // request_adult becomes true only when app_name is empty.
                        User.request_adult = Application24htv.app_name.equals("");
                        User.request_profile = false;
                        User.save(NoMoneyActivity.this);
                        // With no loaded profile, the id reset is skipped, but saveProfile still
                        // runs.
                        if (User.current_profile != null)
                            User.current_profile.id = "";
                        User.saveProfile(NoMoneyActivity.this);
                        // Result code 1 marks a logout, distinct from the 2 set when subscriptions
                        // exist.
                        setResult(1);
                        finish();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    // A failed removal still logs out locally with the same steps as the success
                    // path, so both outcomes close the screen.
                    progressBar.setVisibility(View.GONE);
                    User.access_token = "";
                    User.isAuthorized = false;
                    User.is_parent = false;
                    User.parent_control_pin = "0000";
                    User.request_adult = Application24htv.app_name.equals("");
                    User.request_profile = false;
                    User.save(NoMoneyActivity.this);
                    if (User.current_profile != null)
                        User.current_profile.id = "";
                    User.saveProfile(NoMoneyActivity.this);
                    setResult(1);
                    finish();
                }
            });
        }
    }

}
