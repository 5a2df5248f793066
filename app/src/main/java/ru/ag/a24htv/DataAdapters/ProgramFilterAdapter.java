/*
 * Lists program filters, each row a label above a horizontal RecyclerView of that filter's
 * programs fed by a ProgramAdapter. On each bind it fetches the filter's programs through Api24htv
 * when the filter has none yet or User.favsChanged is set, fills filter.programs in the callback,
 * and then lays out and refreshes the inner list. Otherwise it lays out the cached list directly.
 * Lists longer than ten get a default Program appended as the last item, which ProgramAdapter
 * shows as a view-all tile when its id is not positive. Tapping the label or that tile opens
 * SubfilterActivity for the filter.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;
import ru.ag.a24htv.RecyclerItemClickListener;
import ru.ag.a24htv.SubfilterActivity;

public class ProgramFilterAdapter extends ArrayAdapter<ProgramFilter> {
    RecyclerItemClickListener listener = null;

    public ProgramFilterAdapter(Context context, int resource, ArrayList<ProgramFilter> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProgramFilter filter = getItem(position);

        final ViewHolder viewHolder;
        // Подготавливаем view, для вывода значения
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_filter_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.name.setText(filter.name);

        // A new adapter on each bind shares filter.programs by reference, so the callback below
        // fills the very list this adapter displays.
        final ProgramAdapter programAdapter = new ProgramAdapter(getContext(), filter.programs, filter.id, filter.name);

        viewHolder.programsList.setAdapter(programAdapter);

        final Api24htv api = Api24htv.getInstance(getContext());

        // While favsChanged is set, every filter refetches, not only the favourites one, until a
        // matching row clears the flag in its callback.
        if (filter.programs.size() == 0 || User.favsChanged) {
            api.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object res, Object params) {
                    try {
                        JSONArray data = new JSONArray(res.toString());

                        // Old items, including any placeholder, are dropped before refilling; a
                        // JSONException partway through leaves only the elements parsed so far.
                        if (filter.programs.size() > 0) {
                            filter.programs.clear();
                        }

                        for (int i = 0; i < data.length(); i++) {
                            filter.programs.add(new Program(data.getJSONObject(i)));
                        }

                        // For example, 20 results become 21 items, the last a default Program; 10
                        // results get no placeholder.
                        if (filter.programs.size() > 10)
                            filter.programs.add(new Program());

                        // A filter that came back with no programs is removed from this adapter's
                        // items, so its row disappears.
                        if (filter.programs.size()==0)
                            ProgramFilterAdapter.this.remove(filter);

                        // Only a row whose lowercased name contains this literal clears the flag,
                        // so later binds use the cached lists.
                        if (filter.name.toLowerCase().contains("избранное"))
                            User.favsChanged = false;

                        final float scale = ProgramFilterAdapter.this.getContext().getResources().getDisplayMetrics().density;

                        RelativeLayout.LayoutParams params1;
                        // The inner list is 130dp tall below the label on both phones and tablets,
                        // 390 px at density 3, with a horizontal layout manager; the else branch
                        // repeats this so cached rows get the same layout.
                        if (ProgramFilterAdapter.this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                            params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (130 * scale));
                        } else {
                            params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (130 * scale));
                        }

                        params1.addRule(RelativeLayout.BELOW, R.id.filterLabel);
                        params1.setMargins(0, 0, 0, 0);
                        viewHolder.programsList.setLayoutParams(params1);
                        LinearLayoutManager layoutManager1
                                = new LinearLayoutManager(ProgramFilterAdapter.this.getContext(), LinearLayoutManager.HORIZONTAL, false);
                        viewHolder.programsList.setLayoutManager(layoutManager1);
                        // The notify is needed because the adapter was attached before its list
                        // was filled.
                        programAdapter.notifyDataSetChanged();
                        viewHolder.programsList.invalidate();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                // The failure callback does nothing, so on an error the row keeps whatever
                // programs it already had.
                @Override
                public void callback(Object res, Object params) {
                }
            });
        } else {
            final float scale = getContext().getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams params1;
            if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (130 * scale));
            } else {
                params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (130 * scale));
            }

            params1.addRule(RelativeLayout.BELOW, R.id.filterLabel);
            params1.setMargins(0, 0, 0, 0);
            viewHolder.programsList.setLayoutParams(params1);
            LinearLayoutManager layoutManager1
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            viewHolder.programsList.setLayoutManager(layoutManager1);

            // Appends only when the last item's id is not 0, so rebinding a cached list of, say,
            // 21 items that already ends with an id-0 item does not add a second one.
            if (filter.programs.size() > 0 && filter.programs.size() > 10 && filter.programs.get(filter.programs.size()-1).id != 0)
                filter.programs.add(new Program());

            programAdapter.notifyDataSetChanged();
            viewHolder.programsList.invalidate();
        }

        // Set on each bind so a recycled row opens the filter it currently shows; the cast
        // requires an Activity context.
        viewHolder.filterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SubfilterActivity.class);
                intent.putExtra("filter_id", filter.id);
                intent.putExtra("filter_name", filter.name);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });

        viewHolder.name.setTypeface(Garbage.fontRegular);

        return convertView;
    }

    // это для хранения ссылок на view, чтоб не бегать по иерархии View
    static class ViewHolder {
        /**
         * Fills the four annotated fields; a layout missing any of these ids makes the injection
         * throw.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
        @InjectView(R.id.container) RelativeLayout container;
        @InjectView(R.id.filterName) TextView name;
        @InjectView(R.id.filterLabel) LinearLayout filterLabel;
        @InjectView(R.id.programsList) RecyclerView programsList;
    }

}
