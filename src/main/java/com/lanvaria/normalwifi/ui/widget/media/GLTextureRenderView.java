/*
 * A TextureView that shows video through a GL renderer. Its SurfaceCallback follows the texture's
 * lifecycle and builds an InternalSurfaceHolder on each event, which it passes to the registered
 * render callbacks. The latest holder is kept in a static field. The view's setters (filter,
 * rotation/alpha/scale, VR mode, recording, photo) forward to that holder and do nothing while it
 * is null. Binding a player either shares the player's own SurfaceTexture, or starts a
 * VideoTextureRenderer on the view's texture and gives the player a Surface over the renderer's
 * video texture. onMeasure sizes the view through MeasureHelper and also passes the measured size
 * to the renderer.
 */
package com.lanvaria.normalwifi.ui.widget.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yang.firework.ParticleLayer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.ISurfaceTextureHost;

public class GLTextureRenderView extends TextureView implements IRenderView {
  private static final String TAG = "GLTextureRenderView";
  private MeasureHelper mMeasureHelper;
  private GLTextureRenderView.SurfaceCallback mSurfaceCallback;
  /**
   * Static, so a single holder is shared by every instance of this view. It is replaced by
   * getSurfaceHolder, addRenderCallback and onSurfaceTextureAvailable, and set to null in
   * onSurfaceTextureDestroyed.
   */
  private static GLTextureRenderView.InternalSurfaceHolder internalSurfaceHolder;
  private VideoTextureRenderer rendererGl;

  public GLTextureRenderView(Context context) {
    super(context);
    this.initView(context);
  }

