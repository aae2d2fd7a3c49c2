package com.lanvaria.normalwifi.device.thumb;

import com.lanvaria.normalwifi.bean.FileInfo;

import java.util.List;

/**
 * The files of one request, covers or (requestFrameThumb) a frame of the first file's content.
 * Each received picture takes the head of list, so the list shrinks as answers arrive.
 */
public class ThumbRequest {
    public List<FileInfo> list;
    public boolean requestFrameThumb;
    public OnRequestListener<FileInfo> listener;

    public ThumbRequest(List<FileInfo> list, boolean requestFrameThumb, OnRequestListener<FileInfo> listener) {
        this.list = list;
        this.requestFrameThumb = requestFrameThumb;
        this.listener = listener;
    }

    public ThumbRequest(List<FileInfo> list, OnRequestListener<FileInfo> listener) {
        this(list, false, listener);
    }
}
