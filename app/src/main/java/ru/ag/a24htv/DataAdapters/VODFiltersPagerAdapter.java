/*
 * Builds one pager page per VideoFilter, titled by the filter's name. Each page is a new fragment
 * given that filter.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.MainFragments.VODSFilmsListFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;

public class VODFiltersPagerAdapter extends FragmentPagerAdapter {

    ArrayList<VideoFilter> filters;

    public VODFiltersPagerAdapter(FragmentManager fm, ArrayList<VideoFilter> filters) {
        super(fm);
        this.filters = filters;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // A filter with a non-empty nested list, e.g. two sub-filters, gets a VideosFragment; a
        // null or empty one gets a film list.
        if(filters.get(position).filters != null && filters.get(position).filters.size() > 0){
            fragment = new VideosFragment();
            ((VideosFragment)fragment).setFilter(filters.get(position));
        } else {
            fragment = new VODSFilmsListFragment();
            ((VODSFilmsListFragment)fragment).setFilter(filters.get(position));
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return filters.get(position).name;
    }
}
