/*
 * Fills a list with Program rows, each showing a title and a 16:9 cover. getView takes the holder
 * from a recycled row's tag, or inflates a new row. It then sets the text, pads the last row on
 * newer systems and sizes the image to three columns in portrait or four in landscape. Finally it
 * asks Glide for a picture at that exact size.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.R;

public class ProgramListViewAdapter extends ArrayAdapter<Program> {
    boolean use2 = false;

    static class ViewHolder {
        @InjectView(R.id.image)
        SelectableRoundedImageView image;
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.container)
        LinearLayout container;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }


    }


    public ProgramListViewAdapter(Context context, int resource, ArrayList<Program> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program program = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.name.setText(program.title);
        holder.name.setTypeface(Garbage.fontRegular);

        // The else pairs with the inner if, so below API 28 the padding is left as it is. From 28
        // on, the last row gets bottom padding equal to the navigation bar height and every other
        // row is reset to zero, since rows are reused.
        if (Build.VERSION.SDK_INT >= 28)
        if (position >= this.getCount() - 1)
            holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
        else
            holder.container.setPadding(0, 0, 0, 0);



        android.graphics.Point size = new android.graphics.Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        float screenWidth, screenHeight;
        screenWidth = size.x;
        screenHeight = size.y;

        float density = getContext().getResources().getDisplayMetrics().density;
        if (screenWidth > screenHeight) {
            // Landscape uses four columns: a 1920 px screen at density 2 gives floor((1920 - 70) /
            // 4) = 462, and the integer height 462 * 9 / 16 is 259.
            int w = (int) Math.floor((screenWidth - 35 * density) / 4);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w * 9 / 16);
            holder.image.setLayoutParams(params);

        } else {
            // Portrait uses three columns: at 1080 px and density 3, (1080 - 84) / 3 gives 332
            // wide and 186 high.
            int w = (int) Math.floor((screenWidth - 28 * density) / 3);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w * 9 / 16);
            holder.image.setLayoutParams(params);

        }

        // An empty cover falls back to the first entry of img when there is one; otherwise cover
        // is used even if it is empty. cover must not be null here.
        String imageUrl = (program.cover.equals("") && program.img != null && program.img.size() > 0 ? program.img.get(0).src : program.cover);

        // The w and h query values are the sizes just set, for example "?w=462&h=259".
        Glide
                .with(getContext())
                .load(imageUrl + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height))
                .asBitmap()
                .into(holder.image);

        return convertView;
    }


}
