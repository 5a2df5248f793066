/*
 * Builds a pager with one page per sub-filter of the video section currently selected in the
 * drawer, taking that section from VideosFragment.currentVideoFilter. A sub-filter id stored
 * through setDefaultSubfilter before the view is created makes onCreateView open the pager at the
 * page with that id.
 */
package ru.ag.a24htv.MainFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.VODFiltersPagerAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.R;

/**
 * A video section whose template is "subfilter": one page per sub-filter, opened at the default
 * sub-filter when one is given.
 */
public class VODSubfilterFragment extends Fragment {
    ViewPager viewPager;
    /**
     * -1 stands for no default, so unless a sub-filter has id -1 nothing matches and the pager
     * stays on its first page.
     */
    private int defaultSubfilter = -1;

    public VODSubfilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_subfilter, container, false);
        VideoFilter filter = VideosFragment.currentVideoFilter((MainActivity) getActivity());
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new VODFiltersPagerAdapter(getChildFragmentManager(), filter.filters));
        // Every sub-filter is checked, so with duplicate ids the last match wins. Passing false
        // jumps to the page without the slide animation.
        for (int i = 0; i < filter.filters.size(); i++) {
            if (filter.filters.get(i).id == defaultSubfilter) {
                viewPager.setCurrentItem(i, false);
            }
        }
        return view;
    }

    public void setDefaultSubfilter(int subfilterId) {
        defaultSubfilter = subfilterId;
    }
}
