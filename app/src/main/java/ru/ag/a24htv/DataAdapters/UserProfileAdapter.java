/*
 * Shows UserProfile entries as tiles. An entry with an empty id is a "create profile" tile; every
 * other entry shows its name and icon. Tapping a real profile either asks the host for a parental
 * dialog or makes it User.current_profile, saves it and requests it through Api24htv. What follows
 * the request depends on whether the host's class name contains "menuprofile": that host finishes
 * with result 111, any other starts MainActivity. A long press deletes via the API after
 * confirmation, and tapping the create tile switches the host from its profile list to its preset
 * list. The Context must be an Activity implementing HasBuyDialog and, for the create tile, a
 * MenuProfileActivity or ProfileActivity.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MenuProfileActivity;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

public class UserProfileAdapter extends ArrayAdapter<UserProfile> {

    /**
     * One flag is shared by all rows. It is used only on the non-menu path to skip new requests
     * while one is pending, and either callback clears it.
     */
    private boolean profile_clicked = false;

    public UserProfileAdapter(Context context, int resource, ArrayList<UserProfile> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserProfile profile = getItem(position);
        ViewHolder holder;

        // A recycled row reuses the holder stored in its tag, so the inflate and inject work
        // happens once per view.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Visibility is set in both branches because recycled views may have shown the other kind
        // of entry.
        if(profile.id.equals("")){
            holder.name.setText(getContext().getResources().getString(R.string.create_profile));
            holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.add));
            convertView.findViewById(R.id.removeProfileText).setVisibility(View.VISIBLE);
        } else {
            holder.name.setText(profile.profile.name);
            Glide.with(getContext()).load(profile.profile.icon_url).asBitmap().into( holder.image);
            convertView.findViewById(R.id.removeProfileText).setVisibility(View.GONE);
        }
        holder.name.setTypeface(Garbage.fontSemibold);

        if(!profile.id.equals("")) {
            convertView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("PROFILES", profile.id);
                    final Api24htv api = Api24htv.getInstance(getContext());
                    // Picks the host by a case-insensitive class-name check. For example,
                    // "ru.ag.a24htv.MenuProfileActivity" matches, while ProfileActivity does not,
                    // because its name lacks the "menu" prefix.
                    if(getContext().getClass().getName().toLowerCase().contains("menuprofile")) {

                        // Adult or private profiles go to the host's parental dialog only while
                        // User.request_adult is set; in that case the current profile is not
                        // changed here.
                        if((profile.profile.role.equals("adult") || profile.profile.role.equals("private")) && User.request_adult) {
                            ((HasBuyDialog) getContext()).showParentalDialog(profile);
                        } else {
                            // The profile is stored and saved before the request, so it stays
                            // current even when the request ends in the second callback, which
                            // does nothing here. The first callback sets result 111 and closes the
                            // host.
                            User.current_profile = profile;
                            User.saveProfile(getContext());
                            api.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object data, Object e) {
                                    ((Activity) getContext()).setResult(111);
                                    ((Activity) getContext()).finish();
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object data, Object e) {

                                }
                            });
                        }
                    } else {

                        if((profile.profile.role.equals("adult") || profile.profile.role.equals("private")) && User.request_adult) {
                            ((HasBuyDialog) getContext()).showParentalDialog(profile);
                        } else {

                            // These two steps run before the pending check, so taps made while a
                            // request is pending still change and save the current profile but
                            // send no new request.
                            User.current_profile = profile;
                            User.saveProfile(getContext());
                            if (!profile_clicked) {
                                Log.e("PROFILES", "REQUEST");
                                api.getUserProfile(profile.id, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object e) {
                                        // Clears the guard before opening MainActivity so a later
                                        // tap on this list can request again.
                                        profile_clicked = false;
                                        Intent intent = new Intent(getContext(), MainActivity.class);
                                        ((Activity) getContext()).startActivityForResult(intent, 0);
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object e) {
                                        profile_clicked = false;
                                    }
                                });
                                // Set after the call is issued. Taps are then ignored until a
                                // callback resets the flag.
                                profile_clicked = true;
                            }
                        }
                    }
                }
            });
            // The confirmation dialog is not cancelable, so only its two buttons close it.
            convertView.findViewById(R.id.clickable).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The message is the remove_profile string, a space, the profile name and "?".
                    builder.setMessage(getContext().getResources().getString(R.string.remove_profile) + " " + profile.profile.name + "?").setCancelable(false).setNegativeButton(getContext().getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setPositiveButton(getContext().getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int id) {
                                    Api24htv api = Api24htv.getInstance(getContext());
                                    // The first callback recreates the host Activity to rebuild
                                    // the list and then closes the dialog; the second only closes
                                    // the dialog.
                                    api.deleteUserProfile(profile.id, new APICallback() {
                                        @Override
                                        public void callback(Object data, Object e) {
                                            ((Activity) getContext()).recreate();
                                            dialogInterface.cancel();
                                        }
                                    }, new APICallback() {
                                        @Override
                                        public void callback(Object data, Object e) {
                                            dialogInterface.cancel();
                                        }
                                    });
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        } else {
            convertView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("PROFILES", "NEW PROFILE");
                    Point size = new Point();
                    // Uses the same name check as above, then casts. Any host other than these two
                    // activities throws a ClassCastException here.
                    if(getContext().getClass().getName().toLowerCase().contains("menuprofile")){
                        MenuProfileActivity activity = (MenuProfileActivity) getContext();
                        activity.isScrolled = true;
                        activity.getWindowManager().getDefaultDisplay().getSize(size);
                        final float scale = getContext().getResources().getDisplayMetrics().density;
                        int displayHeight = (int) (size.y - 70 * scale);
                        // Marks the host as scrolled and swaps the visible container from the
                        // profile list to the preset list.
                        activity.profileListContainer.setVisibility(View.GONE);
                        activity.profileListPresetContainer.setVisibility(View.VISIBLE);
                    } else {
                        ProfileActivity activity = (ProfileActivity) getContext();
                        activity.isScrolled = true;
                        activity.getWindowManager().getDefaultDisplay().getSize(size);
                        final float scale = getContext().getResources().getDisplayMetrics().density;
                        int displayHeight = (int) (size.y - 70 * scale);
                        activity.profileListContainer.setVisibility(View.GONE);
                        activity.profileListPresetContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Binds the name and image ids from profile_item, which must contain both.
     */
    static class ViewHolder {
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.image)
        SelectableRoundedImageView image;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
