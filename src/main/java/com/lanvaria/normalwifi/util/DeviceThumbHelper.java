/*
 * Fetches video cover thumbnails and single-frame thumbnails from the device and hands them to the
 * requesting listener on the HandlerUtil thread. Requests go into a VideoThumbQueueTask, whose
 * callback sends either a cover or a frame command through the client and, once the device accepts
 * it, stores the request in thumbRequest. The device then answers with a MULTI_COVER_FIGURE or
 * THUMBNAILS command on the CommandBus; status "0" makes onCommand open a VideoThumbnail
 * connection on port 2226. Frames arriving on that connection are passed on as they are for .AVI
 * paths, or converted to JPG through FrameCodec first. When the device signals the end of the
 * data, the connection is closed and the queue is woken for its next request.
 */
package com.lanvaria.normalwifi.util;

import android.text.TextUtils;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnCompletedListener;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.device.thumb.OnRequestListener;
import com.lanvaria.normalwifi.device.thumb.RequestCallback;
import com.lanvaria.normalwifi.device.thumb.ThumbRequest;
import com.lanvaria.normalwifi.device.thumb.VideoThumbQueueTask;

import java.util.ArrayList;
import java.util.List;

public final class DeviceThumbHelper implements IObserver<CmdInfo> {
    private final String tag = getClass().getSimpleName();
    /**
     * The request now being served; it is set only after the device acknowledges the send with 1,
     * and every frame or failure callback reads it to find the listener and the next file.
     */
    private ThumbRequest thumbRequest;

    private VideoThumbnail mVideoThumbnail;
    private FrameCodec mFrameCodec;
    private VideoThumbQueueTask videoThumbQueueTask;
    /**
     * Chooses the handler from the request's flag and returns its result to the queue; both
     * handlers return false when there is nothing to ask for.
     */
    private final RequestCallback<ThumbRequest> requestRequestCallback = new RequestCallback<ThumbRequest>() {
        @Override
        public boolean onRequest(ThumbRequest request) {
            //处理请求封面/帧缩略图
            Dbug.i(tag, "requestRequestCallback onRequest");
            if (request.requestFrameThumb) {
                return handleFrameThumbRequest(request);
            } else {
                return handleCoverThumbRequest(request);
            }
        }
    };
    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    private static volatile DeviceThumbHelper instance;

    private final OnFrameListener onFrameReceivedListener = new OnFrameListener() {
        @Override
        public void onFrame(byte[] sps_pps, PictureInfo mediaInfo) {
            // A null frame or null info counts as a receive error and reaches the listener's
            // onFailure.
            if (sps_pps != null && mediaInfo != null) {
                String path = mediaInfo.getPath();
                Dbug.i(tag, "onFrameReceivedListener: mediaInfo =" + mediaInfo.toString() + "");
                //判断是否存在视频后缀名
                boolean isVideo = !TextUtils.isEmpty(path) && (path.endsWith(".AVI") || path.endsWith(".avi"));
                if (!isVideo) {
                    int width = mediaInfo.getWidth();
                    int height = mediaInfo.getHeight();
                    // A frame with zero or negative size is reported as a failure instead of being
                    // converted.
                    if (width > 0 && height > 0) {
                        //帧数据转码成jpg
                        mFrameCodec.setOnFrameCodecListener(onFrameCodecListener);
                        if (!mFrameCodec.convertToJPG(sps_pps, width, height, path)) {
                            Dbug.e(tag, "-convertToJPG- fail!!");
                        } else
                            Dbug.i(tag, "-convertToJPG- success");
                    } else {
                        Dbug.e(tag, "Error:width&height=" + width + " + " + height);
                        onFailureCallback("The width and height of frame incorrect");
                    }
                } else {
                    //该帧是某视频的缩略图(代表该视频)
                    onCompleteCallback(sps_pps);
                }
            } else {
                //接收出错
                Dbug.e(tag, "onFrame: object is null");
                onFailureCallback("Received frame error");
            }
        }
    };

