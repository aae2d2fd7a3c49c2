/*
 * Describes one media file and carries it between Android components as a Parcelable, whose write
 * order and read order must match field for field. It can be shallow-cloned, and its identity
 * rests on the path alone, so lists and sets treat two infos with the same path as one file.
 * Derived values are computed on demand: the display name from the path, the start time parsed
 * from createTime, and the thumbnail cache location from a key built from camera and path.
 */
package com.lanvaria.normalwifi.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvaria.normalwifi.util.RecordFileType;

import org.syrelio.imageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A media file on the device (source 0, path relative to its HTTP root) or on the phone (source
 * 1, absolute path). Two infos are equal when their paths are.
 */
public class FileInfo implements Parcelable, Cloneable {
    /**
     * The only field that equals and hashCode use, so changing it while the info sits in a HashSet
     * or serves as a map key makes it unfindable there.
     */
    private String path;
    private String name;
    /**
     * "yyyyMMddHHmmss".
     */
    private String createTime;
    private String cachePath;
    /**
     * "0" front, "1" rear.
     */
    private String cameraType = "0";
    private Uri uri;
    private int source;
    /**
     * Seconds.
     */
    private int duration;
    private int offset;
    /**
     * RecordFileType.NORMAL unlocked, RecordFileType.EMERGENCY locked.
     */
    private int type = RecordFileType.NORMAL;
    private boolean video;
    private boolean selected;

    public FileInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added at the same
     * position in both methods, or every later value shifts.
     */
    protected FileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        createTime = in.readString();
        cachePath = in.readString();
        cameraType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        source = in.readInt();
        duration = in.readInt();
        offset = in.readInt();
        type = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        video = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(createTime);
        dest.writeString(cachePath);
        dest.writeString(cameraType);
        dest.writeParcelable(uri, flags);
        dest.writeInt(source);
        dest.writeInt(duration);
        dest.writeInt(offset);
        dest.writeInt(type);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public FileInfo clone() {
        try {
            return (FileInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileInfo)) return false;
        String other = ((FileInfo) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * The cache key of the file's thumbnail: camera and path, only [a-z0-9_].
     */
    public String generateKey() {
        // Joins camera and path, turns every character other than a letter or digit into _, then
        // lowercases: camera "1" with path "DCIM/A.MP4" gives "1_dcim_a_mp4". A null path becomes
        // the text "null", as in "0_null".
        return (cameraType + "_" + path).replaceAll("[^A-Za-z0-9]", "_").toLowerCase(Locale.US);
    }

    /**
     * The create time as a Calendar, or null when it does not parse.
     */
    public Calendar getStartTime() {
        if (createTime == null) return null;
        try {
            Calendar calendar = Calendar.getInstance();
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
            // is lenient by default, so out-of-range fields roll over instead of failing.
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(createTime));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The last part of the path unless a name was set.
     */
    public String getName() {
        if (name == null && path != null) {
            // lastIndexOf gives -1 when there is no '/', so the whole path is returned; a path
            // ending in '/' gives an empty name.
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The cached thumbnail: the path set, else the image loader's cache file of generateKey().
     */
    public String getCachePath() {
        // The fallback is recomputed on each call and is never stored in cachePath.
        return cachePath != null ? cachePath : ImageLoader.getInstance().getCacheFile(generateKey()).getPath();
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
