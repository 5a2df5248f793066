/*
 * Shows a genre's videos in a grid, loading pages of 20 from the Api24htv service and appending
 * more as the user scrolls to the end. onResume clears the shared videos list, requests the first
 * page at offset 0 and builds the adapter over that same list. The scroll listener then calls
 * uploadMore, which uses the current list size as the next offset. Both success callbacks parse a
 * JSON array into Video objects and refresh the grid, and a tapped item opens VODActivity with its
 * id. setFilter must be called before onResume, since both requests read filter.id.
 */
package ru.ag.a24htv.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.VideoListViewAdapter;
import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

public class VODSFilmsListFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private VideoFilter filter;
    private VideoListViewAdapter adapter;
    /**
     * Set by uploadMore's error callback so that the scroll listener retries at the same end
     * position; it is cleared before each retry.
     */
    private volatile boolean pageFailed;
    /**
     * Backing list shared with the adapter; it is created in onCreateView, so onResume depends on
     * the view having been created first.
     */
    ArrayList<Video> videos;

    @InjectView(R.id.videosList)
    ExpandableHeightGridView videosList;

    /**
     * Replaces the genre used by later requests; it only refreshes an existing adapter and fetches
     * no new data.
     */
    public void setFilter(VideoFilter filter) {
        this.filter = filter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vodsfilms_list, container, false);
        ButterKnife.inject(this, view);
        videos = new ArrayList<Video>();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing here makes every resume start again from offset 0 instead of appending a second
        // copy of the first page.
        videos.clear();
        Api24htv api = Api24htv.getInstance(getContext());
        // Genre id, an empty string, page size 20 and offset 0; the second callback receives
        // failures and ignores them.
        api.getVideosByGenre(filter.id, "", 20, 0, new APICallback(){
            @Override
            public void callback(Object res, Object error) {
                try {
                    // Skips the update once the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        JSONArray arr = new JSONArray(res.toString());
                        for(int i=0; i<arr.length(); i++) {
                            videos.add(new Video(arr.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        videosList.invalidate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback(){@Override
        public void callback(Object res, Object error) { }});

        // The adapter is given the same videos list that the callbacks fill, so
        // notifyDataSetChanged there shows the appended items.
        adapter = new VideoListViewAdapter(getContext(), R.layout.genre_video_item, videos, true);
        int orientation = getResources().getConfiguration().orientation;
        // Three columns in portrait and five in any other orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            videosList.setNumColumns(3);
        } else {
            videosList.setNumColumns(5);
        }
        videosList.setAdapter(adapter);
        videosList.setExpanded(false);
        videosList.setOnItemClickListener(new VideoClickListener());
        videosList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int preLast;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list becomes visible
                final int lastItem = firstVisibleItem + visibleItemCount;
                // True when the last row is visible: first 15 plus 6 visible equals 21 total.
                if(lastItem == totalItemCount) {
                    // preLast records the end already requested, so repeated scroll events at that
                    // end send no duplicate request; a failed page lifts this so the next event
                    // retries.
                    if(preLast != lastItem || pageFailed) {
                        pageFailed = false;
                        preLast = lastItem;
                        uploadMore();
                    }
                }
            }
        });

    }

    public void uploadMore() {
        Api24htv api = Api24htv.getInstance(getContext());
        // The offset is videos.size(), so after two pages of 20 the next request starts at 40.
        api.getVideosByGenre(filter.id, "", 20, videos.size(),
                new APICallback() {
            @Override
            public void callback(Object res, Object error) {
                try {
                    if (getActivity() != null) {
                        JSONArray arr = new JSONArray(res.toString());
                        for(int i=0; i<arr.length(); i++) {
                            videos.add(new Video(arr.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        videosList.invalidate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object res, Object error) { pageFailed = true; }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class VideoClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes directly into videos, the list the adapter displays.
            Video v = videos.get(i);
            Intent intent = new Intent(getContext(), VODActivity.class);
            intent.putExtra("video_id", v.id);
            startActivityForResult(intent, 0);
        }
    }
}
