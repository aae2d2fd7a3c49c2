/*
 * One enum instance holds the current IUserOperation state and forwards every UI action to it, so
 * the same call behaves differently while recording. It starts in NonRecordingState and changes
 * only when a caller passes a new state to setState. isRecording reports true only while the held
 * state is this package's RecordingState.
 */
package com.lanvaria.normalwifi.video.record;

import com.roughike.bottombar.BottomBar;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;

/**
 * user interact context
 */
public enum LocalRecording {
    INSTANCE;

    private IUserOperation userOperation;

    {
        // The instance initializer runs once, when INSTANCE is built, so the first forwarded call
        // uses the non-recording behaviour.
        userOperation = new NonRecordingState();
    }

    public void setState(IUserOperation userOperation) {
        // The state classes in this package never call this; whoever starts or stops recording
        // must switch the state here.
        this.userOperation = userOperation;
    }

    public void gotoGallery(BaseActivity activity, BottomBar bottomTabs) {
        userOperation.switchTabGallery(activity, bottomTabs);
    }

    public void gotoSettings(BaseActivity activity, BottomBar bottomTabs) {
        userOperation.switchTabSettings(activity, bottomTabs);
    }

    public void gotoFullscreen(BaseFragment fragment) {
        userOperation.setFullscreen(fragment);
    }

    public void startRecording(BaseFragment fragment) {
        userOperation.startRecording(fragment);
    }

    public void startRecording(BaseActivity activity) {
        userOperation.startRecording(activity);
    }

    public void returnBack(BaseActivity activity) {
        userOperation.pressBack(activity);
    }

    public boolean isRecording() {
        // This tests the class of the held state, not any recorder, so it turns true only after a
        // RecordingState is set.
        return userOperation instanceof RecordingState;
    }
}
