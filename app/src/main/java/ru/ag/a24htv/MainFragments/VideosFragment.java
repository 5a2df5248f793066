package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.GenreAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

/**
 * A video filter with genres: one row per genre, each a label and a horizontal list of its
 * videos. Opened from the drawer no filter is passed, so the filter is the drawer's current video
 * section.
 */
public class VideosFragment extends Fragment {
    ListView showsList;
    VideoFilter filter;
    GenreAdapter adapter;

    private OnFragmentInteractionListener mListener;

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        showsList = (ListView) view.findViewById(R.id.videosList);
        if (filter == null) {
            filter = currentVideoFilter((MainActivity) getActivity());
        }
        adapter = new GenreAdapter(getActivity(), R.layout.video_genre_item, filter.filters, filter.template);
        showsList.setAdapter(adapter);
        return view;
    }

    /**
     * The drawer lists two fixed entries, then the program filters, then the video filters.
     */
    static VideoFilter currentVideoFilter(MainActivity activity) {
        return Garbage.videoFilters.get(activity.current_position - 2 - Garbage.filters.size());
    }

    public void setFilter(VideoFilter fil) {
        filter = fil;
    }

    /**
     * Redraws the rows; a row reloads its videos when it has none or favourites changed.
     */
    public void invalidateList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            showsList.invalidateViews();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