  public GLTextureRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView(context);
  }

  public GLTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initView(context);
  }

  @TargetApi(21)
  public GLTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.initView(context);
  }

  /**
   * Every constructor ends here. The callback gets the context before any texture exists because
   * each holder it builds later copies that context.
   */
  private void initView(Context context) {
    this.mMeasureHelper = new MeasureHelper(this);
    this.mSurfaceCallback = new GLTextureRenderView.SurfaceCallback(this);
    this.mSurfaceCallback.setParams(context);
    this.setSurfaceTextureListener(this.mSurfaceCallback);
  }

  private void setGLRender(VideoTextureRenderer videoTextureRenderer) {
    this.rendererGl = videoTextureRenderer;
  }

  /**
   * The two flags are set on either side of the super call so releaseSurfaceTexture can tell
   * "about to detach" from "already detached".
   */
  protected void onDetachedFromWindow() {
    this.mSurfaceCallback.willDetachFromWindow();
    super.onDetachedFromWindow();
    this.mSurfaceCallback.didDetachFromWindow();
  }

  public void setVideoSize(int videoWidth, int videoHeight) {
    // Zero or negative sizes are ignored, which leaves the previous size and layout unchanged.
    if (videoWidth > 0 && videoHeight > 0) {
      this.mMeasureHelper.setVideoSize(videoWidth, videoHeight);
      this.requestLayout();
    }

  }

  public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    if (videoSarNum > 0 && videoSarDen > 0) {
      this.mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
      this.requestLayout();
    }

  }

  public void setVideoRotation(int degree) {
    // The degree is used both for measuring and as the view's own rotation, so the whole view
    // turns rather than only the picture.
    this.mMeasureHelper.setVideoRotation(degree);
    this.setRotation((float) degree);
  }

  public void setAspectRatio(int aspectRatio) {
    this.mMeasureHelper.setAspectRatio(aspectRatio);
    this.requestLayout();
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    this.mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
    this.setMeasuredDimension(this.mMeasureHelper.getMeasuredWidth(), this.mMeasureHelper.getMeasuredHeight());
    // The measured size also goes to the renderer as its video size. This does nothing until a
    // holder exists.
    this.setGLSize(this.mMeasureHelper.getMeasuredWidth(), this.mMeasureHelper.getMeasuredHeight());
  }

  public void setFilter(int index) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setFilter(index);
    }

  }

  public void setSize(int numb) {
    if (internalSurfaceHolder != null) {
      ;
    }

  }

  public void setRAS(float rotation, float alpha, float scaleX, float scaleY) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setRAS(rotation, alpha, scaleX, scaleY);
    }

  }

  public void setGLSize(int videoWidth, int videoHeight) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setVideoSize(videoWidth, videoHeight);
    }

  }

  public void setTransform(boolean flag) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setTransform(flag);
    }

  }

  /**
   * Returns null until a holder exists and, through the holder, until a player has been bound.
   */
  public VideoTextureRenderer getVideoTextureRenderer() {
    if (internalSurfaceHolder != null) {
      return internalSurfaceHolder.getVideoTextureRenderer();
    }
    return null;
  }

  public void setParticleSystem(ParticleLayer particleLayer) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setParticleSystem(particleLayer);
    }

  }

  public void setVRMode(boolean mode) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setVRMode(mode);
    }

  }

  public void setRenderCallback(VideoTextureRenderer.RecordingCallback callback, boolean isNew) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setCallback(callback, isNew);
    }

  }

  public void take() {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.take();
    }

  }

  public void setVSize(int imageWidth, int imageHeight, int dstWidth, int dstHeight) {
    if (internalSurfaceHolder != null) {
      internalSurfaceHolder.setSize(imageWidth, imageHeight, dstWidth, dstHeight);
    }

  }

  /**
   * Builds a new holder with the three-argument constructor, so its surface size stays 0x0 and its
   * context is null. The texture may still be null if it is not yet available. The new holder
   * replaces the static one.
   */
  public ISurfaceHolder getSurfaceHolder() {
    this.internalSurfaceHolder = new GLTextureRenderView.InternalSurfaceHolder(this, this.mSurfaceCallback.mSurfaceTexture, this.mSurfaceCallback);
    return this.internalSurfaceHolder;
  }

  public void addRenderCallback(IRenderCallback callback) {
    this.mSurfaceCallback.addRenderCallback(callback);
  }

  public void removeRenderCallback(IRenderCallback callback) {
    this.mSurfaceCallback.removeRenderCallback(callback);
  }

  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(GLTextureRenderView.class.getName());
  }

  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(GLTextureRenderView.class.getName());
  }

  public View getView() {
    return this;
  }

  public boolean shouldWaitForResize() {
    return false;
  }

  private static final class SurfaceCallback implements SurfaceTextureListener, ISurfaceTextureHost {
    private SurfaceTexture mSurfaceTexture;
    private boolean mIsFormatChanged;
    private int mWidth;
    private int mHeight;
    /**
     * Returned from onSurfaceTextureDestroyed. True lets TextureView release the texture itself.
     * bindToMediaPlayer sets it false when the player keeps the texture.
     */
    private boolean mOwnSurfaceTexture = true;
    private boolean mWillDetachFromWindow = false;
    private boolean mDidDetachFromWindow = false;
    private Context callbackContext;
    /**
     * A concurrent map keyed by the callback itself, used as a set: registering the same callback
     * twice keeps one entry.
     */
    private Map<IRenderCallback, Object> mRenderCallbackMap = new ConcurrentHashMap();
    /**
     * Held weakly so the listener does not keep the view alive.
     */
    private WeakReference<GLTextureRenderView> mWeakRenderView;

    public SurfaceCallback(@NonNull GLTextureRenderView glTextureView) {
      this.mWeakRenderView = new WeakReference(glTextureView);
    }

    public void setParams(Context context) {
      this.callbackContext = context;
    }

    public void setOwnSurfaceTexture(boolean own) {
      this.mOwnSurfaceTexture = own;
    }

    /**
     * Replays the current state to a callback that registers late. If a texture is already
     * available, the callback gets onSurfaceCreated with the stored size, and that holder becomes
     * the static one. If the size has changed since then, the callback also gets onSurfaceChanged.
     */
    public void addRenderCallback(@NonNull IRenderCallback callback) {
      this.mRenderCallbackMap.put(callback, callback);
      InternalSurfaceHolder surfaceHolder = null;
      if (this.mSurfaceTexture != null) {
        surfaceHolder = new InternalSurfaceHolder(this.mWeakRenderView.get(), this.mSurfaceTexture, this, this.mWidth, this.mHeight, this.callbackContext);
        GLTextureRenderView.internalSurfaceHolder = surfaceHolder;
        callback.onSurfaceCreated(surfaceHolder, this.mWidth, this.mHeight);
      }

      if (this.mIsFormatChanged) {
        if (surfaceHolder == null) {
          surfaceHolder = new InternalSurfaceHolder(this.mWeakRenderView.get(), this.mSurfaceTexture, this, this.mWidth, this.mHeight, this.callbackContext);
        }

        callback.onSurfaceChanged(surfaceHolder, 0, this.mWidth, this.mHeight);
      }

    }

    public void removeRenderCallback(@NonNull IRenderCallback callback) {
      this.mRenderCallbackMap.remove(callback);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
      this.mSurfaceTexture = surfaceTexture;
      this.mIsFormatChanged = false;
      this.mWidth = width;
      this.mHeight = height;
      // This holder carries the real size, but the callbacks below are given 0 for width and
      // height.
      InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(this.mWeakRenderView.get(), this.mSurfaceTexture, this, this.mWidth, this.mHeight, this.callbackContext);
      GLTextureRenderView.internalSurfaceHolder = surfaceHolder;
      Iterator iterator = this.mRenderCallbackMap.keySet().iterator();

      while (iterator.hasNext()) {
        IRenderCallback callback = (IRenderCallback) iterator.next();
        callback.onSurfaceCreated(surfaceHolder, 0, 0);
      }

    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
      this.mSurfaceTexture = surfaceTexture;
      // This flag makes addRenderCallback replay onSurfaceChanged later. The holder built here is
      // not stored in the static field, so the setters keep using the holder from
      // onSurfaceTextureAvailable.
      this.mIsFormatChanged = true;
      this.mWidth = width;
      this.mHeight = height;
      Log.i(GLTextureRenderView.TAG, "onSurfaceTextureSizeChanged: " + width);
      InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(this.mWeakRenderView.get(), this.mSurfaceTexture, this, this.mWidth, this.mHeight, this.callbackContext);
      Iterator iterator = this.mRenderCallbackMap.keySet().iterator();

      while (iterator.hasNext()) {
        IRenderCallback callback = (IRenderCallback) iterator.next();
        callback.onSurfaceChanged(surfaceHolder, 0, width, height);
      }

    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      this.mSurfaceTexture = surfaceTexture;
      this.mIsFormatChanged = false;
      this.mWidth = 0;
      this.mHeight = 0;
      Log.d("IJKPLAYVIDEO", "onSurfaceTextureDestroyed: destroy: ");
      InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(this.mWeakRenderView.get(), this.mSurfaceTexture, this, this.mWidth, this.mHeight, this.callbackContext);
      Iterator iterator = this.mRenderCallbackMap.keySet().iterator();

      // The shared renderer is paused before the callbacks hear of the destruction. Afterwards the
      // static holder is cleared, so every setter becomes a no-op until the next texture arrives.
      if (GLTextureRenderView.internalSurfaceHolder != null) {
        GLTextureRenderView.internalSurfaceHolder.onPause();
      }

      while (iterator.hasNext()) {
        IRenderCallback callback = (IRenderCallback) iterator.next();
        callback.onSurfaceDestroyed(surfaceHolder);
      }


      Log.i("IJKPLAYVIDEO", "onSurfaceTextureDestroyed: destroy: " + this.mOwnSurfaceTexture);
      GLTextureRenderView.internalSurfaceHolder = null;
      // True lets TextureView release the texture. False keeps it alive for the player that holds
      // it.
      return this.mOwnSurfaceTexture;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * A texture other than the current one is always released. The current one is released here
     * only if the view does not own it and the view has already detached. Before detaching, the
     * view takes ownership back instead, so TextureView releases it when it is destroyed.
     */
    public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
      if (surfaceTexture != null) {
        if (this.mDidDetachFromWindow) {
          if (surfaceTexture != this.mSurfaceTexture) {
            surfaceTexture.release();
          } else if (!this.mOwnSurfaceTexture) {
            surfaceTexture.release();
          }
        } else if (this.mWillDetachFromWindow) {
          if (surfaceTexture != this.mSurfaceTexture) {
            surfaceTexture.release();
          } else if (!this.mOwnSurfaceTexture) {
            this.setOwnSurfaceTexture(true);
          }
        } else if (surfaceTexture != this.mSurfaceTexture) {
          surfaceTexture.release();
        } else if (!this.mOwnSurfaceTexture) {
          this.setOwnSurfaceTexture(true);
        }

      }
    }

    public void willDetachFromWindow() {
      this.mWillDetachFromWindow = true;
    }

    public void didDetachFromWindow() {
      this.mDidDetachFromWindow = true;
    }
  }

  /**
   * Holds one texture with its size and context. rendererInter is set only by bindToMediaPlayer,
   * so each forwarding method does nothing before a player is bound.
   */
  private static final class InternalSurfaceHolder implements ISurfaceHolder {
    private GLTextureRenderView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private ISurfaceTextureHost mSurfaceTextureHost;
    private Context holderContext;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private VideoTextureRenderer rendererInter;

    public InternalSurfaceHolder(@NonNull GLTextureRenderView textureView, @Nullable SurfaceTexture surfaceTexture, @NonNull ISurfaceTextureHost surfaceTextureHost) {
      this.mTextureView = textureView;
      this.mSurfaceTexture = surfaceTexture;
      this.mSurfaceTextureHost = surfaceTextureHost;
    }

    public InternalSurfaceHolder(@NonNull GLTextureRenderView textureView, @Nullable SurfaceTexture surfaceTexture, @NonNull ISurfaceTextureHost surfaceTextureHost, int width, int height, Context context) {
      this.mTextureView = textureView;
      this.mSurfaceTexture = surfaceTexture;
      this.mSurfaceTextureHost = surfaceTextureHost;
      this.surfaceWidth = width;
      this.surfaceHeight = height;
      this.holderContext = context;
    }

    public void setParams(int width, int height, Context context) {
      this.surfaceWidth = width;
      this.surfaceHeight = height;
      this.holderContext = context;
    }

    public void bindToMediaPlayer(IMediaPlayer mp) {
      if (mp != null) {
        // Players that keep their own SurfaceTexture (API 16 and up) take ownership from the view.
        // If the player already has a texture, the view adopts it. Otherwise the player takes this
        // holder's texture, with the view's callback as the host responsible for releasing it.
        if (Build.VERSION.SDK_INT >= 16 && mp instanceof ISurfaceTextureHolder) {
          ISurfaceTextureHolder textureHolder = (ISurfaceTextureHolder) mp;
          this.mTextureView.mSurfaceCallback.setOwnSurfaceTexture(false);
          SurfaceTexture surfaceTexture = textureHolder.getSurfaceTexture();
          if (surfaceTexture != null) {
            this.mTextureView.setSurfaceTexture(surfaceTexture);
          } else {
            textureHolder.setSurfaceTexture(this.mSurfaceTexture);
            textureHolder.setSurfaceTextureHost(this.mTextureView.mSurfaceCallback);
          }
        } else {
          // stop the previous renderer and give it time to shut down
          if (internalSurfaceHolder != null && internalSurfaceHolder.getRunning()) {
            // The static holder may belong to an earlier binding. The 250 ms sleep is a fixed
            // wait, not a check that the old renderer has stopped.
            internalSurfaceHolder.onPause();
            try {
              Thread.sleep(250);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // The renderer draws onto the view's current SurfaceTexture, not this holder's stored
          // one, at the holder's stored size. For a holder from getSurfaceHolder that size is 0x0.
          rendererInter = new VideoTextureRenderer(null, mTextureView.getSurfaceTexture(), this.surfaceWidth, this.surfaceHeight);
          // openSurface blocks this thread until the renderer has created its video texture.
          mp.setSurface(this.openSurface());
        }

      }
    }

    @NonNull
    public IRenderView getRenderView() {
      return this.mTextureView;
    }

    @Nullable
    public SurfaceHolder getSurfaceHolder() {
      return null;
    }

    @Nullable
    public SurfaceTexture getSurfaceTexture() {
      return this.mSurfaceTexture;
    }

    @Nullable
    public Surface openSurface() {
      // Must be called only after bindToMediaPlayer has created the renderer. The loop below polls
      // every 50 ms with no time limit, and an interrupt is only logged before polling continues.
      if (this.mSurfaceTexture == null) {
        return null;
      } else {
        SurfaceTexture surfaceTexture = this.rendererInter.getVideoTexture();
        // wait until the renderer has created its video texture
        while (surfaceTexture == null) {
          try {
            Thread.sleep(50);
            surfaceTexture = this.rendererInter.getVideoTexture();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // The player decodes into the renderer's video texture. The renderer then draws from it
        // onto the view's texture.
        return new Surface(surfaceTexture);
      }
    }

    public void setParticleSystem(ParticleLayer particleLayer) {

    }

    public void setFilter(int index) {
      if (rendererInter != null) {
        rendererInter.setFilterNumb(index);
      }

    }

    public void setCallback(VideoTextureRenderer.RecordingCallback callback, boolean isNew) {
      if (rendererInter != null) {
        rendererInter.setRecordingCallback(callback, isNew);
      }

    }

    public void setSize(int imageWidth, int imageHeight, int dstWidth, int dstHeight) {
      if (rendererInter != null) {
        rendererInter.setSize(imageWidth, imageHeight, dstWidth, dstHeight);
      }

    }

    public void setRAS(float rotation, float alpha, float scaleX, float scaleY) {
      if (rendererInter != null) {
        rendererInter.setRoSc(rotation, alpha, scaleX, scaleY);
      }

    }

    public void setVideoSize(int videoWidth, int videoHeight) {
      if (rendererInter != null) {
        rendererInter.setVideoSize(videoWidth, videoHeight);
      }

    }

    public void setTransform(boolean flag) {
      if (rendererInter != null) {
        rendererInter.setTransform(flag);
      }

    }

    public VideoTextureRenderer getVideoTextureRenderer() {
      if (rendererInter != null) {
        return rendererInter.getVideoTextureRenderer();
      }
      return null;
    }

    public void setVRMode(boolean mode) {
      if (rendererInter != null) {
        rendererInter.setVRMode(mode);
      }

    }

    public void onPause() {
      if (rendererInter != null) {
        rendererInter.onPause();
      }

    }

    /**
     * False both before a player is bound and once the renderer has stopped. bindToMediaPlayer
     * uses this to decide whether to pause and wait.
     */
    public boolean getRunning() {
      return this.rendererInter != null && this.rendererInter.getRunning();
    }

    public void take() {
      if (rendererInter != null) {
        rendererInter.takePhoto();
      }

    }
  }
}
