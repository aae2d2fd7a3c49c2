/*
 * Feeds a RecyclerView strip of recent media thumbnails that ends with a pathless placeholder
 * entry drawn as a gallery icon. Callers fill the list in bulk, which replaces everything and
 * re-adds the placeholder. They can also add one file at a time, which inserts at the front and
 * caps the size. Neither path notifies the RecyclerView, so the caller must refresh it. Binding
 * loads each file's cached image through Glide into a cell whose size is computed once per process
 * from the screen width, and clicks go to a listener with the cell's current position.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

public class DeviceMediaThumbAdapter extends RecyclerView.Adapter<DeviceMediaThumbAdapter.ViewHolder> {
    /**
     * Backing list shown in order, with the placeholder normally last; getList hands out this same
     * list, so outside changes appear on the next refresh.
     */
    private final List<FileInfo> sortedList = new ArrayList<>();


    /**
     * Set through setOnItemClickListener; while it is null, binding attaches no click handler.
     */
    private com.lanvaria.normalwifi.interfaces.OnItemClickListener mOnItemClickListener;

    /**
     * Starts with only the placeholder, so an empty strip still shows one gallery cell.
     */
    public DeviceMediaThumbAdapter() {
        sortedList.add(createSpecialThumb());
    }

    public void addData(List<FileInfo> list) {
        sortedList.clear();
        sortedList.addAll(list);
        // Adding at index size appends, so the placeholder follows the supplied files.
        sortedList.add(sortedList.size(), createSpecialThumb());
    }

    /**
     * Puts a new file first and keeps at most eight entries. Example: with eight entries (seven
     * files, placeholder at index 7), index 6, the oldest file, is removed before the insert,
     * leaving eight again. With one to seven entries the list just grows by one. An empty list
     * first gets its placeholder, so the new file sits before it.
     */
    public void addData(FileInfo fileInfo) {
        int itemCount = sortedList.size();
        if (itemCount > 7) {
            sortedList.remove(itemCount - 2);
        } else if (itemCount <= 0) {
            sortedList.add(createSpecialThumb());
        }
        sortedList.add(0, fileInfo);
    }

    // Placeholder entry without a path, shown as the gallery shortcut
    private FileInfo createSpecialThumb() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(null);
        return fileInfo;
    }

    public List<FileInfo> getList() {
        return sortedList;
    }

    /**
     * Returns the strip to its starting state of a single placeholder.
     */
    public void clear() {
        if (sortedList != null) {
            sortedList.clear();
            sortedList.add(createSpecialThumb());
        }
    }

    /**
     * Returns null instead of throwing for an empty list or a position at or past the end; the
     * placeholder is returned like any other entry.
     */
    public Object getItem(int position) {
        if (sortedList == null || sortedList.size() <= 0 || position >= sortedList.size()) {
            return null;
        } else {
            return sortedList.get(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_image without attaching it, since RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (sortedList != null) {
            return sortedList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the one captured at bind time,
                    // so a cell shifted by a later front insert reports where it is now.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(v, position);
                }

            });
        }
        if (sortedList == null || sortedList.size() == 0) {
            return;
        }
        FileInfo fileInfo = sortedList.get(position);
        if (fileInfo == null) return;
        // The placeholder has no path, so hide the video overlay, drop a load the recycled holder
        // still waits for, and show the gallery icon.
        if (fileInfo.getPath() == null) {
            holder.rlVideoInfoLayout.setVisibility(View.GONE);
            Glide.with(MainApplication.getApplication().getApplicationContext()).clear(holder.ivPicture);
            holder.ivPicture.setImageResource(R.mipmap.ic_gallery_gary);
            return;
        }
        // Videos show the duration overlay. The cached path is loaded centre-cropped, with a
        // tenth-size decode shown first, RGB_565 at two bytes per pixel, and Glide's automatic
        // disk caching.
        if (fileInfo.isVideo()) {
            holder.rlVideoInfoLayout.setVisibility(View.VISIBLE);
            holder.tvTime.setText(TimeFormat.getTimeFormatValue(fileInfo.getDuration()));
            String path = fileInfo.getCachePath();
            Glide.with(MainApplication.getApplication().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565)
                    )
                    .load(path)
                    .thumbnail(0.1f)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.ivPicture);
        } else {
            // Still images hide any overlay left by a recycled video cell and show the gallery
            // icon until Glide sets its placeholder and loads the image with the same options as
            // videos.
            holder.rlVideoInfoLayout.setVisibility(View.GONE);
            holder.ivPicture.setImageResource(R.mipmap.ic_gallery_gary);
            String path = fileInfo.getCachePath();
            Glide.with(MainApplication.getApplication().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565)
                    )
                    .load(path)
                    .thumbnail(0.1f)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.ivPicture);
        }
    }

    /**
     * Cell size in pixels shared by every holder; -1 means not yet computed.
     */
    private static int picWidth = -1, picHeight = -1;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivPicture;
        private final TextView tvTime;
        private final RelativeLayout rlVideoInfoLayout;

        ViewHolder(View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.item_image_iv);
            // Computed on the first holder only: four columns separated by five 2 dp gaps, 16:9
            // high. Example: a 1080 px screen where 2 dp is 6 px gives (1080 - 30) / 4 = 262 wide
            // and 262 * 9 / 16 = 147 high after integer division.
            if (picWidth < 0 && picHeight < 0) {
                picWidth = (AppUtils.getScreenWidth(MainApplication.getApplication()) - (AppUtils.dp2px(MainApplication.getApplication(), 2) * 5)) / 4;
                picHeight = picWidth * 9 / 16;
            }
            ivPicture.setLayoutParams(new RelativeLayout.LayoutParams(picWidth, picHeight));
            // FIT_XY stretches the loaded image to fill the fixed box.
            ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            tvTime = itemView.findViewById(R.id.item_image_duration);
            rlVideoInfoLayout = itemView.findViewById(R.id.item_image_video_layout);
        }
    }

    //设置自定义监听器
    public void setOnItemClickListener(com.lanvaria.normalwifi.interfaces.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Ids are positions, so an item's id changes whenever the list shifts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
