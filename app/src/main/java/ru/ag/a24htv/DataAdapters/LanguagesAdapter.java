package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

/**
 * The audio languages in priority order, one row each. The list is Garbage.audioLanguages
 * itself, so a row dragged to another place changes the order the player tries.
 */
public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Garbage.AudioLanguage> languages;

    public LanguagesAdapter(Context context, ArrayList<Garbage.AudioLanguage> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(languages.get(position).name);
        holder.name.setTypeface(Garbage.fontRegular);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /** Moves the row dragged from one place to the other. */
    public void onItemMove(int from, int to) {
        languages.add(to, languages.remove(from));
        notifyItemMoved(from, to);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
        }
    }
}
