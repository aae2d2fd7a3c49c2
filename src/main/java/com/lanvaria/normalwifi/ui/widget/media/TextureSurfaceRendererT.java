package com.lanvaria.normalwifi.ui.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * A render thread with its own EGL (GLES 2) context drawing onto a SurfaceTexture, normally the
 * one of the TextureView that shows the picture. Subclasses build their GL objects in
 * initGLComponents, draw a frame in draw (true when one was drawn, which is then shown) and free
 * them in deinitGLComponents, all on this thread. Without a SurfaceTexture it draws into a small
 * off-screen surface.
 */
public abstract class TextureSurfaceRendererT implements Runnable {
    /** A draw is tried about every 16 ms, about 60 times a second. */
    private static final int FRAME_MS = 16;
    private final SurfaceTexture surfaceTexture;
    /** Size of the surface drawn on. */
    protected int width;
    protected int height;
    /** True until the first drawn frame has been read back (see VideoTextureRenderer.readPixels). */
    protected boolean isFirst = true;
    /** While true each drawn frame is read back for recording. */
    protected volatile boolean mRecording;
    /** Set to read the next drawn frame back once, as a photo. */
    protected volatile boolean shouldTake;
    /** Area read back from the surface; the surface size until the subclass sets it. */
    protected int imageWidth;
    protected int imageHeight;
    /** Index of the chosen colour filter. */
    protected int currentNumber;
    private volatile boolean running;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    /** The context is not needed here; the thread starts with startThread. */
    public TextureSurfaceRendererT(Context context, SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void startThread() {
        running = true;
        new Thread(this, "TextureSurfaceRenderer").start();
    }

    /** Ends the render thread after its current frame; it then frees its GL objects and EGL. */
    public void onPause() {
        running = false;
    }

    public boolean getRunning() {
        return running;
    }

    @Override
    public void run() {
        initEGL();
        initGLComponents();
        setFilter();
        boolean recording = false;
        while (running) {
            long start = System.currentTimeMillis();
            if (recording != mRecording) {
                recording = mRecording;
                if (recording) startRecord();
                else endRecord();
            }
            if (draw()) {
                if (recording) record();
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            }
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        deinitGLComponents();
        deinitEGL();
    }

    private void initEGL() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, new int[1], 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = surfaceTexture != null
                ? EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, new int[]{EGL14.EGL_NONE}, 0)
                : EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /** The display stays initialised: other renderers of this process may still use it. */
    private void deinitEGL() {
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
    }

    /** Draws the next frame if there is one; true when a frame was drawn. */
    protected abstract boolean draw();

    protected abstract void initGLComponents();

    protected abstract void deinitGLComponents();

    /** Reads the drawn frame back once, as a photo. */
    public abstract void getBitmap();

    /** Reads the drawn frame back for recording. */
    public abstract void readPixels();

    /** Called once after initGLComponents, to set up the chosen filter. */
    protected abstract void setFilter();

    /** Called when mRecording turns true, then after each frame drawn while it stays true. */
    protected abstract void startRecord();

    protected abstract void record();

    /** Called when mRecording turns false again. */
    protected abstract void endRecord();
}
