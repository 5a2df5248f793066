/*
 * Binds the four views of a recommended-channel row to
 * RecommendedChannelsListViewAdapter.ViewHolder, and each lookup is required. reset sets every
 * field back to null.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.ag.a24htv.R;

public class RecommendedChannelsListViewAdapter$ViewHolder$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final RecommendedChannelsListViewAdapter.ViewHolder target, Object source) {
        View view;
        // Ids and field names differ: image fills cover, name fills title, channelContainer fills
        // container and cont fills cont. Each view is cast to its field's type.
        view = finder.findRequiredView(source, R.id.image, "field 'cover'");
        target.cover = (ImageView) view;
        view = finder.findRequiredView(source, R.id.name, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.channelContainer,
                "field 'container'");
        target.container = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.cont, "field 'cont'");
        target.cont = (RelativeLayout) view;
    }


    public static void reset(RecommendedChannelsListViewAdapter.ViewHolder target) {
        target.cover = null;
        target.title = null;
        target.container = null;
        target.cont = null;
    }
}
