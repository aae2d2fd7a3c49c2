/*
 * Operations for a playback control overlay: show it with or without a timeout, hide it, query
 * visibility, anchor it, attach a player.
 */
package com.lanvaria.normalwifi.ui.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

  void hide();

  boolean isShowing();

  void setAnchorView(View view);

  void setEnabled(boolean enabled);

  void setMediaPlayer(MediaController.MediaPlayerControl player);

  void show(int timeout);

  void show();

  void showOnce(View view);
}
