/*
 * Lists date sections. Each row shows a date title above a three-column grid run by its own
 * AlbumAdapter. Every row has the item view type, so the header and footer hooks required by
 * AbstractAdapter are never used. On each bind the row refills its nested adapter from that
 * section's files and passes down the edit-mode flag; the click listener reaches a nested adapter
 * only when that adapter is created.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.DateBean;
import com.lanvaria.normalwifi.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DateSectionAdapter extends AbstractAdapter<DateSectionAdapter.HeaderViewHolder,
        DateSectionAdapter.ItemViewHolder, DateSectionAdapter.FooterViewHolder> {
    /**
     * One entry per row; each holds a date label and the files shown in that row's grid.
     */
    private final List<DateBean> dataList = new ArrayList<>();
    private OnItemClickListener<FileInfo> mOnItemClickListener;
    private boolean isEditMode;

    public DateSectionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // every row is a date section; no header or footer rows
        return TYPE_ITEM;
    }

    @Override
    protected HeaderViewHolder createHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Never reached, because getItemViewType only returns TYPE_ITEM.
        return null;
    }

    @Override
    protected void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {

    }

    @Override
    protected ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_album, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int position) {
        holder.textView.setText(dataList.get(position).date);
        AlbumAdapter adapter;
        // The nested adapter is created once per holder and reused after recycling, so the
        // listener is handed over only here; a listener set later reaches only grids created
        // afterwards.
        if (holder.gridView.getAdapter() == null) {
            adapter = new AlbumAdapter(context);
            holder.gridView.setAdapter(adapter);
            adapter.setOnItemClickListener(mOnItemClickListener);
        } else {
            adapter = (AlbumAdapter) holder.gridView.getAdapter();
        }
        // clear notifies the nested grid, so the files added and the edit mode set right after it
        // appear at that grid's next layout.
        adapter.clear();
        adapter.addData(dataList.get(position).itemList);
        adapter.setEditMode(isEditMode);
    }

    @Override
    protected FooterViewHolder createFooterViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindFooterViewHolder(FooterViewHolder holder, int position) {

    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Empties every section's file list before dropping the sections. Nothing is notified, so the
     * caller must refresh.
     */
    public void clearData() {
        for (DateBean dateBean : dataList) {
            dateBean.itemList.clear();
        }
        dataList.clear();
    }

    /**
     * Appends without a null check or notification.
     */
    public void addData(List<DateBean> data) {
        dataList.addAll(data);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<DateBean> getData() {
        return dataList;
    }


    public boolean getEditMode() {
        return isEditMode;
    }

    /**
     * Notifying here rebinds every row, which is how the new mode reaches each nested
     * AlbumAdapter.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<FileInfo> listener) {
        this.mOnItemClickListener = listener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RecyclerView gridView;
        TextView textView;

        ItemViewHolder(View view) {
            super(view);
            gridView = view.findViewById(R.id.item_album_image);
            textView = view.findViewById(R.id.item_date_text);
            // Three thumbnails per grid row.
            GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
            gridView.setLayoutManager(layoutManager);
        }
    }

    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    static final class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }
}
