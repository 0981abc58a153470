/*
 * Binds a list of tag strings to a RecyclerView by inflating item_tag per row and setting its text
 * to the tag at that position. The info dialog's tag row shows one chip per comma-separated tag
 * this way.
 */
package com.telnorex.proanime_wallpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telnorex.proanime_wallpapers.R;

import java.util.ArrayList;

/**
 * One chip a tag.
 */
public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

    private final Context context;
    private final ArrayList<String> tags;

    public AdapterTags(Context context, ArrayList<String> tags) {
        this.context = context;
        // The list is kept by reference, not copied, so later changes show only after the adapter
        // is notified.
        this.tags = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's size attributes apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tag.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tag;

        ViewHolder(View view) {
            super(view);
            tag = view.findViewById(R.id.tag);
        }
    }
}
