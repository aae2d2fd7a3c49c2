/*
 * Routes RecyclerView row creation and binding to header, item or footer methods chosen by view
 * type, so a subclass only fills in six typed hooks. onCreateViewHolder picks the create hook from
 * the view type, and onBindViewHolder reads the type back from the holder and casts it to the
 * matching generic holder class. Any view type other than the header and footer constants,
 * including RecyclerView's default of 0, is handled as an item.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractAdapter<H extends RecyclerView.ViewHolder, I extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_ITEM = 2;
    protected static final int TYPE_FOOTER = 3;
    protected String tag = getClass().getSimpleName();
    protected Context context;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer are matched by exact value; every other view type falls through to the
        // item hook.
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return createFooterViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is read from the holder, not from the position, so the cast matches whichever
        // create hook built this holder; a subclass whose create hook returns another class fails
        // here with ClassCastException.
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((H) holder, position);
                break;
            // default sits above TYPE_ITEM and falls through into it, so an unknown view type
            // binds as an item.
            default:
            case TYPE_ITEM:
                onBindItemViewHolder((I) holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((F) holder, position);
                break;
        }
    }

    protected abstract H createHeaderViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(H holder, int position);

    protected abstract I createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(I holder, int position);

    protected abstract F createFooterViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindFooterViewHolder(F holder, int position);

}
