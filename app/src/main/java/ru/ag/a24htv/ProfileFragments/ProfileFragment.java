/*
 * Shows the user's account screen: profile name and avatar, tariff, packet count, user id, IP,
 * provider and app version. From it the user can change tariff or packet, open profile settings,
 * parental control or the agreement, or unlink the account. onCreateView injects views, looks up
 * the list overlay in the hosting activity and wires the click handlers. onResume then fires
 * asynchronous API requests whose callbacks write into these views and into static User and
 * Garbage state. loadSubs runs the packet and subscription requests side by side; two flags let
 * whichever callback finishes last hide the progress view and open the list named by res_id. The
 * host must be a MainActivity containing spinnerContainer, spinnerPackets, parentPinLayout and a
 * progress view.
 */
package ru.ag.a24htv.ProfileFragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.PacketSpinnerAdapter;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MenuProfileActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ParentControlActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.UserAgreementActivity;

public class ProfileFragment extends Fragment {
    @InjectView(R.id.tariffLayout)
    RelativeLayout tariffLayout;
    @InjectView(R.id.packetLayout)
    RelativeLayout packetLayout;
    @InjectView(R.id.userLayout)
    RelativeLayout userLayout;
    @InjectView(R.id.profileLayout)
    RelativeLayout profileLayout;
    @InjectView(R.id.profileName)
    TextView profileName;
    @InjectView(R.id.profileImg)
    SelectableRoundedImageView profileImg;
    @InjectView(R.id.conditionsLayout)
    RelativeLayout conditionsLayout;
    @InjectView(R.id.current_tarif)
    TextView current_tariff;
    @InjectView(R.id.current_packet)
    TextView current_packet;
    @InjectView(R.id.current_user_id)
    TextView current_user_id;
    @InjectView(R.id.user_ip)
    TextView user_ip;
    @InjectView(R.id.user_provider)
    TextView user_provider;
    @InjectView(R.id.parentalButton)
    RelativeLayout parentalButton;

    @InjectView(R.id.version)
    TextView version;

    /**
     * Both belong to the hosting activity's layout, not to this fragment's view, and are looked up
     * in onCreateView.
     */
    LinearLayout spinnerContainer;
    ListView spinnerPackets;
    /**
     * Wraps the packets list, so every change to that list needs a notifyDataSetChanged call
     * before the ListView shows it.
     */
    PacketSpinnerAdapter adapter;

    /**
     * packets is what the overlay list currently shows, a filtered subset; allpackets keeps the
     * full server list that showTariffs filters from.
     */
    ArrayList<Packet> packets;
    ArrayList<Packet> allpackets;

    private OnFragmentInteractionListener mListener;

    /**
     * Completion flags for the two parallel requests in loadSubs; the pending action and hiding of
     * progress run only once both are true.
     */
    private boolean packetsLoaded = false;
    private boolean subscriptionLoaded = false;

    /**
     * Pending list to open once a reload completes: 5 opens tariffs, 6 opens packets, any other
     * value opens nothing. It is reset to 0 after each completed load.
     */
    public int res_id = 0;

    public ProfileFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        final Api24htv api = Api24htv.getInstance(getActivity());

        Log.e("PROFILE", "ONRESUME");

        // Each callback checks getActivity() first, so a response that arrives after the fragment
        // is detached does not touch its views.
        api.getUserSelf(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                try {
                    if (getActivity() != null) {
                        JSONObject res = new JSONObject(data.toString());

                        // These keys are read in order, so a missing key throws partway and leaves
                        // only the earlier User fields updated.
                        User.id = res.getInt("id");
                        User.phone = res.getString("phone");
                        User.login = res.getString("username");
                        User.parent_control_pin = res.getString("parental_code");

                        Log.e("AFTER", String.valueOf(getActivity()));
                        User.save(getContext());

                        // A provider that is absent or JSON null both get the fallback text.
                        if (res.has("provider") && !res.isNull("provider")) {

                            user_provider.setText(res.getJSONObject("provider").getString("name"));
                        } else {
                            user_provider.setText("Неизвестен");
                        }

                        // The phone can come back as the text "null" as well as empty, so both
                        // count as no phone and the login is shown instead.
                        if (User.phone != null && !User.phone.equals("null") && !User.phone.equals(""))
                            current_user_id.setText(User.phone);
                        else
                            current_user_id.setText(User.login);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
            }
        });

