package com.lanvaria.normalwifi.util.json;

import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.json.listener.OnCompletedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the device's media list: {"file_list":[{"path","name","createTime","duration","size",
 * "type","video","cameraType"}, ...]}, newest first. The info list holds every file; the video and
 * picture lists are rebuilt from it on each parse or convert.
 */
public class JSonManager {
    private static final String tag = "JSonManager";
    private static JSonManager instance;
    private List<FileInfo> infoList = new ArrayList<>();
    private ArrayList<FileInfo> videoInfoList = new ArrayList<>();
    private ArrayList<FileInfo> pictureInfoList = new ArrayList<>();
    private String videosDescription;

    public static synchronized JSonManager getInstance() {
        if (instance == null) {
            instance = new JSonManager();
        }
        return instance;
    }

    /**
     * Parses a media list; the listener gets false, and the lists stay as they were, when the
     * text is not one.
     */
    public void parseJSonData(String json, OnCompletedListener<Boolean> listener) {
        List<FileInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("file_list");
            for (int i = 0; i < array.length(); i++) {
                list.add(toFileInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Dbug.e(tag, "parseJSonData: " + e.getMessage());
            listener.onCompleted(false);
            return;
        }
        setList(list, json);
        listener.onCompleted(true);
    }

    /**
     * One file's description (the "desc" of VIDEO_FINISH / PHOTO_CTRL), or null.
     */
    public static FileInfo parseFileInfo(String desc) {
        try {
            return toFileInfo(new JSONObject(desc));
        } catch (JSONException e) {
            Dbug.e(tag, "parseFileInfo: " + e.getMessage());
            return null;
        }
    }

    /**
     * Makes the given list the device's media list and writes its description again.
     */
    public static void convertJson(List<FileInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (FileInfo info : list) {
                array.put(new JSONObject()
                        .put("path", info.getPath())
                        .put("name", info.getName())
                        .put("createTime", info.getCreateTime())
                        .put("duration", info.getDuration())
                        .put("type", info.getType())
                        .put("video", info.isVideo())
                        .put("cameraType", info.getCameraType()));
            }
            getInstance().setList(list, new JSONObject().put("file_list", array).toString());
        } catch (JSONException e) {
            Dbug.e(tag, "convertJson: " + e.getMessage());
        }
    }

    private static FileInfo toFileInfo(JSONObject object) throws JSONException {
        FileInfo info = new FileInfo();
        info.setPath(object.getString("path"));
        info.setName(object.optString("name", null));
        info.setCreateTime(object.optString("createTime", null));
        info.setDuration(object.optInt("duration"));
        info.setType(object.optInt("type", 1));
        info.setVideo(object.optBoolean("video"));
        info.setCameraType(object.optString("cameraType", "0"));
        return info;
    }

    private synchronized void setList(List<FileInfo> list, String description) {
        ArrayList<FileInfo> videos = new ArrayList<>(), pictures = new ArrayList<>();
        for (FileInfo info : list) {
            (info.isVideo() ? videos : pictures).add(info);
        }
        infoList = list;
        videoInfoList = videos;
        pictureInfoList = pictures;
        videosDescription = description;
    }

    /**
     * Every file, videos and pictures; never null.
     */
    public synchronized List<FileInfo> getInfoList() {
        return infoList;
    }

    public synchronized List<FileInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public synchronized List<FileInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    /**
     * The media list as JSON text, or null before the first list arrives.
     */
    public synchronized String getVideosDescription() {
        return videosDescription;
    }
}
