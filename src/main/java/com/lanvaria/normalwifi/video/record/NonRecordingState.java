/*
 * Handles user actions when no local recording is running, so each action goes straight through
 * without any confirmation dialog. Tab switches replace the fragment in R.id.container, tagged by
 * the new fragment's simple class name. The other actions act only when given the expected screen
 * type (VideoFragment or PlaybackActivity) and otherwise return without doing anything.
 */
package com.lanvaria.normalwifi.video.record;

import com.roughike.bottombar.BottomBar;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.activity.PlaybackActivity;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.fragment.SettingFragment;
import com.lanvaria.normalwifi.ui.fragment.VideoFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.ContainerFragment;

/**
 * concrete state
 */

public final class NonRecordingState implements IUserOperation {

    /**
     * The bottom bar is not touched here; only RecordingState reselects tabs, after its dialog.
     */
    @Override
    public void switchTabGallery(BaseActivity activity, BottomBar bottomBar) {
        ContainerFragment fragment = new ContainerFragment();
        // Tagging by simple class name matches how RecordingState finds the video view, through
        // findFragmentByTag with VideoFragment.class.getSimpleName().
        activity.changeFragment(R.id.container, fragment, fragment.getClass().getSimpleName());
    }

    @Override
    public void switchTabSettings(BaseActivity activity, BottomBar bottomBar) {
        SettingFragment fragment = SettingFragment.newInstance();
        activity.changeFragment(R.id.container, fragment, fragment.getClass().getSimpleName());
    }

    @Override
    public void setFullscreen(BaseFragment fragment) {
        // Any other fragment type, or null, fails instanceof and is ignored.
        if (!(fragment instanceof VideoFragment))
            return;

        ((VideoFragment) fragment).goToPlayBack(null);
    }

    @Override
    public void startRecording(BaseFragment fragment) {
        // Starting from this state only opens the record dialog; nothing records until the dialog
        // does its own work.
        if (!(fragment instanceof VideoFragment))
            return;

        ((VideoFragment) fragment).showLocalRecordDialog();
    }

    @Override
    public void startRecording(BaseActivity activity) {
        // Only the playback screen has a record dialog here; other activities are ignored.
        if (!(activity instanceof PlaybackActivity))
            return;

        ((PlaybackActivity) activity).showLocalRecordDialog();
    }

    @Override
    public void pressBack(BaseActivity activity) {
        // Back from any activity other than PlaybackActivity does nothing in this state.
        if (!(activity instanceof PlaybackActivity))
            return;

        ((PlaybackActivity) activity).handleBackPressedEvent();
    }
}
