/*
 * Shows a grid of FileInfo thumbnails. Each bind shows a fallback image for entries without a
 * path, and otherwise loads through Glide from a local file Uri or from a URL built on the
 * connected client's address. In edit mode every cell shows a check mark, and a click flips that
 * entry's selected flag before it reaches the listener. clear notifies RecyclerView, but addData,
 * remove and setEditMode do not, so callers must trigger a refresh after them, as
 * DateSectionAdapter does by calling clear first.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.net.Uri;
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
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.syrelio.imageloader.core.model.UriInfo;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    /**
     * Adapter positions index straight into this list.
     */
    private final List<FileInfo> mDataList = new ArrayList<>();
    private final String tag = getClass().getSimpleName();
    private final Context mContext;
    private OnItemClickListener<FileInfo> mOnItemClickListener;
    /**
     * Read both while binding and when a click arrives, so a click toggles selection only if edit
     * mode is on at that moment.
     */
    private boolean isEditMode;

    /**
     * Package-private; DateSectionAdapter builds one for each date section.
     */
    AlbumAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.album_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Click listeners are attached on each bind, and only while a listener is set.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, because the position passed to
                    // bind can be out of date by then. It is the data's position, and none while a
                    // change waits for layout.
                    int position = holder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // The flag is flipped and the row redrawn before the listener runs, so the
                    // listener already sees the new selection state.
                    if (isEditMode) {
                        mDataList.get(position).setSelected(!mDataList.get(position).isSelected());
                        notifyItemChanged(position);
                    }
                    mOnItemClickListener.onItemClick(view, mDataList.get(position), position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read at click time, as in the click handler; returning true
                    // consumes the long press, false leaves it unhandled when the row has no
                    // position.
                    int position = holder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return false;
                    mOnItemClickListener.onItemLongClick(view, mDataList.get(position), position);
                    return true;
                }
            });
        }

        FileInfo info = mDataList.get(position);
        // A null entry returns early, so the holder keeps whatever its previous item showed.
        if (info == null) {
            return;
        }
        // With a null path only the fallback image shows: a pending load, the video badge and the
        // selection mark of the holder's previous item are cleared.
        if (info.getPath() == null) {
            Glide.with(MainApplication.getApplication().getApplicationContext()).clear(holder.img);
            holder.img.setImageResource(R.mipmap.ic_gallery_gary);
            holder.rlVideoInfo.setVisibility(View.GONE);
            holder.ivVideoFlag.setVisibility(View.GONE);
            holder.ivSelectState.setVisibility(View.GONE);
            return;
        } else {
            // The badge and the duration text are set or hidden on every bind because recycled
            // holders keep the previous item's state.
            if (info.isVideo()) {
                holder.rlVideoInfo.setVisibility(View.VISIBLE);
                holder.ivVideoFlag.setVisibility(View.VISIBLE);
                holder.tvDuration.setText(TimeFormat.getTimeFormatValue(info.getDuration()));
            } else {
                holder.rlVideoInfo.setVisibility(View.GONE);
                holder.ivVideoFlag.setVisibility(View.GONE);
            }
        }
        // uri is set only for source 1; source 0 loads from the URL in path, and any other source
        // leaves both null.
        Uri uri = null;
        String path = null;
        UriInfo uriInfo = new UriInfo();
        uriInfo.setKey(info.generateKey());

        // source 1: local file, source 0: file on the device
        if (info.getSource() == 1) {
            path = "file://" + info.getPath();
            if (info.getUri() != null) {
                uri = info.getUri();
            } else {
                // Without a stored content Uri, the Uri is built from the absolute file path.
                uri = Uri.fromFile(new File(info.getPath()));
            }
        } else if (info.getSource() == 0) {
            // Remote files are fetched over HTTP on port 8080 of the current client address,
            // joined with the file path by AppUtils.formatUrl.
            path = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, info.getPath());
        } else {
            Dbug.e(tag, "Not support the source:" + info.getSource());
        }
        uriInfo.setUrl(path);
        // Local load: center crop, a placeholder while loading, an error image on failure, and
        // RGB_565 decoding, which uses 2 bytes per pixel instead of 4.
        if (uri != null) {
            Glide.with(MainApplication.getApplication().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    )
                    .load(uri)
                    .apply(RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                            .format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.img);
        } else {
            // Remote load. thumbnail(0.1f) first shows a copy at a tenth of the target size, so a
            // 300 px cell gets a 30 px preview while the full image downloads.
            Glide.with(MainApplication.getApplication().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    )
                    .load(path)
                    .error(new RequestOptions().centerCrop()
                            .placeholder(R.mipmap.bg_thumbnail_default)
                            .error(R.mipmap.ic_default_picture)
                            .format(DecodeFormat.PREFER_RGB_565))
                    .thumbnail(0.1f)
                    .apply(RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                            .format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.img);
        }
        // Set on every bind because holders are reused: the blue check marks selected entries, the
        // empty ring unselected ones, and outside edit mode the mark is hidden.
        if (isEditMode) {
            holder.ivSelectState.setVisibility(View.VISIBLE);
            if (info.isSelected()) {
                holder.ivSelectState.setImageResource(R.mipmap.ic_check_round_blue);
            } else {
                holder.ivSelectState.setImageResource(R.mipmap.ic_uncheck_round);
            }
        } else {
            holder.ivSelectState.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * The only mutator here that notifies RecyclerView.
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. No notification is sent, so rows appear only after the next refresh.
     */
    void addData(List<FileInfo> data) {
        if (data != null) {
            this.mDataList.addAll(data);
        }
    }

    /**
     * Indexes outside the list are ignored. No notification is sent, so the caller must update
     * RecyclerView.
     */
    public void remove(int index) {
        if (index >= 0 && index < mDataList.size()) {
            FileInfo mediaInfo = mDataList.remove(index);
            if (mediaInfo != null) {
                Dbug.i(tag, "mDataList del file -> name= " + mediaInfo.getPath());
            }
        }
    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public FileInfo getItem(int position) {
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    /**
     * Does not rebind; cells pick up the new mode at their next bind.
     */
    void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public void setOnItemClickListener(OnItemClickListener<FileInfo> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Looks up the cell's views once, so binds avoid repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final ImageView ivSelectState;
        private final RelativeLayout rlVideoInfo;
        private final TextView tvDuration;
        private final ImageView ivVideoFlag;

        ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.cover_image);
            ivSelectState = view.findViewById(R.id.item_media_select_state);
            rlVideoInfo = view.findViewById(R.id.item_media_video_layout);
            tvDuration = view.findViewById(R.id.item_media_duration);
            ivVideoFlag = view.findViewById(R.id.item_media_video_state);
        }
    }
}
