/*
 * Binds each GlobalFilter in a vertical list to one reusable row, chosen by filter.type. The row
 * shows either a horizontal RecyclerView of items or a looping promo ViewPager. getView reuses the
 * ViewHolder kept in the row's tag and records the filter on it. It then sets padding, visibility,
 * dp heights scaled by density, and an item adapter. Recommended-channel and history rows fill the
 * filter's own list through Api24htv callbacks, keep the resulting adapter in a shared field, and
 * reuse it on later binds while the list is non-empty. Promo rows build PromoBanner image views
 * whose clicks route to activities, drawer items, or dialogs.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.ChannelActivity;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.GridLayoutManager;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.PhoneChannelActivity;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;
import ru.ag.a24htv.VODActivity;

//Адаптер для списка
public class MainFilterAdapter extends ArrayAdapter<GlobalFilter> {
    /**
     * There is one of these per adapter, not one per row. The recommended-channel callback assigns
     * it after a response. Any later bind of a channel filter whose list is already filled
     * attaches this same instance instead of building a new one.
     */
    public ChannelAdapter recommendedChannelAdapter;
    /**
     * Assigned by the callback of the history "archive" template. It is reused by later binds of
     * that template while the filter's program list is non-empty.
     */
    public ProgramAdapter historyArchiveAdapter;
	/**
	 * Assigned by the callback of the history "archive_video" template. It is reused by later
	 * binds of that template while the filter's video list is non-empty.
	 */
	public GenreVideoAdapter historyVideoAdapter;

    /**
     * resourceId is handed to ArrayAdapter, but getView inflates R.layout.global_filter_item on
     * its own whenever it needs a new row.
     */
    public MainFilterAdapter(Context context, int resourceId, ArrayList<GlobalFilter> items) {
        super(context, resourceId, items);
    }

    //Вид одной строки
    static class ViewHolder {
        @InjectView(R.id.title)
        TextView name;

        @InjectView(R.id.container)
        LinearLayout container;

        @InjectView(R.id.slideshowPromo)
        FrameLayout sliderPromo;

        @InjectView(R.id.viewpagerTop)
        ViewPager loopingViewPager;

        /**
         * Written on every bind. The asynchronous callbacks compare it with the filter they loaded
         * for, so a recycled row that now shows a different filter is not overwritten by a late
         * response.
         */
        GlobalFilter filter;

        /**
         * ButterKnife fills the annotated fields from the view's ids. If the layout lacks any of
         * the four ids, this constructor fails.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a context nothing can be inflated, measured or styled, so no row is returned.
        if (this.getContext() == null) {
            return null;
        }

        // Pixels per dp. Every fixed size below is written in dp and multiplied by this value. For
        // example, 182 dp at density 3.0 gives 546 px, and 138 dp at density 2.0 gives 276 px.
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // The filter at this position in the backing list. It is final because the request
        // callbacks below capture it and fill its lists.
        final GlobalFilter filter = getItem(position);

        ViewHolder holder;
        // A recycled row already carries in its tag the holder made when it was first inflated.
        // View lookup and injection therefore run once per row view, not once per bind.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            // Inflated with attachToRoot false so the list view attaches the row itself, while the
            // parent still supplies the layout params.
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.global_filter_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Must be set before any request below is started, because those callbacks read it when
        // their response arrives.
        holder.filter = filter;

        //Заполняем разными данными, в зависимости от фильтра
        final RecyclerView recyclerItemsList = (RecyclerView) holder.container.findViewById(R.id.itemsList);
        // Each bind makes a fresh horizontal linear manager for the row's itemsList RecyclerView,
        // and the channel branch replaces it with a grid manager. Every branch sets visibility,
        // padding and height on each bind because a recycled row still holds whatever the previous
        // filter left there.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        // Each case is a string match on filter.type. A type that matches no case leaves the
        // recycled row as its last bind set it.
        switch (filter.type) {
            case ("video"):
                // Only the final row gets bottom padding equal to
                // Application24htv.getNavbarHeight. Every other row resets it to 0. This matters
                // when a view that was last used at the bottom is recycled for a row higher up.
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                // With a null or empty video list, both the title and the list are hidden. An
                // empty filter then takes no height beyond its container padding.
                if (filter.videos_list != null && filter.videos_list.size() > 0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    recyclerItemsList.setLayoutManager(layoutManager);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(filter.name);

                    // A new adapter is built on every bind from the list stored on the filter, so
                    // nothing is fetched for this type.
                    GenreVideoAdapter videoAdapter = new GenreVideoAdapter(this.getContext(), filter.videos_list, "_v");
                    recyclerItemsList.setAdapter(videoAdapter);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams params = recyclerItemsList.getLayoutParams();
                    // Fixed height of 182 dp. List padding is reset to 0 because a recycled view
                    // may still carry the 6 dp top and bottom padding set by the videocollection
                    // branch.
                    params.height = (int)(182 * density);
                    recyclerItemsList.setPadding(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(params);
                }
                else {
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }

                break;
            case ("program"):
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                // The list is made visible before the emptiness check, and the else branch below
                // hides it again when there are no programs.
                recyclerItemsList.setVisibility(View.VISIBLE);
                recyclerItemsList.setLayoutManager(layoutManager);

                if (filter.programs_list != null && filter.programs_list.size() > 0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(filter.name);

                    ProgramAdapter programAdapter = new ProgramAdapter(this.getContext(), filter.programs_list, false);
                    recyclerItemsList.setAdapter(programAdapter);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams params = recyclerItemsList.getLayoutParams();
                    // Program rows are 186 dp high where R.bool.isTablet is true and 125 dp
                    // otherwise. The history "archive" branch uses the same two heights, so both
                    // kinds of program row line up.
                    if (this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                        params.height = (int) (186 * density);
                    }
                    else {
                        params.height = (int) (125 * density);
                    }

                    recyclerItemsList.setPadding(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(params);
                }
                else {
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }

                break;
            case ("videocollection"):
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                recyclerItemsList.setLayoutManager(layoutManager);

                if (filter.collections_list != null && filter.collections_list.size() > 0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(filter.name);

                    CollectionAdapter collectionAdapter = new CollectionAdapter(this.getContext(), filter.collections_list);
                    recyclerItemsList.setAdapter(collectionAdapter);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams params = recyclerItemsList.getLayoutParams();
                    // Collections get the tallest row, 252 dp, plus 6 dp of list padding at top
                    // and bottom. At density 2.0 that is 504 px with 12 px above and below. The
                    // other list branches reset this padding to 0.
                    params.height = (int)(252 * density);

                    recyclerItemsList.setPadding(0, (int)(6 * density), 0, (int)(6 * density));
                    recyclerItemsList.setLayoutParams(params);
                }
                else {
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }
                break;
            case ("channel"):
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);
                // The list stays hidden until an adapter is attached, either at once from the
                // cached field or when the recommendation response arrives.
                recyclerItemsList.setVisibility(View.GONE);

                // Replaces the linear manager created above for this branch only.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL);
                recyclerItemsList.setLayoutManager(gridLayoutManager);

                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(filter.name);

                Api24htv api = Api24htv.getInstance(getContext());
                // The list lives on the filter, not the row, so it survives recycling. The first
                // bind creates it empty. If Garbage.reload_channel_rec is set, an existing list is
                // cleared and the flag reset. Only the first channel row bound after the flag is
                // raised therefore reloads.
                if (filter.channels_list == null) {
                    filter.channels_list = new ArrayList<>();
                }
                else if (Garbage.reload_channel_rec) {
                    filter.channels_list.clear();
                    Garbage.reload_channel_rec = false;
                }

                // The cast to LinearLayout.LayoutParams requires itemsList to sit directly inside
                // a LinearLayout. The row is fixed at 138 dp and its margins are cleared.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerItemsList.getLayoutParams();
                params.height = (int)(138 * density);
                params.setMargins(0, 0, 0, 0);
                recyclerItemsList.setLayoutParams(params);

                // A list that is empty triggers a new request on every bind until a response fills
                // it. This covers a list that is new, just cleared, or left empty by an earlier
                // empty response.
                if (filter.channels_list.size() == 0) {
                    api.getUserChannelsRecommended(new APICallback() {
                        @Override
                        public void callback(Object data, Object additional) {
                            try {
                                // The response text is parsed as a JSON array, and each element
                                // becomes one Channel. The list is cleared first so that two
                                // responses for the same filter do not double its contents.
                                final JSONArray res = new JSONArray(data.toString());
                                filter.channels_list.clear();
                                for (int i = 0; i < res.length(); i++) {
                                    Channel chn = new Channel(res.getJSONObject(i));
                                    filter.channels_list.add(chn);
                                }

                                // Stored in the shared field before the holder check. Even if this
                                // row has moved on to another filter, the next bind of this filter
                                // then finds a ready adapter.
                                recommendedChannelAdapter = new ChannelAdapter(getContext(), filter.channels_list, true);

                                // The row may show another filter by now.
                                if (holder.filter != filter) return;
                                recyclerItemsList.setVisibility(View.VISIBLE);
                                recyclerItemsList.setAdapter(recommendedChannelAdapter);
                                recyclerItemsList.invalidate();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object data, Object additional) {
                        }
                    });
                }
                else {
                    // The list was filled earlier, so the adapter kept in
                    // recommendedChannelAdapter is attached instead of building a new one.
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    recyclerItemsList.setAdapter(recommendedChannelAdapter);
                    recyclerItemsList.invalidate();
                }

                break;
            case ("cast-and-crew"):
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);
                // The title and the list are shown with the horizontal manager, but this branch
                // attaches no adapter and sets no height.
                recyclerItemsList.setVisibility(View.VISIBLE);
                recyclerItemsList.setLayoutManager(layoutManager);
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(filter.name);

                break;
            case ("history"):
                // Two history templates are handled here: "archive" for programs and
                // "archive_video" for videos. Any other template configures nothing in this row.
                if (filter.template.equals("archive")) {
                    if (position == getCount() - 1) {
                        holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                    } else {
                        holder.container.setPadding(0, 0, 0, 0);
                    }

                    holder.sliderPromo.setVisibility(View.GONE);
                    // The title and the list start hidden. They appear only once programs exist,
                    // either now from the filter's list or later from the response.
                    holder.name.setVisibility(View.GONE);
                    recyclerItemsList.setVisibility(View.GONE);
                    recyclerItemsList.setLayoutManager(layoutManager);

                    Api24htv api2 = Api24htv.getInstance(getContext());

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) recyclerItemsList.getLayoutParams();

                    if (this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                        params2.height = (int) (186 * density);
                    } else {
                        params2.height = (int) (125 * density);
                    }

                    params2.setMargins(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(params2);

                    final ViewHolder itemHolder = holder;

                    // Same reload rule as the channel branch. It is driven by the same
                    // Garbage.reload_channel_rec flag, which is reset by whichever row consumes it
                    // first.
                    if (filter.programs_list == null) {
                        filter.programs_list = new ArrayList<>();
                    } else if (Garbage.reload_channel_rec) {
                        filter.programs_list.clear();
                        Garbage.reload_channel_rec = false;
                    }

                    if (filter.programs_list.size() == 0) {
                        api2.getUserProgramsRecommended(new APICallback() {
                            @Override
                            public void callback(Object data, Object additional) {
                                try {
                                    final JSONArray res = new JSONArray(data.toString());
                                    filter.programs_list.clear();
                                    for (int i = 0; i < res.length(); i++) {
                                        Program pr = new Program(res.getJSONObject(i));
                                        filter.programs_list.add(pr);
                                    }
                                    // Assigned to the shared field before the holder check. A
                                    // later bind then reuses it through the cached path below
                                    // whenever the list is non-empty.
                                    historyArchiveAdapter = new ProgramAdapter(getContext(), filter.programs_list, false);
                                    // The row may show another filter by now.
                                    if (itemHolder.filter != filter) return;

                                    // A non-empty response shows the list under a fixed Russian
                                    // caption. An empty one keeps both the caption and the list
                                    // hidden, and the adapter is still attached.
                                    if (filter.programs_list != null && filter.programs_list.size() > 0) {
                                        itemHolder.name.setText("Продолжить просмотр ТВ");
                                        itemHolder.name.setVisibility(View.VISIBLE);
                                        recyclerItemsList.setVisibility(View.VISIBLE);
                                    } else {
                                        itemHolder.name.setVisibility(View.GONE);
                                        recyclerItemsList.setVisibility(View.GONE);
                                    }

                                    recyclerItemsList.setAdapter(historyArchiveAdapter);
                                    recyclerItemsList.invalidate();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object additional) {
                            }
                        });
                    } else {
                        // Cached path: the programs were loaded earlier, so the caption is
                        // restored and the adapter from that response is reattached.
                        holder.name.setText("Продолжить просмотр ТВ");
                        holder.name.setVisibility(View.VISIBLE);
                        recyclerItemsList.setAdapter(historyArchiveAdapter);
                        recyclerItemsList.setVisibility(View.VISIBLE);
                    }
                }
                else if (filter.template.equals("archive_video")) {
	                if (position == getCount() - 1) {
		                holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
	                }
	                else {
		                holder.container.setPadding(0, 0, 0, 0);
	                }
					
	                holder.sliderPromo.setVisibility(View.GONE);
	                holder.name.setVisibility(View.GONE);
	                recyclerItemsList.setVisibility(View.GONE);
	                recyclerItemsList.setLayoutManager(layoutManager);

	                Api24htv api2 = Api24htv.getInstance(getContext());
	
	                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) recyclerItemsList.getLayoutParams();
	                // Video history rows use the same 182 dp height as the plain video branch.
	                params2.height = (int)(182 * density);
	                params2.setMargins(0, 0, 0, 0);
	                recyclerItemsList.setLayoutParams(params2);
					
	                final ViewHolder itemHolder = holder;
	
	                // Works like the program history row, but is driven by its own
	                // Garbage.reload_video_rec flag, which this branch resets after clearing.
	                if (filter.videos_list == null) {
		                filter.videos_list = new ArrayList<>();
	                }
	                else if (Garbage.reload_video_rec) {
		                filter.videos_list.clear();
		                Garbage.reload_video_rec = false;
	                }
					
	                if (filter.videos_list.size() == 0) {
	                    api2.getUserVideosRecommended(new APICallback() {
		                    @Override
		                    public void callback(Object data, Object additional) {
			                    try {
				                    final ArrayList<Video> videos_list = new ArrayList<>();
				                    final JSONArray res = new JSONArray(data.toString());
				                    filter.videos_list.clear();
				                    for (int i = 0; i < res.length(); i++) {
					                    Video vd = new Video(res.getJSONObject(i));
					                    filter.videos_list.add(vd);
				                    }
                                    // Kept in the shared field before the holder check, for the
                                    // same reuse on later binds as in the program history row.
                                    historyVideoAdapter = new GenreVideoAdapter(getContext(), filter.videos_list, "_v");
                                    // The row may show another filter by now.
                                    if (itemHolder.filter != filter) return;

					                // Same rule as the program history row: the caption and list
					                // are shown only when the response held at least one video.
					                if (filter.videos_list != null && filter.videos_list.size() > 0) {
						                itemHolder.name.setText("Продолжить просмотр в кинотеатрах");
                                        itemHolder.name.setVisibility(View.VISIBLE);
						                recyclerItemsList.setVisibility(View.VISIBLE);
					                }
					                else {
						                itemHolder.name.setVisibility(View.GONE);
						                recyclerItemsList.setVisibility(View.GONE);
					                }

                                    recyclerItemsList.setAdapter(historyVideoAdapter);
                                    recyclerItemsList.invalidate();
			                    }
			                    catch (JSONException e) {
				                    e.printStackTrace();
			                    }
		                    }
	                    }, new APICallback() {
		                    @Override
		                    public void callback(Object data, Object additional) {
		                    }
	                    });
                    }
	                else {
		                holder.name.setText("Продолжить просмотр в кинотеатрах");
						
		                holder.name.setVisibility(View.VISIBLE);
                        recyclerItemsList.setAdapter(historyVideoAdapter);
						recyclerItemsList.setVisibility(View.VISIBLE);
	                }
                }
                
                break;
            case ("promo_standart"):
                // Promo rows get 16 dp of top padding. The last row's bottom padding is the
                // navigation bar height, and every other row gets 8 dp.
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, (int)(16 * density), 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, (int)(16 * density), 0, (int)(8 * density));
                }

                // On tablets this template is shown as a horizontal RecyclerView through
                // PromoAdapter at 135 dp instead of the pager. The break inside this block ends
                // the case before the pager code runs.
                if (this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                    holder.sliderPromo.setVisibility(View.GONE);
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    recyclerItemsList.setLayoutManager(layoutManager);
                    // Tells RecyclerView that its own size does not depend on the adapter's
                    // content, so changes to items do not relayout the whole list.
                    recyclerItemsList.setHasFixedSize(true);
                    holder.name.setVisibility(View.GONE);

                    PromoAdapter promoAdapter2 = new PromoAdapter(this.getContext(), filter.promo_list, filter.template);
                    recyclerItemsList.setAdapter(promoAdapter2);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams params2 = recyclerItemsList.getLayoutParams();
                    params2.height = (int)(135 * density);
                    recyclerItemsList.setLayoutParams(params2);

                    break;
                }
                else {
                    // On phones the looping pager in sliderPromo is shown, while the list and
                    // title are hidden.
                    holder.sliderPromo.setVisibility(View.VISIBLE);
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);

                    //Добавляем баннер
                    final ArrayList<SelectableRoundedImageView> collection = new ArrayList<>();

                    Point size = new Point();
                    // The context must be an Activity, or the cast throws ClassCastException.
                    // getRealSize gives the full display size in pixels, and only its width is
                    // used for sizing.
                    Activity activity = (Activity) this.getContext();
                    activity.getWindowManager().getDefaultDisplay().getRealSize(size);
                    float width = size.x;
                    float height = size.y;

                    ViewGroup.LayoutParams params2 = holder.loopingViewPager.getLayoutParams();
                    // The tablet formula, 90% of the width at a 27:100 ratio, is set first and
                    // replaced on phones by 80% of the width at 16:9. On a 1080 px wide phone that
                    // is 1080 * 0.8 * 9 / 16 = 486 px high, with side padding of 1080 * 0.09 = 97
                    // px. These match the banner sizes that PromoBanner computes.
                    params2.height = (int)(width * 0.9 * 27 / 100);

                    if (!this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                        params2.height = (int)(width * 0.8 * 9 / 16);
                        holder.loopingViewPager.setPadding((int)(width * 0.09), 0, (int)(width * 0.09), 0);
                    }
                    else {
                        // Tablet side padding in this template is 8% of the width. promo_wide uses
                        // 4% instead.
                        holder.loopingViewPager.setPadding((int)(width * 0.08), 0, (int)(width * 0.08), 0);
                    }

                    holder.loopingViewPager.setLayoutParams(params2);

                    //Копии последнего и первого баннеров по краям для зацикливания
                    PromoBanner bnew = new PromoBanner(this.getContext(), filter.promo_list.get(filter.promo_list.size() - 1));
                    collection.add(bnew.img);

                    // Pages end up ordered as the last promo, then all promos in order, then the
                    // first promo. With promos A, B and C the pager holds C, A, B, C, A: five
                    // pages, of which pages 1 to 3 are the real ones. promo_list must hold at
                    // least one promo, because get(size - 1) and get(0) throw on an empty list.
                    for (int i = 0; i < filter.promo_list.size(); ++i) {
                        PromoBanner banner = new PromoBanner(this.getContext(), filter.promo_list.get(i));
                        collection.add(banner.img);
                    }

                    PromoBanner banner2 = new PromoBanner(this.getContext(), filter.promo_list.get(0));
                    collection.add(banner2.img);

                    final ViewPager pager2 = holder.loopingViewPager;
                    // Keeps up to 3 pages on each side of the current one alive. The edge copies
                    // and their real twins are then already laid out when the pager jumps between
                    // them.
                    pager2.setOffscreenPageLimit(3);
                    pager2.setPageMargin(0);

                    // A recycled pager still carries the listener added at its previous bind.
                    // Clearing first stops the listeners from piling up, one more with every bind.
                    pager2.clearOnPageChangeListeners();
                    pager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            //С крайних копий незаметно переходим на настоящие страницы
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                // Once scrolling stops, a copy page is swapped for its real twin
                                // without animation. With five pages, count - 2 = 3 is the last
                                // real page. Resting on page 0, the copy of C, jumps to 3; resting
                                // on page 4, the copy of A, jumps to 1.
                                int curr = pager2.getCurrentItem();
                                int lastReal = pager2.getAdapter().getCount() - 2;
                                if (curr == 0) {
                                    pager2.setCurrentItem(lastReal, false);
                                } else if (curr > lastReal) {
                                    pager2.setCurrentItem(1, false);
                                }
                            }
                        }
                    });

                    PromoPagerAdapter promoPagerAdapter2 = new PromoPagerAdapter(collection, this.getContext());
                    pager2.setAdapter(promoPagerAdapter2);
                    // With several promos the pager starts on page 1, the first real banner. With
                    // a single promo it stays on page 0, which is a copy of that same banner.
                    if (filter.promo_list.size() > 1) {
                        pager2.setCurrentItem(1);
                    }
                }
                break;
            case ("promo_wide"):
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, (int)(16 * density), 0, Application24htv.getNavbarHeight(getContext()));
                }
                else {
                    holder.container.setPadding(0, (int)(16 * density), 0, (int)(8 * density));
                }

                // promo_wide always uses the pager, on tablets as well. It repeats the
                // promo_standart phone steps, except that tablet side padding is 4% of the width.
                holder.sliderPromo.setVisibility(View.VISIBLE);
                recyclerItemsList.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);

                //Добавляем баннер
                final ArrayList<SelectableRoundedImageView> collection = new ArrayList<>();

                Point size = new Point();
                Activity activity = (Activity) this.getContext();
                activity.getWindowManager().getDefaultDisplay().getRealSize(size);
                float width = size.x;
                float height = size.y;

                ViewGroup.LayoutParams params2 = holder.loopingViewPager.getLayoutParams();
                params2.height = (int)(width * 0.9 * 27 / 100);

                if (!this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                    params2.height = (int)(width * 0.8 * 9 / 16);
                    holder.loopingViewPager.setPadding((int)(width * 0.09), 0, (int)(width * 0.09), 0);
                }
                else {
                    holder.loopingViewPager.setPadding((int)(width * 0.04), 0, (int)(width * 0.04), 0);
                }

                holder.loopingViewPager.setLayoutParams(params2);

                //Копии последнего и первого баннеров по краям для зацикливания
                PromoBanner bnew = new PromoBanner(this.getContext(), filter.promo_list.get(filter.promo_list.size() - 1));
                collection.add(bnew.img);

                // Same layout of pages, with the last promo first and the first promo last, and
                // the same requirement that promo_list is not empty.
                for (int i = 0; i < filter.promo_list.size(); ++i) {
                    PromoBanner banner = new PromoBanner(this.getContext(), filter.promo_list.get(i));
                    collection.add(banner.img);
                }

                PromoBanner banner2 = new PromoBanner(this.getContext(), filter.promo_list.get(0));
                collection.add(banner2.img);

                final ViewPager pager2 = holder.loopingViewPager;
                pager2.setOffscreenPageLimit(3);
                pager2.setPageMargin(0);

                // Cleared for the same reason as above: the recycled pager still holds the
                // listener from its previous bind.
                pager2.clearOnPageChangeListeners();
                pager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        //С крайних копий незаметно переходим на настоящие страницы
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            int curr = pager2.getCurrentItem();
                            // Same jump rule: page 0 moves to count - 2, and any page past that
                            // moves to page 1.
                            int lastReal = pager2.getAdapter().getCount() - 2;
                            if (curr == 0) {
                                pager2.setCurrentItem(lastReal, false);
                            } else if (curr > lastReal) {
                                pager2.setCurrentItem(1, false);
                            }
                        }
                    }
                });

                PromoPagerAdapter promoPagerAdapter2 = new PromoPagerAdapter(collection, this.getContext());
                pager2.setAdapter(promoPagerAdapter2);
                if (filter.promo_list.size() > 1) {
                    pager2.setCurrentItem(1);
                }

                break;
        }

        // Returns the same view whether it was recycled or newly inflated. Its holder stays in the
        // tag for the next bind.
        return convertView;
    }

    //Вью одного баннера
    static class PromoBanner {
        /**
         * The banner's image view, sized, loaded and clickable once the constructor returns.
         * Callers add it to the pager's page list.
         */
        public SelectableRoundedImageView img;

        /**
         * Builds one banner image sized from the display width, loads its cover through Glide, and
         * attaches a click handler that routes by promo.destination_type. The context must be an
         * Activity, because it is cast both to read the display size and to start activities.
         */
        public PromoBanner(final Context context, final Promo promo) {
            Point size = new Point();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
            float width = size.x;
            float height = size.y;
            float density = context.getResources().getDisplayMetrics().density;

            // Tablet banners are 90% of the display width at a 27:100 ratio, and phone banners are
            // 80% of the width at 16:9. On a 1080 px wide phone that gives 864 by 486 px, the same
            // height the pager row computes.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(width * 0.9), (int)(width * 0.9 * 27 / 100));

            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                //Устанавливаем его размеры
                params = new ViewGroup.LayoutParams((int)(width * 0.8), (int)(width * 0.8 * 9 / 16));
            }

            img = new SelectableRoundedImageView(context);
            img.setCornerRadiiDP(3, 3, 3, 3);
            String cover = promo.cover;
            // Tablets load cover_wide and phones load cover. The load URL then gets the layout
            // size appended as w and h query parameters, so a 1080 px wide phone requests
            // ?w=864&h=486.
            if (context.getResources().getBoolean(R.bool.isTablet) ) {
                cover = promo.cover_wide;
            }

            img.setLayoutParams(params);

            final Promo promoslide = promo;
            //Обработчик клика
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Перекидываем в соответствующее место в приложении
                    final int id = promoslide.destination_id;
                    // The destination checks are separate ifs, not else-ifs. Since
                    // destination_type can equal at most one of the strings, only one branch runs.
                    // Each opened activity receives destination_id under its own extra key and is
                    // started with request code 0.
                    if (promoslide.destination_type.equals("program")) {
                        Intent intent = new Intent(context, ProgramActivity.class);
                        intent.putExtra("program_id", id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }

                    if (promoslide.destination_type.equals("video")) {
                        Intent intent = new Intent(context, VODActivity.class);
                        intent.putExtra("video_id", id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }

                    if (promoslide.destination_type.equals("packet")) {
                        Intent intent = new Intent(context, PacketActivity.class);
                        intent.putExtra("packet_id", id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }

                    //Фильтр
                    if (promoslide.destination_type.equals("filter")) {
                        // Filter destinations are resolved in this order: top-level TV filter, TV
                        // subfilter, top-level video filter, video subfilter. The first lookup
                        // that finds the id wins, and an id found by none does nothing. Drawer
                        // items are the filter's position plus 2, and video filters come after all
                        // Garbage.filters. A video filter at position 1 with 5 TV filters
                        // therefore selects item 8.
                        Log.e("FILTER", String.valueOf(promoslide.destination_id));
                        Garbage.searchFilterPosition(promoslide.destination_id);
                        //Если это телевизионный фильтр первого уровня, то переключаемся на него
                        if (Garbage.searchFilterPosition(promoslide.destination_id) >= 0) {
                            ((MainActivity) context).selectItem(Garbage.searchFilterPosition(promoslide.destination_id) + 2);
                        }
                        //Если это телевизионный субфильтр, то открываем соответствующую активность
                        else if (Garbage.searchSubFilter(promoslide.destination_id) != null) {
                            ProgramFilter filter = Garbage.searchSubFilter(promoslide.destination_id);
                            Intent intent = new Intent(context, SubfilterActivity.class);
                            intent.putExtra("filter_id", filter.id);
                            intent.putExtra("filter_name", filter.name);
                            ((Activity) context).startActivityForResult(intent, 0);
                        }
                        //Если это видео первого уровня, переключаемся на него
                        else if (Garbage.searchVideoFilterPosition(promoslide.destination_id) >= 0) {
                            ((MainActivity) context).selectItem(Garbage.searchVideoFilterPosition(promoslide.destination_id) + 2 + Garbage.filters.size());
                        }
                        //Если это видео второго уровня, переключаемся на фильтр первого уровня или открываем активность жанра
                        else if (Garbage.searchVideoSubfilter(promoslide.destination_id) != null) {
                            VideoFilter filter = Garbage.searchVideoSubfilter(promoslide.destination_id);
                            // Under a "subfilter" first-level template, a video subfilter that has
                            // children switches to its first-level drawer item with that subfilter
                            // selected. Otherwise GenreActivity opens for the subfilter itself.
                            if (Garbage.firstLevelTemplate(promoslide.destination_id).equals("subfilter")) {
                                if (filter.filters.size() > 0) {
                                    // flPos is looked up from id, which holds the same
                                    // destination_id. The drawer index then adds
                                    // Garbage.filters.size() + 2, as for top-level video filters:
                                    // with 5 TV filters and flPos 0, item 7 is selected with the
                                    // subfilter's id.
                                    int flPos = Garbage.firstLevelPosition(id);
                                    ((MainActivity) context).selectItem(Garbage.filters.size() + 2 + flPos, filter.id);
                                }
                                else {
                                    Intent intent = new Intent(context, GenreActivity.class);
                                    intent.putExtra("genre_id", filter.id);
                                    intent.putExtra("genre_name", filter.name);
                                    ((Activity) context).startActivityForResult(intent, 0);
                                }
                            }
                            else {
                                Intent intent = new Intent(context, GenreActivity.class);
                                intent.putExtra("genre_id", filter.id);
                                intent.putExtra("genre_name", filter.name);
                                ((Activity) context).startActivityForResult(intent, 0);
                            }
                        }
                    }

                    //Канал
                    if (promoslide.destination_type.equals("channel")) {
                        // Nothing happens if the id is not a known channel. Nothing happens either
                        // while User.channelsLoades is false, so a click made before the user's
                        // channels are loaded is ignored.
                        final Channel chn = Garbage.getChannelById(id);
                        if (chn != null) {
                            if (!User.channelsLoades) return;

                            //Запрашиваем пакеты канала, без активной подписки предлагаем покупку
                            if (!User.hasChannel(chn.id)) {
                                // Without the channel, the user's packets decide. The packets that
                                // carry the channel are fetched, and a packet counts as active
                                // only if the user has a subscription to it that is not paused.
                                Api24htv api = Api24htv.getInstance(context);
                                api.getChannelPacket(chn.id, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object additional) {
                                        final ArrayList<Packet> packetsList = new ArrayList<>();
                                        try {
                                            JSONArray res = new JSONArray(data.toString());
                                            boolean hasActivePacket = false;
                                            for (int i = 0; i < res.length(); ++i) {
                                                Packet pack = new Packet(res.getJSONObject(i));
                                                packetsList.add(pack);
                                                if (User.hasSubscription(pack.id)) {
                                                    if (!User.getSubscription(pack.id).is_paused) {
                                                        hasActivePacket = true;
                                                    }
                                                }
                                            }

                                            // An active packet opens the channel when the user's
                                            // copy of it is available, and otherwise shows an
                                            // access error. If no packet is active, the host's
                                            // purchase dialog is shown with every fetched packet.
                                            if (hasActivePacket) {
                                                if (User.getChannel(chn.id).isAvailable) {
                                                    Intent intent;
                                                    // Tablets open ChannelActivity and phones open
                                                    // PhoneChannelActivity. Both receive the channel's
                                                    // id, ar and name. On this path timestamp is 0,
                                                    // while the owned-channel path below passes
                                                    // destination_timestamp.
                                                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                                                        intent = new Intent(context, ChannelActivity.class);
                                                    }
                                                    else {
                                                        intent = new Intent(context, PhoneChannelActivity.class);
                                                    }
                                                    intent.putExtra("channel_id", chn.id);
                                                    intent.putExtra("channel_ar", chn.ar);
                                                    intent.putExtra("timestamp", 0);
                                                    intent.putExtra("channel_name", chn.name);
                                                    ((Activity) context).startActivityForResult(intent, 0);
                                                }
                                                else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    // If the user's channel lists any access errors, the
                                                    // first one is shown. Otherwise the generic
                                                    // channel_not_accessible string is used. The dialog
                                                    // cannot be cancelled by back or outside taps, and
                                                    // its OK button only closes it.
                                                    if (User.getChannel(chn.id).access_errors.size() > 0) {
                                                        builder.setTitle(context.getString(R.string.error))
                                                                .setMessage(User.getChannel(chn.id).access_errors.get(0))
                                                                .setCancelable(false)
                                                                .setPositiveButton("ОК",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                    else {
                                                        builder.setTitle(context.getResources().getString(R.string.error))
                                                                .setMessage(context.getResources().getString(R.string.channel_not_accessible))
                                                                .setCancelable(false)
                                                                .setPositiveButton("ОК",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                }
                                            }
                                            else {
                                                // The context must implement HasBuyDialog. It
                                                // receives the full list of fetched packets and the
                                                // channel name.
                                                HasBuyDialog activity = (HasBuyDialog) context;
                                                activity.showDialog(packetsList, chn.name);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object additional) {
                                    }
                                });
                            }
                            else {
                                // The user already has the channel, so it opens at
                                // promoslide.destination_timestamp when available. Otherwise the
                                // same two error dialogs as above are shown.
                                if (User.getChannel(chn.id).isAvailable) {
                                    Intent intent;
                                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                                        intent = new Intent(context, ChannelActivity.class);
                                    }
                                    else {
                                        intent = new Intent(context, PhoneChannelActivity.class);
                                    }
                                    intent.putExtra("channel_id", chn.id);
                                    intent.putExtra("channel_ar", chn.ar);
                                    intent.putExtra("timestamp", promoslide.destination_timestamp);
                                    intent.putExtra("channel_name", chn.name);
                                    ((Activity) context).startActivityForResult(intent, 0);
                                }
                                else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    if (User.getChannel(chn.id).access_errors.size() > 0) {
                                        builder.setTitle(context.getString(R.string.error))
                                                .setMessage(User.getChannel(chn.id).access_errors.get(0))
                                                .setCancelable(false)
                                                .setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    else {
                                        builder.setTitle(context.getString(R.string.error))
                                                .setMessage(context.getResources().getString(R.string.channel_not_accessible))
                                                .setCancelable(false)
                                                .setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            }
                        }
                    }

                    //Картинка
                    if (promoslide.destination_type.equals("image")) {
                        Log.e("PROMO", "CLICK IMAGE");
                        ((Activity) context).findViewById(R.id.dialogImage).setVisibility(View.VISIBLE);

                        // Image promos place the scroll area below the image view and then show
                        // the host's promo dialog. Calling showPromoDialog requires the context to
                        // be a MainActivity.
                        RelativeLayout.LayoutParams paramsDialogScroll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsDialogScroll.addRule(RelativeLayout.BELOW, R.id.dialogImage);
                        paramsDialogScroll.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ((Activity)context).findViewById(R.id.dialogScroll).setLayoutParams(paramsDialogScroll);

                        if (context.getResources().getBoolean(R.bool.isTablet)) {
                            // Tablets load destination_src at w=2000 and h=3555, hide the scroll
                            // area, and center the image above the close button. Phones fill in
                            // the description, clear the header, and load destination_src_mobile
                            // at 1280 by 720.
                            Glide.with(context)
                                    .load(promoslide.destination_src + "?w=2000&h=" + String.valueOf(3555))
                                    .asBitmap()
                                    .into((ImageView) ((Activity) context).findViewById(R.id.dialogImage));

                            ((Activity)context).findViewById(R.id.dialogScroll).setVisibility(View.GONE);
                            RelativeLayout.LayoutParams paramsDialogImage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsDialogImage.addRule(RelativeLayout.CENTER_IN_PARENT);
                            paramsDialogImage.addRule(RelativeLayout.ABOVE, R.id.modalClose);
                            ((Activity)context).findViewById(R.id.dialogImage).setLayoutParams(paramsDialogImage);
                        }
                        else {
                            ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setText(promoslide.description);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setText("");

                            Glide.with(context)
                                    .load(promoslide.destination_src_mobile + "?w=1280&h=720")
                                    .asBitmap()
                                    .into((ImageView) ((Activity) context).findViewById(R.id.dialogImage));
                        }

                        ((MainActivity) context).showPromoDialog();

                    }

                    //Текст
                    if (promoslide.destination_type.equals("text")) {
                        // Text promos pin the close button to the bottom centre, with 24 dp above
                        // and 45 dp below. They put the scroll area at the top, hide the image,
                        // and fill the header with the title and the text with the description
                        // before showing the promo dialog.
                        RelativeLayout.LayoutParams paramsDialogClose = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        paramsDialogClose.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        paramsDialogClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        paramsDialogClose.setMargins(0, (int)(24 * density), 0, (int)(45 * density));
                        ((Activity) context).findViewById(R.id.modalClose).setLayoutParams(paramsDialogClose);

                        ((Activity) context).findViewById(R.id.dialogScroll).setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams paramsDialogScroll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsDialogScroll.removeRule(RelativeLayout.BELOW);
                        paramsDialogScroll.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ((Activity) context).findViewById(R.id.dialogScroll).setLayoutParams(paramsDialogScroll);

                        ((Activity) context).findViewById(R.id.dialogImage).setVisibility(View.GONE);

                        ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setText(promoslide.description);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setText(promoslide.title);

                        ((MainActivity) context).showPromoDialog();
                    }
                }
            });

            //Заливка картинки
            Glide.with(context)
                    .load(cover + "?w=" + String.valueOf(params.width) + "&h=" + String.valueOf(params.height))
                    .asBitmap()
                    .into(img);

        }

    }
}
