/*
 * Drives a cover-flow strip of FileInfo entries. Single adds skip duplicates and re-sort the list
 * newest-first when needed. Each bind paints emergency entries on a red background and shows a
 * video's image from, in order, the preview bitmap given for its position, the image loader's
 * cache, or a default thumbnail. Clicks report only the holder's layout position to the listener.
 * Apart from clear, no mutator notifies RecyclerView, so callers must refresh after changes.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.RecordFileType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.model.UriInfo;

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.ViewHolder> {
    private final List<FileInfo> mDataList = new ArrayList<>();
    private final String tag = getClass().getSimpleName();
    private final Context mContext;
    private com.lanvaria.normalwifi.interfaces.OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no preview; together with mPreviewFrame it names the one position that shows a live
     * frame.
     */
    private int mPosition = -1;
    private Bitmap mPreviewFrame;

    public CoverAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only stores the frame; the caller must notify that position for it to show.
     */
    public void setPreview(int position, Bitmap bitmap) {
        mPosition = position;
        mPreviewFrame = bitmap;
    }

    /**
     * Bulk add with no duplicate check, no sort and no notification.
     */
    public void addData(List<FileInfo> data) {
        if (data != null) {
            this.mDataList.addAll(data);
        }
    }

    /**
     * Rejects null and any entry the list already holds as equal, logging the attempt.
     */
    public void addData(FileInfo fileInfo) {
        if (fileInfo == null || mDataList.contains(fileInfo)) {
            Dbug.i(tag, "add data failed. info : " + fileInfo);
            return;
        }
        mDataList.add(fileInfo);
        // keep the list sorted by start time, newest first; entries with no start time come first, as
        // AppUtils.descSortWay orders them
        if (mDataList.size() > 1 && fileInfo.getStartTime() != null
                && (mDataList.get(mDataList.size() - 2).getStartTime() == null
                || mDataList.get(mDataList.size() - 2).getStartTime().compareTo(fileInfo.getStartTime()) < 0)) {
            Collections.sort(mDataList, new Comparator<FileInfo>() {
                public int compare(FileInfo a, FileInfo b) {
                    Calendar x = a.getStartTime(), y = b.getStartTime();
                    // When either time is missing, Boolean.compare(y == null, x == null) puts the
                    // null one first; otherwise y.compareTo(x) gives descending order.
                    return x == null || y == null ? Boolean.compare(y == null, x == null) : y.compareTo(x);
                }
            });
        }
    }

    /**
     * Out-of-range indexes are ignored. No notification is sent, so the caller must update
     * RecyclerView.
     */
    public void remove(int index) {
        if (index >= 0 && index < mDataList.size()) {
            FileInfo mediaInfo = mDataList.remove(index);
            if (mediaInfo != null) {
                Dbug.i(tag, "mDataList del file -> name= " + mediaInfo.getName() + "   time="
                        + mediaInfo.getCreateTime());
            }
        }
    }

    /**
     * Returns the live backing list; changes made through it reach the adapter without any
     * notification.
     */
    public List<FileInfo> getDataList() {
        return mDataList;
    }


    public FileInfo getItem(int position) {
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cover_flow_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Layout position is taken at click time, with no NO_POSITION check before it
                    // is passed on.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(view, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(view, position);
                    return true;
                }
            });
        }

        FileInfo info = mDataList.get(position);
        if (info == null) {
            return;
        }

        // A null path shows the gallery fallback and skips the background and video steps.
        if (info.getPath() == null) {
            holder.img.setImageResource(R.mipmap.ic_gallery_gary);
            return;
        }

        // type 2 marks a locked file
        if (mDataList.get(position).getType() == RecordFileType.EMERGENCY) {
            // Both colours are set on every bind so a reused holder does not keep a red
            // background.
            holder.img.setBackgroundColor(Color.RED);
        } else {
            holder.img.setBackgroundColor(Color.WHITE);
        }

        // An image is set here only for video entries.
        if (info.isVideo()) {
            // The stored preview frame takes priority at its own position.
            if (mPosition == position && mPreviewFrame != null) {
                holder.img.setImageBitmap(mPreviewFrame);
            } else {
                // Only the loader's cache is consulted by key; an uncached video shows the default
                // thumbnail rather than starting a load.
                if (ImageLoader.getInstance().isCached(info.generateKey())) {
                    UriInfo uriInfo = new UriInfo();
                    uriInfo.setKey(info.generateKey());
                    ImageLoader.getInstance().displayImage(holder.img, uriInfo);
                } else {
                    holder.img.setImageResource(R.mipmap.bg_thumbnail_default);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(com.lanvaria.normalwifi.interfaces.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;

        ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.cover_image);
        }
    }
}