        api.getUserNetwork(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                if (getActivity() != null)
                    try {
                        JSONObject res = new JSONObject(data.toString());

                        // Cached here so the conditions click can open the agreement without
                        // another request.
                        Garbage.agreementUrl = res.getString("agreement");

                        user_ip.setText("IP " + res.getString("remote"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {

            }
        });

        // The lists are created in onCreateView, which runs before onResume. After a fresh view
        // they are empty and a load follows; on a later resume with data already loaded, nothing
        // is refetched.
        if (packets.size() == 0 || allpackets.size() == 0)
            loadSubs();

    }
    
    /**
     * Reloads the packet catalogue and the user's subscriptions in parallel, shows the progress
     * view meanwhile, then runs the action stored in res_id.
     */
    private void loadSubs() {
        final Api24htv api = Api24htv.getInstance(getActivity());

        // Both flags are cleared first, so completion waits for the two new responses rather than
        // earlier ones.
        packetsLoaded = false;
        subscriptionLoaded = false;

        ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);

        api.getPackets(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                Log.e("SUCCESS", data.toString());
                try {
                    packets.clear();
                    // The adapter is told right away that the shown list is empty, before parsing
                    // starts.
                    adapter.notifyDataSetChanged();
                    allpackets.clear();

                    JSONArray res = new JSONArray(data.toString());

                    for (int i = 0; i < res.length(); i++) {
                        packets.add(new Packet(res.getJSONObject(i)));
                        // Each list gets its own Packet built from the same JSON element.
                        allpackets.add(new Packet(res.getJSONObject(i)));
                    }

                    adapter.notifyDataSetChanged();

                    packetsLoaded = true;

                    // Completion happens here only when subscriptions are already in. For example,
                    // if the subscription callback ran first, this packet callback opens the list
                    // and hides progress.
                    if (getActivity() != null)
                        if (packetsLoaded && subscriptionLoaded) {
                            if(res_id == 5)
                                showTariffs();
                            else if(res_id == 6)
                                showPackets();

                            // Cleared so a later reload does not reopen the same list.
                            res_id = 0;
                            ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                        }



                } catch (JSONException e) {
                    // On a parse failure progress is hidden but packetsLoaded stays false, so
                    // neither callback runs the pending action.
                    e.printStackTrace();
                    ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            }
        }, new APICallback(){
            // Hides progress without setting any flag, so the pending action in res_id is not run.
            @Override
            public void callback(Object data, Object obj) {
                ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
            }
        });

