package com.lanvaria.normalwifi.ui.widget.media;

import android.view.View;

/**
 * Works out a render view's size from the video size, its sample aspect ratio, its rotation and
 * the aspect-ratio mode (IRenderView.AR_*), within the measure specs the parent gives.
 */
public final class MeasureHelper {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mCurrentAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;

    /** view: the render view being measured; the sizes reach this helper through the setters. */
    public MeasureHelper(View view) {
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setAspectRatio(int aspectRatio) {
        mCurrentAspectRatio = aspectRatio;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A quarter turn swaps the sides the parent offers; the view itself is rotated.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mCurrentAspectRatio == IRenderView.AR_MATCH_PARENT) {
            width = specWidth;
            height = specHeight;
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            float videoRatio = (float) mVideoWidth / mVideoHeight;
            if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                videoRatio = videoRatio * mVideoSarNum / mVideoSarDen;
            }
            if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                    || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
                width = mVideoWidth;
                height = mVideoHeight;
            } else {
                if (mCurrentAspectRatio == IRenderView.AR_ASPECT_WRAP_CONTENT) {
                    specWidth = Math.min(mVideoWidth, specWidth);
                    specHeight = Math.min(mVideoHeight, specHeight);
                }
                boolean wider = videoRatio > (float) specWidth / specHeight;
                // Fit keeps the whole picture in the view, fill covers the view with it.
                if (wider == (mCurrentAspectRatio != IRenderView.AR_ASPECT_FILL_PARENT)) {
                    width = specWidth;
                    height = (int) (specWidth / videoRatio);
                } else {
                    height = specHeight;
                    width = (int) (specHeight * videoRatio);
                }
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}