    //视频列表封面帧接收结束通知
    private final OnCompletedListener onCompletedListener = new OnCompletedListener() {
        @Override
        public void onCompleted() {
            Dbug.i(tag, "Receive data from device completed...");
            // Closing first and then waking lets the queue move to its next request only after
            // this connection is done.
            if (mVideoThumbnail != null) {
                mVideoThumbnail.close();
            }
            if (videoThumbQueueTask != null) {
                videoThumbQueueTask.wake();
            }
        }
    };


    /*接收普通帧JPG时的转码回调*/
    private final FrameCodec.OnFrameCodecListener onFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] frame, MediaMeta mediaMeta) {
            onCompleteCallback(frame);
        }

        @Override
        public void onError(String err) {
            onFailureCallback(err);
        }
    };

    public static DeviceThumbHelper getInstance() {
        if (instance == null) {
            // Second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (DeviceThumbHelper.class) {
                if (instance == null) {
                    instance = new DeviceThumbHelper();
                }

            }
        }
        return instance;
    }


    /**
     * Creating the instance registers it on the bus and starts the queue thread straight away.
     */
    private DeviceThumbHelper() {
        prepare();
    }


    @Override
    public void onCommand(CmdInfo info) {
        // Both topics are handled the same way: status "0" means the device is ready to stream, so
        // a connection is opened; any other status or missing params only logs completion.
        if ("MULTI_COVER_FIGURE".equals(info.getTopic())) {//返回视频封面
            boolean readyToFetchCover = info.getParams() != null && "0".equals(info.getParams().get("status"));
            if (readyToFetchCover) {
                Dbug.w(tag, "-MULTI_VIDEO_COVER- ready " + info);
                createConnection();
            } else {
                Dbug.w(tag, "-MULTI_VIDEO_COVER- complete");
            }
        } else if ("THUMBNAILS".equals(info.getTopic())) {//返回帧缩略图
            boolean readyToFetchFrame = info.getParams() != null && "0".equals(info.getParams().get("status"));
            if (readyToFetchFrame) {
                Dbug.w(tag, "-Frame THUMBNAILS- ready");
                createConnection();
            } else {
                Dbug.w(tag, "-Frame THUMBNAILS- complete");
            }
        }
    }

    /**
     * Wraps one file in a list with the frame flag set, so the queue callback routes it to
     * handleFrameThumbRequest.
     */
    public void requestVideoFrameThumb(FileInfo info, OnRequestListener<FileInfo> listener) {
        List<FileInfo> infos = new ArrayList<>();
        infos.add(info);
        ThumbRequest request = new ThumbRequest(infos, true, listener);
        videoThumbQueueTask.add(request);
    }

    public void requestVideoCoverThumb(FileInfo info, OnRequestListener<FileInfo> listener) {
        List<FileInfo> infos = new ArrayList<>();
        infos.add(info);
        requestVideoCoverThumb(infos, listener);
    }

    /**
     * Throws if called after destroy, because destroy sets videoThumbQueueTask to null.
     */
    public void requestVideoCoverThumb(List<FileInfo> list, OnRequestListener<FileInfo> listener) {
        ThumbRequest request = new ThumbRequest(list, listener);
        Dbug.i(tag, "requestVideoCoverThumb videoThumbQueueTask.add. isRunning=" + videoThumbQueueTask.isRunning());
        videoThumbQueueTask.add(request);
    }

    private void prepare() {
        // Registers on the bus before the queue starts, so the device's "ready" replies to the
        // first request reach onCommand.
        CommandBus.getInstance().register(this);
        if (mVideoThumbnail == null) {
            mVideoThumbnail = new VideoThumbnail();
        }
        if (mFrameCodec == null) {
            mFrameCodec = new FrameCodec();
        }
        videoThumbQueueTask = new VideoThumbQueueTask(requestRequestCallback);
        videoThumbQueueTask.start();
    }

    private void createConnection() {
        String ip = ClientManager.getClient().getAddress();
        // If the first create fails, the connection is closed and created once more; the result of
        // that second attempt is not checked.
        if (!mVideoThumbnail.create(2226, ip)) {
            Dbug.w(tag, "Close again");
            mVideoThumbnail.close();//关闭连接。重连一遍
            mVideoThumbnail.create(2226, ip);
        }
        mVideoThumbnail.setOnFrameListener(onFrameReceivedListener);
        mVideoThumbnail.setOnCompletedListener(onCompletedListener);
        // onStart fires only if a request has already been acknowledged and has a listener.
        if (thumbRequest != null && thumbRequest.listener != null) thumbRequest.listener.onStart();
    }

    //处理一个请求(处理每一个文件的帧缩略图请求)
    private synchronized boolean handleFrameThumbRequest(final ThumbRequest request) {
        // Only the first file of the list is requested; its path and offset are sent with 1000 and
        // 1 passed through unchanged.
        if (request == null || request.list == null || request.list.size() <= 0)
            return false;
        Dbug.i(tag, "handleFrameThumbRequest");
        FileInfo info = request.list.get(0);

        ClientManager.getClient().tryToRequestVideoContentThumbnail(info.getPath(), info.getOffset(), 1000, 1, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                // A reply other than 1 leaves thumbRequest unchanged, so frames that arrive later
                // go to whichever request was stored before.
                if (integer != 1) {
                    Dbug.e(tag, "Send failed");
                } else {
                    thumbRequest = request;
                }
            }
        });
        return true;
    }

    //处理一个请求(获取视频封面)
    private synchronized boolean handleCoverThumbRequest(final ThumbRequest request) {
        List<String> fileList = new ArrayList<>();
        // Non-video files are skipped; for a list of three files with one video, only that one
        // path is sent, and a list with no videos returns false without sending.
        for (FileInfo item : request.list) {
            if (!item.isVideo()) continue;//不是视频
            fileList.add(item.getPath());
        }
        if (fileList.size() <= 0) return false;
        Dbug.i(tag, "handleRequest:" + fileList.size());
        ClientManager.getClient().tryToRequestVideoCover(fileList, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Dbug.e(tag, "Send failed");
                } else {
                    Dbug.e(tag, "Send OK");
                    thumbRequest = request;
                }
            }
        });
        return true;
    }

    private void onCompleteCallback(final byte[] frame) {
        // Checked both here and inside the posted Runnable, because thumbRequest can be replaced
        // or emptied between posting and running.
        if (thumbRequest == null || thumbRequest.list.size() <= 0) {
            Dbug.e(tag, "thumbRequests is null!!");
            return;
        }
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (thumbRequest == null || thumbRequest.list.size() <= 0) {
                    Dbug.e(tag, "thumbRequests is null");
                    return;
                }
                // Each completed frame consumes the head of the list; with three files, the third
                // frame empties the list and any further frame is logged and dropped.
                FileInfo fileInfo = thumbRequest.list.remove(0);
                Dbug.e(tag, "thumbRequests left size:" + thumbRequest.list.size());
                thumbRequest.listener.onCompleted(fileInfo, frame);
            }
        });
    }

    private void onFailureCallback(final String msg) {
        // A failure does not remove a file from the list, so the next frame is still matched to
        // the same head entry.
        if (thumbRequest == null || thumbRequest.listener == null) {
            return;
        }
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (thumbRequest == null || thumbRequest.listener == null) {
                    return;
                }
                thumbRequest.listener.onFailure(msg);
            }
        });
    }

    /**
     * Stops the queue before releasing the thumbnail connection and the codec, so no queued
     * request can reach a released object; clearing instance makes the next getInstance build and
     * start a fresh helper.
     */
    public void destroy() {
        Dbug.i(tag, "destroy.... ");
        if (videoThumbQueueTask != null) {
            videoThumbQueueTask.stopRunning();
            videoThumbQueueTask = null;
        }
        if (mVideoThumbnail != null) {
            mVideoThumbnail.release();
            mVideoThumbnail = null;
        }
        if (mFrameCodec != null) {
            mFrameCodec.setOnFrameCodecListener(null);
            mFrameCodec.destroy();
            mFrameCodec = null;
        }
        CommandBus.getInstance().unregister(this);
        instance = null;
    }
}
