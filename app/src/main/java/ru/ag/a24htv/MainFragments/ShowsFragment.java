/*
 * Shows the programs of one ProgramFilter in a three-column grid, loaded from the server in pages
 * of 20. onResume loads the first page when the list is empty, and the scroll listener calls
 * uploadMore at the end of the grid with the current list size as the offset. search and result
 * code 111 restart the list with a new first page. setFilter must be called before onResume,
 * because every request reads filter.id. All requests append to the same programs list that the
 * adapter wraps, and preLast, pageFailed and searchText are shared between the scroll listener,
 * uploadMore and search.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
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
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.DataAdapters.ProgramListViewAdapter;
import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.WithSearch;

public class ShowsFragment extends Fragment implements WithSearch {
    /**
     * Filled by ButterKnife.inject in onCreateView.
     */
    @InjectView(R.id.showsList) ExpandableHeightGridView showsList;
    /**
     * Created in onCreateView and shared with the adapter. Its size is both the offset for the
     * next page and the index range used by the click listener.
     */
    ArrayList<Program> programs;
    ProgramListViewAdapter adapter;
    /**
     * Must be set through setFilter before onResume, because its id is sent with every program
     * request.
     */
    ProgramFilter filter;
    // The end position at which a page was last requested, so repeated onScroll calls at
    // the same end fire only one request. Example: with 20 items shown, reaching the end
    // asks once. The next request comes only when the total is 40 and the end is reached
    // again, or after a failed page.
    private int preLast;
    /**
     * Set by the failure callback of a page request, which may run on another thread, so the next
     * onScroll at the same end tries the page again.
     */
    private volatile boolean pageFailed;
    // The text of the current search, used when further pages are requested.
    private String searchText = "";

    private OnFragmentInteractionListener mListener;

    public ShowsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shows, container, false);
        ButterKnife.inject(this, view);
        programs = new ArrayList<>();
        adapter = new ProgramListViewAdapter(getActivity(),R.layout.program_list_item, programs);
        // The grid shows the programs list through the adapter, and a tap opens the program for
        // result. Reaching the end of the grid requests more.
        showsList.setAdapter(adapter);
        showsList.setNumColumns(3);
        showsList.setExpanded(false);
        showsList.setOnItemClickListener(new ProgramClickListener());
        showsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}
            @Override
            public void onScroll(AbsListView lw, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {

                // lastItem is one past the last visible position. For example, with 15 as the
                // first visible item and 5 visible items out of 20, lastItem is 20, which equals
                // the total, so the end has been reached.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // Load the next page once the end of the list is reached
                if(lastItem == totalItemCount)
                {
                    // preLast is updated before the request, so scroll events while it is in
                    // flight do not repeat it. With an empty grid, the total is 0, visible is 0
                    // and preLast starts at 0, so no page is requested before the first one
                    // arrives.
                    if(preLast!=lastItem || pageFailed)
                    {
                        pageFailed = false;
                        preLast = lastItem;
                        uploadMore();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers the first page, so coming back to the fragment keeps the
        // pages already loaded.
        if(programs.size() <= 0)
        {
            Api24htv api = Api24htv.getInstance(getActivity());
            // Passes 20 and 0 where uploadMore passes 20 and the current list size. The text is
            // empty, so the first page is not filtered by any search.
            api.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    try {
                        if(getActivity() != null)
                        {
                            JSONArray res = new JSONArray(response.toString());
                            for(int i = 0;i<res.length();i++)
                            {
                                programs.add(new Program(res.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            showsList.invalidate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object o, Object o2) {

                }
            });
        }
    }
    /**
     * Requests the page after the loaded items, using the current search text. For example, with
     * 40 programs loaded the offset is 40. The response is appended, and a failure sets pageFailed
     * so the same end can ask again.
     */
    public void uploadMore()
    {
        Api24htv api = Api24htv.getInstance(getActivity());
        api.getProgramsByFilter(filter.id, searchText, 20, programs.size(), new APICallback() {
            @Override
            public void callback(Object response, Object out) {
                try {
                    if(getActivity() != null)
                    {
                        JSONArray res = new JSONArray(response.toString());
                        for(int i =0; i< res.length();i++)
                        {
                            programs.add(new Program(res.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        showsList.invalidate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object o, Object o2) {
                // The only place that sets pageFailed. The onScroll check then sends the next
                // request even though preLast already equals the end.
                pageFailed = true;
            }
        });
    }

    private class ProgramClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The grid position indexes programs directly, because the adapter wraps this same
            // list.
            Program program = programs.get(i);
            Intent intent = new Intent(getActivity(),ProgramActivity.class);
            intent.putExtra("program_id", program.id);
            // Started for result so that onActivityResult can receive code 111 from the program
            // screen.
            startActivityForResult(intent,0);
        }
    }
    /**
     * Must run before onResume, which dereferences filter.
     */
    public void setFilter(ProgramFilter fil)
    {
        filter = fil;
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
    public void search(String text) {
        // Clears the rows at once and resets preLast so end detection starts over. It also stores
        // the text, so later pages from uploadMore use the same search.
        programs.clear();
        preLast = 0;
        searchText = text;
        // Notifies the adapter before the request, so the grid is empty while the new results are
        // loading.
        adapter.notifyDataSetChanged();
        Api24htv api = Api24htv.getInstance(getActivity());
        api.getProgramsByFilter(filter.id, text, 20, 0, new APICallback() {
            @Override
            public void callback(Object response, Object out) {
                try {
                    if(getActivity() != null)
                    {
                        JSONArray res = new JSONArray(response.toString());
                        for(int i = 0;i<res.length();i++)
                        {
                            programs.add(new Program(res.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        showsList.invalidate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object o, Object o2) {

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 from the opened program screen triggers a request for the first 20
        // programs, which replace the list.
        if(resultCode == 111)
        {
            final Api24htv api = Api24htv.getInstance(getActivity());
            api.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object response, Object out) {
                    try {
                        if(getActivity() != null)
                        {
                            JSONArray res = new JSONArray(response.toString());
                            // Clearing happens only once the response arrives, so the old rows
                            // stay visible until then. searchText is reset to empty to match the
                            // unfiltered request, and preLast is reset so paging starts again from
                            // the new end.
                            programs.clear();
                            preLast = 0;
                            searchText = "";
                            for(int i = 0;i<res.length();i++)
                            {
                                programs.add(new Program(res.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            showsList.invalidate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object o, Object o2) {

                }
            });
        }
    }
}
