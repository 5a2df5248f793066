/*
 * Fetches the main filters from the server and shows them as rows of a ListView through
 * MainFilterAdapter. onResume loads them when the list is empty, and result code 111 from a
 * started activity forces a reload with the list hidden meanwhile. checkFlagsAndRefresh lets
 * outside code redraw the rows when either recommendation reload flag in Garbage is set. The host
 * must be a MainActivity, whose progress view is shown during loads, and it must also implement
 * OnFragmentInteractionListener.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.DataAdapters.MainFilterAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class RecomendationsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Created afresh in each onCreateView, so a recreated view fetches its filters again. The same
     * list object is handed to every new adapter.
     */
    private ArrayList<GlobalFilter> globalFilters;
    @InjectView(R.id.scrollView)
    ListView listView;
    public RecomendationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recomendations_fragment, container, false);
        ButterKnife.inject(this, view);
        globalFilters = new ArrayList<GlobalFilter>();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        float density  = getActivity().getResources().getDisplayMetrics().density;
        final Api24htv api = Api24htv.getInstance(getActivity());

        // Makes sure a list exists before its size decides whether to fetch.
        if(globalFilters == null)
            globalFilters = new ArrayList<GlobalFilter>();

        // Fetches only when there are no filters. A non-empty list means the view is already
        // filled, so only the progress view is hidden.
        if(globalFilters.size() == 0) {
            if(((MainActivity)getActivity()).progress.getVisibility() == View.GONE)
                ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
            api.getMainFilters(new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    if(getActivity() != null)
                    {
                        try {
                            // Cleared before the entries are added, so a repeated response
                            // replaces the rows instead of duplicating them.
                            globalFilters.clear();
                            JSONArray res = new JSONArray(response.toString());
                            for(int i = 0; i < res.length() ; i++)
                            {
                                globalFilters.add(new GlobalFilter(res.getJSONObject(i)));
                            }
                            // A new adapter is bound on each successful response. It wraps the
                            // filled list, and checkFlagsAndRefresh later reaches it through
                            // listView.getAdapter.
                            MainFilterAdapter adapter = new MainFilterAdapter(getContext(), R.layout.global_filter_item, globalFilters);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // On a JSON error the entries parsed so far stay in the list, and the
                            // progress view is still hidden below.
                            e.printStackTrace();
                        }
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object o, Object o2) {
                    // A failed request only hides the progress view. The list stays empty, so the
                    // next onResume tries again.
                    if(getActivity() != null)
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 empties the filters and refetches them. The list is made INVISIBLE
        // rather than GONE, so it keeps its place in the layout while it waits.
        if(resultCode == 111)
        {
            final Api24htv api = Api24htv.getInstance(getActivity());
            globalFilters.clear();
            if(((MainActivity)getActivity()).progress.getVisibility() == View.GONE)
                ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            api.getMainFilters(new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    if(getActivity() != null)
                    {
                        try {
                            JSONArray res = new JSONArray(response.toString());
                            // Cleared again right before filling, because an onResume request may
                            // have added entries since the earlier clear.
                            globalFilters.clear();
                            for (int i = 0; i < res.length(); i++) {
                                globalFilters.add(new GlobalFilter(res.getJSONObject(i)));
                            }
                            MainFilterAdapter adapter = new MainFilterAdapter(getContext(), R.layout.global_filter_item, globalFilters);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // The list is shown again even after a parse error, so it is never
                            // left hidden.
                            listView.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object o, Object o2) {
                    // A failed reload makes the list visible again, showing the rows it already
                    // had.
                    listView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Only redraws existing rows through notifyDataSetChanged, and leaves both Garbage flags as
     * they are for whoever reads them.
     */
    public void checkFlagsAndRefresh()
    {
        // A feed that has no adapter yet loads its rows fresh anyway.
        if((Garbage.reload_channel_rec || Garbage.reload_video_rec) && listView != null && listView.getAdapter() != null)
            ((MainFilterAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
