package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.DataAdapters.ProgramFilterAdapter;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

/**
 * A program filter that has sub-filters: one row per sub-filter, each a label and a horizontal
 * list of its programs. setFilter must be called before the view is created.
 */
public class MovieFragment extends Fragment {
    ListView filtersList;
    ProgramFilter filter;
    ProgramFilterAdapter adapter;

    private OnFragmentInteractionListener mListener;

    public MovieFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie, container, false);
        filtersList = (ListView) view.findViewById(R.id.filtersList);
        adapter = new ProgramFilterAdapter(getActivity(), R.layout.program_filter_item, filter.filters);
        filtersList.setAdapter(adapter);
        return view;
    }

    public void setFilter(ProgramFilter fil) {
        filter = fil;
    }

    /**
     * Redraws the rows; a row reloads its programs when it has none or favourites changed.
     */
    public void invalidateList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            filtersList.invalidateViews();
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
