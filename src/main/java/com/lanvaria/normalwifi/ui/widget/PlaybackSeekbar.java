/*
 * Builds a compound control in code from a seek bar and a text button, and turns their touches
 * into callbacks whose meaning depends on the mode. Each setter stores its value and calls
 * updateUI. updateUI recomputes the bar's range, position and enabled state from the mode, file
 * count, browse position and chosen file, so the setters can be called in any order. setMode
 * notifies the listener, while setModeNotCallback only updates the view.
 */
package com.lanvaria.normalwifi.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.FileInfo;

import java.util.Calendar;

/**
 * Time bar of the playback page with a mode button at its end.
 * Mode 0 (browse): one step per file, dragging picks a file (onBrowseCoverChange).
 * Mode 1 (playback): one step per second of the chosen file, letting go reports the time and the
 * offset in seconds (onBrowseContentChange). Mode 2 (live): the bar is idle.
 * The button switches between live and browse (onModeChange).
 */
public class PlaybackSeekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private final SeekBar mSeekBar;
    private final TextView mModeButton;
    /**
     * Starts in live mode, so the bar is disabled until the mode changes.
     */
    private int mode = 2;
    private FileInfo mFileInfo;
    private int fileInfoCount, browsePosition;
    private OnStatechangeListener mOnStatechangeListener;

    public interface OnStatechangeListener {
        void onBrowseCoverChange(int position);

        void onBrowseContentChange(long startTimeMill, int offset);

        void onModeChange(int mode);
    }

    public PlaybackSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // ARGB value: black at half opacity.
        setBackgroundColor(0x80000000);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mModeButton = new TextView(context);
        // 8 dp of padding converted to pixels, e.g. 24 px at density 3.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mModeButton.setPadding(padding, padding, padding, padding);
        mModeButton.setTextColor(Color.WHITE);
        addView(mModeButton);
        mSeekBar.setOnSeekBarChangeListener(this);
        mModeButton.setOnClickListener(this);
        updateUI();
    }

    public static String modeToString(int mode) {
        switch (mode) {
            case 0:
                return "browse";
            case 1:
                return "playback";
            case 2:
                return "live";
            default:
                return "unknown(" + mode + ")";
        }
    }

    public void setOnStatechangeListener(OnStatechangeListener listener) {
        mOnStatechangeListener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        setModeNotCallback(mode);
        if (mOnStatechangeListener != null) {
            mOnStatechangeListener.onModeChange(mode);
        }
    }

    public void setModeNotCallback(int mode) {
        this.mode = mode;
        updateUI();
    }

    public void setFileInfo(FileInfo fileInfo) {
        mFileInfo = fileInfo;
        updateUI();
    }

    public void setFileInfoCount(int count) {
        fileInfoCount = count;
        updateUI();
    }

    public void setBrowsePosition(int position) {
        browsePosition = position;
        updateUI();
    }

    /**
     * @return seconds into the chosen file in playback mode, otherwise 0
     */
    public int getOffset() {
        return mode == 1 ? mSeekBar.getProgress() : 0;
    }

    private void updateUI() {
        // The button names the mode it switches to: in live mode it offers playback, otherwise
        // live preview.
        mModeButton.setText(mode == 2 ? R.string.playback : R.string.live_preview);
        mSeekBar.setEnabled(mode != 2);
        if (mode == 0) {
            // Positions run from 0 to count - 1, so 5 files give a range of 0 to 4. No files still
            // gives a range of 0 rather than -1.
            mSeekBar.setMax(Math.max(fileInfoCount - 1, 0));
            mSeekBar.setProgress(browsePosition);
        } else if (mode == 1 && mFileInfo != null) {
            // One step per second: a 120-second file gives a range of 0 to 120, and the thumb
            // starts at the file's stored offset.
            mSeekBar.setMax(Math.max(mFileInfo.getDuration(), 0));
            mSeekBar.setProgress(mFileInfo.getOffset());
        } else {
            // Live mode, or playback with no file set, parks the thumb at 0 and leaves the range
            // as it was.
            mSeekBar.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The button never enters playback (1): from live it goes to browse, and from browse or
        // playback it returns to live.
        setMode(mode == 2 ? 0 : 2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updateUI's own setProgress calls arrive with fromUser false, so only a user drag reports
        // a new cover.
        if (fromUser && mode == 0) {
            browsePosition = progress;
            if (mOnStatechangeListener != null) {
                mOnStatechangeListener.onBrowseCoverChange(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mode == 1 && mFileInfo != null && mOnStatechangeListener != null) {
            Calendar start = mFileInfo.getStartTime();
            int offset = seekBar.getProgress();
            // Time and offset reach the listener only on release. A start of T ms and a release at
            // step 90 give T + 90000 and 90; a null start time counts as 0.
            mOnStatechangeListener.onBrowseContentChange((start == null ? 0 : start.getTimeInMillis()) + offset * 1000L, offset);
        }
    }
}