        api.getUserCurrentSubscription(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                try {
                    // Rebuilt from scratch on each load, so entries from an earlier load never
                    // remain.
                    User.subscriptions = new ArrayList<Subscription>();

                    JSONArray res = new JSONArray(data.toString());

                    for (int i = 0; i < res.length(); i++) {
                        User.subscriptions.add(new Subscription(res.getJSONObject(i)));
                    }

                    // Set before the activity check, so the flag holds even if the fragment has
                    // been detached.
                    subscriptionLoaded = true;

                    if (getActivity() != null) {

                        // With a tariff, a third request fetches that tariff's packet to count the
                        // packets it makes available. That nested callback then performs the
                        // completion check.
                        if (User.getFirstTariff() != null) {
                            final Api24htv api = Api24htv.getInstance(getContext());
                            api.getPacket(User.getFirstTariff().id, new APICallback() {
                                @Override
                                public void callback(Object data, Object obj) {
                                    try {
                                        JSONObject res = new JSONObject(data.toString());
                                        Packet tmp = new Packet(res);

                                        if (tmp == null) {
                                            current_packet.setText("0 из 0");
                                        } else {
                                            if (User.getFirstPacket() == null) {
                                                current_packet.setText("0 из " + String.valueOf(Garbage.packetsOnly(tmp.availables).size()));
                                            } else {
                                                // Text is subscribed packets "из" available packets.
                                                // For example, 2 subscriptions and 7 packet entries
                                                // in the tariff's availables show "2 из 7". With no
                                                // packet subscription the first number is 0.
                                                current_packet.setText(String.valueOf(User.packets().size()) + " из " + String.valueOf(Garbage.packetsOnly(tmp.availables).size()));
                                            }
                                        }


                                        // Repeated here because this nested request can finish
                                        // after getPackets, and only the last finisher sees both
                                        // flags true.
                                        if (getActivity() != null && packetsLoaded && subscriptionLoaded) {
                                            if(res_id == 5)
                                                showTariffs();
                                            else if(res_id == 6)
                                                showPackets();

                                            res_id = 0;
                                            ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Parse failure still completes the load, so the pending
                                        // list opens and progress is hidden.
                                        if (getActivity() != null && packetsLoaded && subscriptionLoaded) {
                                            if(res_id == 5)
                                                showTariffs();
                                            else if(res_id == 6)
                                                showPackets();

                                            res_id = 0;
                                            ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object data, Object obj) {
                                    // A failed tariff lookup still completes the load in the same
                                    // way.
                                    if (getActivity() != null && packetsLoaded && subscriptionLoaded){
                                        if(res_id == 5)
                                            showTariffs();
                                        else if(res_id == 6)
                                            showPackets();

                                        res_id = 0;
                                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // Without a tariff the count is zero and no extra request is needed,
                            // so completion can happen at once.
                            current_packet.setText("0 из 0");

                            if (packetsLoaded && subscriptionLoaded){
                                if(res_id == 5)
                                    showTariffs();
                                else if(res_id == 6)
                                    showPackets();

                                res_id = 0;
                                ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                            }

                        }

                        // Shows "-" when the user has no tariff, otherwise the first tariff's
                        // name.
                        if(User.getFirstTariff() == null)
                            current_tariff.setText("-");
                        else
                            current_tariff.setText(User.getFirstTariff().name);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still counts the subscription side as done, so the load can
                    // complete here or in the packet callback. User.subscriptions may then be only
                    // partly filled.
                    subscriptionLoaded = true;
                    if (getActivity() != null && packetsLoaded) {
                        if(res_id == 5)
                            showTariffs();
                        else if(res_id == 6)
                            showPackets();

                        res_id = 0;
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }
        }, new APICallback() {
            // Hides progress but leaves subscriptionLoaded false, so no later callback runs the
            // pending action.
            @Override
            public void callback(Object data, Object obj) {
                ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Must run before any injected field is used below.
        ButterKnife.inject(this, view);

        Log.e("PROFILE", "ONCREATEVIEW");

        // Looked up on the activity, so they are null unless the host layout contains these ids.
        // spinnerPackets is used unconditionally further down.
        spinnerContainer = (LinearLayout) getActivity().findViewById(R.id.spinnerContainer);
        spinnerPackets = (ListView) getActivity().findViewById(R.id.spinnerPackets);

        ((TextView) view.findViewById(R.id.textView)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView2)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView4)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView13)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView9)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView11)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView12)).setTypeface(Garbage.fontRegular);
        ((TextView) view.findViewById(R.id.textView15)).setTypeface(Garbage.fontRegular);

        current_tariff.setTypeface(Garbage.fontRegular);
        current_packet.setTypeface(Garbage.fontRegular);
        current_user_id.setTypeface(Garbage.fontRegular);
        profileName.setTypeface(Garbage.fontRegular);

        // Avatar and name come from the static current profile; onActivityResult repeats these two
        // steps when the profile changes.
        Glide.with(getActivity())
                .load(User.current_profile.profile.icon_url)
                .asBitmap()
                .into(profileImg);

        profileName.setText(User.current_profile.profile.name);

        try {
            // The version name is read from this app's own package, so the not-found branch only
            // logs.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText("Версия " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tariffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending adult request or a child profile sends the user through the activity's
                // parental dialog. The code passed tells it which path follows: 1 tariffs, 2
                // packets, 3 the parental button.
                if(User.request_adult || User.current_profile.profile.role.equals("child"))
                    ((MainActivity)getActivity()).showParentalDialog(1);
                else
                    showTariffs();
            }
        });

        packetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(User.request_adult || User.current_profile.profile.role.equals("child"))
                    ((MainActivity)getActivity()).showParentalDialog(2);
                else {
                    // Packets can only be added on top of a tariff; without one, a dialog with
                    // just a cancel button is shown.
                    if (User.getFirstTariff() != null)
                        showPackets();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Для подключения дополнительного пакета необходимо выбрать базовый Тариф").setCancelable(false).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, so its result goes to the activity rather than to
                // this fragment's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), MenuProfileActivity.class), 0);
            }
        });

        // Unlinking asks for confirmation first and calls logout only on the positive button.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Выход").setMessage("Вы уверены, что хотите отвязать учетную запись?").setCancelable(false).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        conditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the agreement URL has not been cached yet, network info is fetched first and
                // the agreement opens from that callback. If that request fails, nothing opens.
                if (Garbage.agreementUrl.equals("")) {
                    final Api24htv api = Api24htv.getInstance(getActivity());

                    api.getUserNetwork(new APICallback() {
                        @Override
                        public void callback(Object data, Object obj) {
                            try {
                                Garbage.agreementUrl = new JSONObject(data.toString()).getString("agreement");
                                getActivity().startActivity(new Intent(getActivity(), UserAgreementActivity.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object data, Object obj) {
                        }
                    });
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserAgreementActivity.class));
                }
            }
        });

        spinnerPackets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Packet packet = adapter.getItem(position);

                Intent intent = new Intent(getActivity(), PacketActivity.class);
                intent.putExtra("packet_id", packet.id);

                // Started from the fragment with request code 3, so the result arrives in this
                // fragment's onActivityResult, which reads it as the packet flow.
                startActivityForResult(intent, 3);
            }
        });

        packets = new ArrayList<Packet>();
        allpackets = new ArrayList<Packet>();
        // Lists and adapter are created at the end, and the adapter holds packets itself. Any code
        // that replaces the packets reference would detach it from the adapter.
        adapter = new PacketSpinnerAdapter(getActivity(), R.layout.packet_item, packets);
        spinnerPackets.setAdapter(adapter);

        return view;
    }

    /**
     * Replaces the shown list with the tariff entries of allpackets, then shows the overlay above
     * other views with its header set.
     */
    public void showTariffs() {
        packets.clear();
        packets.addAll(Garbage.tariffsOnly(allpackets));
        adapter.notifyDataSetChanged();

        spinnerContainer.setVisibility(View.VISIBLE);
        spinnerContainer.bringToFront();

        ((TextView) spinnerContainer.findViewById(R.id.textView)).setText("Изменение тарифа");
    }

    /**
     * Empties the shown list and, only when the user has a tariff, fetches that tariff to list the
     * packets it makes available. Without a tariff the call does nothing visible.
     */
    public void showPackets() {
        packets.clear();
        adapter.notifyDataSetChanged();

        final Api24htv api = Api24htv.getInstance(getContext());

        if (User.getFirstTariff() != null) {
            ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);

            api.getPacket(User.getFirstTariff().id, new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                    try {
                        JSONObject res = new JSONObject(data.toString());

                        Packet tmp = new Packet(res);

                        if (tmp != null) {
                            ((MainActivity) getActivity()).progress.setVisibility(View.GONE);

                            // The list is filled only after the response, so the overlay stays
                            // hidden until data is ready.
                            packets.addAll(Garbage.packetsOnly(tmp.availables));
                            adapter.notifyDataSetChanged();

                            spinnerContainer.setVisibility(View.VISIBLE);
                            spinnerContainer.bringToFront();

                            ((TextView) spinnerContainer.findViewById(R.id.textView)).setText("Подключение пакета");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object obj) {
                    ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * res3 starts true, so "&= false" makes it false and "&= true" keeps it true. The result is
     * true only when both the list overlay and the parent PIN layout were visible, and each
     * visible one is hidden either way. For example, list visible and PIN hidden: the list is
     * hidden and false is returned.
     */
    public boolean backPressed() {
        boolean res1 = true;
        boolean res3 = true;

        if(spinnerContainer.getVisibility() == View.GONE) {
            res1 = false;
        } else {
            spinnerContainer.setVisibility(View.GONE);
            res1 = true;
        }

        if(getActivity().findViewById(R.id.parentPinLayout).getVisibility() == View.GONE) {
            res3 &= false;
        } else {
            getActivity().findViewById(R.id.parentPinLayout).setVisibility(View.GONE);
            res3 &= true;
        }

        return res1 & res3;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }

    /**
     * Asks the server to remove this device. Success and failure reset local auth state the same
     * way, save it, and finish the activity with RESULT_FIRST_USER.
     */
    public void logout() {
        final Api24htv api = Api24htv.getInstance(getActivity());
        api.removeUserDevice(new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                if (getActivity() == null)
                    return;
                User.access_token = "";
                User.isAuthorized = false;
                User.is_parent = false;
                // The parental PIN goes back to "0000" along with the cleared token and flags.
                User.parent_control_pin = "0000";
                User.request_adult = Application24htv.app_name.equals("") ? true : false;
                User.request_profile = false;

                // User state is saved before the profile id is cleared and the profile is saved
                // separately.
                User.save(getActivity());

                User.current_profile.id = "";
                User.saveProfile(getActivity());

                // The calling activity receives RESULT_FIRST_USER as the sign that the account was
                // unlinked.
                getActivity().setResult(Activity.RESULT_FIRST_USER);
                getActivity().finish();
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object obj) {
                // Unlike the success path, a detached fragment here simply skips the reset rather
                // than returning early.
                if(getActivity() != null) {
                    User.access_token = "";
                    User.isAuthorized = false;
                    User.is_parent = false;
                    User.parent_control_pin = "0000";
                    User.request_adult = Application24htv.app_name.equals("") ? true : false;
                    User.request_profile = false;

                    User.save(getActivity());

                    User.current_profile.id = "";
                    User.saveProfile(getActivity());

                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Wired up by the injector's click listener. The host is cast to HasBuyDialog here, while the
     * other parental checks cast it to MainActivity.
     */
    @OnClick(R.id.parentalButton)
    public void showParental() {
        if(User.request_adult || User.current_profile.profile.role.equals("child"))
            ((HasBuyDialog)getActivity()).showParentalDialog(3);
        else
            startActivity(new Intent(getActivity(), ParentControlActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("FRAGMENT", "ONACTIVITYRESULT REQUEST=" + String.valueOf(requestCode) + "; RESULT=" + String.valueOf(resultCode));

        // Code 3 is the PacketActivity flow. A result code above 10 means reload and then open a
        // list. For example, 16 sets res_id to 6, and loadSubs ends by calling showPackets. A code
        // of 10 or less is only stored in res_id for a later load to use.
        if(requestCode == 3) {
            res_id = resultCode;

            if(resultCode > 10) {
                res_id = resultCode - 10;
                loadSubs();
            }
        }

        // Result 111 refreshes the avatar and name from the current profile, whatever the request
        // code.
        if(resultCode == 111) {

            Glide.with(getActivity())
                    .load(User.current_profile.profile.icon_url)
                    .asBitmap()
                    .into(profileImg);

            profileName.setText(User.current_profile.profile.name);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
