package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Promo;

/**
 * The tablet's horizontal list of standard promos. Each item is the same banner the phone's pager
 * shows, with the same tap destinations, sized to the list's height.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.BannerHolder> {
    private final Context context;
    private final ArrayList<Promo> promos;
    private final String template;

    public PromoAdapter(Context context, ArrayList<Promo> promos, String template) {
        this.context = context;
        this.promos = promos;
        this.template = template;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(new FrameLayout(context));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        MainFilterAdapter.PromoBanner banner = new MainFilterAdapter.PromoBanner(context, promos.get(position));
        float density = context.getResources().getDisplayMetrics().density;
        int height = (int) (135 * density);
        // Standard promos keep the phone banner's 16:9 shape, wide ones the 100:27 of the pager.
        int width = template.contains("wide") ? height * 100 / 27 : height * 16 / 9;
        banner.img.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The banner loads the wide cover on tablets; a standard section's promo has only "cover".
        if (!template.contains("wide")) {
            Glide.with(context).load(promos.get(position).cover + "?w=" + width + "&h=" + height).asBitmap().into(banner.img);
        }
        holder.frame.removeAllViews();
        holder.frame.addView(banner.img);
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        BannerHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }
}
