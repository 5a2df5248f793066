/*
 * Shows the user's channel categories in a list and keeps them in shared static state, so they
 * survive view recreation. onCreateView binds an adapter to the static Garbage.chanCats list.
 * onResume makes sure User.channels is loaded, builds the favorites from it, and then calls
 * loadCategorises. loadCategorises either fetches categories or only syncs a favorites
 * pseudo-category with id -2 at the front of the list. Result code 111 from a started activity
 * clears everything and runs the full load again. The host must be a MainActivity, whose progress
 * view is shown and hidden around each request, and it must also implement
 * OnFragmentInteractionListener.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelsListAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class LivesFragment extends Fragment {
    /**
     * Filled by ButterKnife.inject in onCreateView, so it is null before the view exists.
     */
    @InjectView(R.id.channelsList)  ListView liveChannelsList;
    ChannelsListAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private TextView title;
    /**
     * The list's scroll state, captured in onPause and applied again once categories are reloaded,
     * so the user lands on the same rows.
     */
    private Parcelable state;

    public LivesFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Needs onCreateView to have run, since both the list and the adapter are created there.
        state = liveChannelsList.onSaveInstanceState();
        adapter.saveStates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Api24htv api = Api24htv.getInstance(getActivity());
        // Channels are requested only when the shared User.channels is null or empty. Otherwise
        // the cached list is used directly and only the favorites and categories are refreshed.
        if(User.channels == null || User.channels.size() == 0)
        {
            ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
            // Stays false while the request runs and becomes true only after every element has
            // been parsed. A JSON error or the failure callback leaves it false.
            User.channelsLoades = false;
            api.getUserChanels(new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    try {
                        // The response is turned into text, parsed as a JSON array, and each
                        // element becomes one Channel. The new list is assigned before the loop,
                        // so an error midway leaves the channels parsed so far in User.channels.
                        JSONArray res = new JSONArray(response.toString());
                        User.channels = new ArrayList<Channel>();
                        for(int i=0;i<res.length();i++)
                        {
                            User.channels.add(new Channel(res.getJSONObject(i)));
                        }
                        User.channelsLoades = true;
                        // The activity may be gone by the time the response arrives. The channel
                        // data is still stored, but the progress view, favorites and category load
                        // are skipped.
                        if(getActivity() != null)
                        {
                            ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                            User.formFavChannels();
                            loadCategorises();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(getActivity() != null)
                            ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object o, Object o2) {
                    if(getActivity() != null)
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            // Favorites are formed before loadCategorises, because that method reads
            // User.favoriteChannels to decide on the -2 entry.
            User.formFavChannels();
            loadCategorises();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lives, container, false);
        ButterKnife.inject(this, view);
        Log.e("WHAT", "onCreateView");
        // The static list is created only once and then reused by later instances. The adapter
        // wraps this same list object, so additions, removals and clears made elsewhere appear
        // after notifyDataSetChanged.
        if(Garbage.chanCats == null)
            Garbage.chanCats = new ArrayList<ChannelCategory>();
        adapter = new ChannelsListAdapter(getActivity(),R.layout.channel_categories_list_item, Garbage.chanCats);
        liveChannelsList.setAdapter(adapter);
        liveChannelsList.setDividerHeight(5);
        return view;

    }

    /**
     * Expects Garbage.chanCats to be non-null (set up in onCreateView or onActivityResult) and
     * User.favoriteChannels to be formed. An empty list means fetch from the server, and a
     * non-empty list only has its favorites entry updated.
     */
    private void loadCategorises()
    {
        final Api24htv api = Api24htv.getInstance(getActivity());
        ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
        if(Garbage.chanCats.size() == 0) {
            api.getChanelsCategories(new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    try {
                        if(getActivity() != null)
                        {
                            JSONArray res = new JSONArray(response.toString());
                            Garbage.chanCats.clear();
                            // The favorites pseudo-category is marked by id -2 and added only when
                            // the user has favorites. It shares the User.favoriteChannels list
                            // rather than a copy of its contents.
                            if(User.favoriteChannels.size() > 0) {
                                ChannelCategory fav = new ChannelCategory();
                                fav.id = -2;
                                fav.name = getResources().getString(R.string.favorites);
                                fav.channels = User.favoriteChannels;
                                Garbage.chanCats.add(fav);
                            }
                            for(int i=0;i < res.length(); i++)
                            {
                                // Server categories follow in response order. For example, with 3
                                // favorites and 5 categories in the response, the list holds 6
                                // entries with favorites at index 0.
                                Garbage.chanCats.add(new ChannelCategory(res.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            liveChannelsList.invalidate();
                            if(getActivity() != null)
                                ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                            // Applied only after the rows exist, so the saved position has data to
                            // land on.
                            if(state != null)
                                liveChannelsList.onRestoreInstanceState(state);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            },new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    // A failed category request logs the response text and hides the progress
                    // view, leaving the list as it was.
                    String data = response.toString();
                    Log.e("ERR RESPONSE", data);
                    if(getActivity() != null)
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
        else {
            // On the cached path, index 0 is safe because the list is non-empty. If entry 0 has id
            // -2, it gets the current favorites, or is removed once there are none. For example,
            // after the last favorite is dropped, 6 entries shrink to 5.
            if(Garbage.chanCats.get(0).id == -2)
            {
                if(User.favoriteChannels.size() > 0)
                    Garbage.chanCats.get(0).channels = User.favoriteChannels;
                else
                    Garbage.chanCats.remove(0);
            }
            else
            {
                // When there was no favorites entry but favorites now exist, one is inserted at
                // index 0 so it always comes first.
                if(User.favoriteChannels.size() > 0) {
                    ChannelCategory fav = new ChannelCategory();
                    fav.id = -2;
                    fav.name = getResources().getString(R.string.favorites);
                    fav.channels = User.favoriteChannels;
                    Garbage.chanCats.add(0, fav);
                }
            }
            adapter.notifyDataSetChanged();
            if(getActivity() != null)
                ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
            if(state != null)
                liveChannelsList.onRestoreInstanceState(state);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached from it.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 forces a full reload. Clearing Garbage.chanCats makes loadCategorises
        // take the fetch path again after the channels have been refetched.
        if(resultCode == 111)
        {
            final Api24htv api = Api24htv.getInstance(getActivity());
            ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
            User.channelsLoades = false;
            if(Garbage.chanCats == null)
                Garbage.chanCats = new ArrayList<ChannelCategory>();
            else
                Garbage.chanCats.clear();
            api.getUserChanels(new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    try {
                        JSONArray res = new JSONArray(response.toString());
                        User.channels = new ArrayList<Channel>();
                        for(int i=0;i<res.length();i++)
                        {
                            User.channels.add(new Channel(res.getJSONObject(i)));
                        }
                        User.channelsLoades = true;
                        if(getActivity() != null)
                        {
                            ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                            User.formFavChannels();
                            // Runs only after the new channels are stored, so the favorites and
                            // the favorites category are built from the fresh data.
                            loadCategorises();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(getActivity() != null)
                            ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object o, Object o2) {
                    if(getActivity() != null)
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
    }
}
