/*
 * Handles user actions while local recording is running. Every action that leaves the live video
 * view first shows a stop-recording dialog, and only on confirm stops recording and then
 * continues. Both startRecording overloads stop recording rather than start it. Tab switches look
 * up the VideoFragment by its class-name tag and return without a dialog when it is absent.
 * Cancelling a tab switch restores the device tab, while cancelling fullscreen or back changes
 * nothing.
 */
package com.lanvaria.normalwifi.video.recordstate;

import com.roughike.bottombar.BottomBar;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.ui.activity.PlaybackActivity;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.fragment.SettingFragment;
import com.lanvaria.normalwifi.ui.fragment.VideoFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.ContainerFragment;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.HandlerUtil;

/**
 * concrete state
 */

public final class RecordingState implements IUserOperation {
    /**
     * Log tag; the class is final, so getClass() always gives RecordingState's simple name.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Finds the fragment tagged with VideoFragment's simple name and returns it only when it is
     * really a VideoFragment. A missing tag gives null from findFragmentByTag, instanceof fails,
     * and null is returned after logging. The callers cast the result to VideoFragment, so this
     * check keeps that cast from throwing.
     */
    private BaseFragment checkVideoFragment(BaseActivity activity) {
        BaseFragment fragment = (BaseFragment) activity.
                getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getSimpleName());
        if (!(fragment instanceof VideoFragment)) {
            Dbug.e(tag, "checkVideoFragment: Not VideoFragment!");
            return null;
        }

        return fragment;
    }

    @Override
    public void switchTabGallery(final BaseActivity activity, final BottomBar bottomBar) {
        final VideoFragment videoFragment = (VideoFragment) checkVideoFragment(activity);
        // Without the video view nothing is stopped and no fragment is swapped.
        if (videoFragment == null)
            return;

        // All further work sits in the listener: nothing stops or switches until the user answers
        // the dialog.
        videoFragment.showStopLocalRecordingDialog(new OnClickStateListener() {
            @Override
            public void onConfirm() {
                // Recording stops before changeFragment replaces the video view in the container.
                videoFragment.stopLocalRecording();
                ContainerFragment fragment = new ContainerFragment();
                activity.changeFragment(R.id.container, fragment, fragment.getClass().getSimpleName());
                // The tab is selected in code after confirming, so the bar shows gallery.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id.tab_gallery));

            }

            @Override
            public void onCancel() {
                // On cancel the video view stays, so the bar is moved back to the device tab.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id.tab_device));
            }
        });
    }

    @Override
    public void switchTabSettings(final BaseActivity activity, final BottomBar bottomBar) {
        final VideoFragment videoFragment = (VideoFragment) checkVideoFragment(activity);
        if (videoFragment == null)
            return;

        videoFragment.showStopLocalRecordingDialog(new OnClickStateListener() {
            @Override
            public void onConfirm() {
                videoFragment.stopLocalRecording();
                SettingFragment fragment = SettingFragment.newInstance();
                // The tab is selected before changeFragment here, the opposite order of the
                // gallery branch.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id.tab_me));
                activity.changeFragment(R.id.container, fragment, fragment.getClass().getSimpleName());
            }

            @Override
            public void onCancel() {
                // Same undo as the gallery case: the bar returns to the device tab.
                bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id.tab_device));
            }
        });
    }

    @Override
    public void setFullscreen(BaseFragment fragment) {
        // Fragments other than VideoFragment, including null, are ignored.
        if (!(fragment instanceof VideoFragment))
            return;

        final VideoFragment f = (VideoFragment) fragment;
        f.showStopLocalRecordingDialog(new OnClickStateListener() {
            @Override
            public void onConfirm() {
                f.stopLocalRecording();

                // goToPlayBack is posted 100 ms later through HandlerUtil, so playback opens only
                // after stopLocalRecording has returned.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        f.goToPlayBack(null);
                    }
                }, 100L);
            }

            // Cancel keeps recording on the video view; no tab is involved.
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void startRecording(BaseFragment fragment) {
        // Pressing record while recording stops it directly, without a dialog, unlike the
        // navigation actions.
        if (!(fragment instanceof VideoFragment))
            return;

        ((VideoFragment) fragment).stopLocalRecording();
    }

    @Override
    public void startRecording(BaseActivity activity) {
        // The playback screen's record button likewise stops recording directly.
        if (!(activity instanceof PlaybackActivity))
            return;

        ((PlaybackActivity) activity).stopLocalRecording();
    }

    @Override
    public void pressBack(BaseActivity activity) {
        if (!(activity instanceof PlaybackActivity))
            return;

        final PlaybackActivity playbackActivity = (PlaybackActivity) activity;
        // Back uses the activity's own stop-recording dialog rather than the one on VideoFragment.
        playbackActivity.showStopRecordingDialog(new OnClickStateListener() {
            @Override
            public void onConfirm() {
                playbackActivity.stopLocalRecording();

                // Same 100 ms delay as fullscreen: back handling runs only after
                // stopLocalRecording has returned.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playbackActivity.handleBackPressedEvent();
                    }
                }, 100L);
            }

            // Cancel keeps recording and leaves the activity open.
            @Override
            public void onCancel() {
            }
        });
    }
}
