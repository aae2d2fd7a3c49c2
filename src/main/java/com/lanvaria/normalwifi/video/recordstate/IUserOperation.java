/*
 * Lists the six user actions that a recording state must handle: the gallery and settings tab
 * switches, fullscreen, two record-button overloads and back press.
 */
package com.lanvaria.normalwifi.video.recordstate;

import com.roughike.bottombar.BottomBar;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;

public interface IUserOperation {

    void switchTabGallery(BaseActivity activity, BottomBar bottomBar);

    void switchTabSettings(BaseActivity activity, BottomBar bottomBar);

    void setFullscreen(BaseFragment fragment);

    void startRecording(BaseFragment fragment);

    void startRecording(BaseActivity activity);

    void pressBack(BaseActivity activity);

}
