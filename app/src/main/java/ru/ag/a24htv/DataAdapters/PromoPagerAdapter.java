/*
 * Pages are the banner list's own view objects. instantiateItem adds the view at its position to
 * the container and returns that same view as the page key, and destroyItem removes it again. The
 * list must hold ready views before the pager asks for pages.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

/**
 * Pages of the looping promo pager: each page is one ready banner view.
 */
public class PromoPagerAdapter extends PagerAdapter {
    private final ArrayList<SelectableRoundedImageView> banners;
    private final Context context;

    public PromoPagerAdapter(ArrayList<SelectableRoundedImageView> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View banner = banners.get(position);
        // A view that still has a parent cannot be added again, so a page's destroyItem must run
        // before that position is instantiated anew.
        container.addView(banner);
        return banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
