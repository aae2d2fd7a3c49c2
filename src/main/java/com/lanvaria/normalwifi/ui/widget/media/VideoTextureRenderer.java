/*
 * Renders camera or video frames that arrive in a SurfaceTexture through a chain of GL filters and
 * draws the result to the surface, with optional pixel readback for recording and snapshots. The
 * chain is built by initFilter: the OES filter reads the external texture, then either the sphere
 * plugin or the ortho filter applies the projection, then a replaceable custom stage. The chain
 * renders into an FBO, and the flip filter draws that FBO to the screen. onFrameAvailable and draw
 * share a flag under the instance lock, so draw renders only after a new frame has been signalled.
 * Filter swaps and FBO rebuilds are queued as pre-draw tasks on the filter group instead of
 * running on the caller's thread.
 */
package com.lanvaria.normalwifi.ui.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.martin.ads.vrlib.constant.PanoMode;
import com.martin.ads.vrlib.constant.PanoStatus;
import com.martin.ads.vrlib.filters.advanced.FilterFactory;
import com.martin.ads.vrlib.filters.advanced.FilterType;
import com.martin.ads.vrlib.filters.base.AbsFilter;
import com.martin.ads.vrlib.filters.base.FBO;
import com.martin.ads.vrlib.filters.base.FilterGroup;
import com.martin.ads.vrlib.filters.base.OESFilter;
import com.martin.ads.vrlib.filters.base.OrthoFilter;
import com.martin.ads.vrlib.filters.base.PassThroughFilter;
import com.martin.ads.vrlib.filters.base.PassThroughFlipFilter;
import com.martin.ads.vrlib.filters.vr.AbsHotspot;
import com.martin.ads.vrlib.filters.vr.ImageHotspot;
import com.martin.ads.vrlib.filters.vr.Sphere2DPlugin;
import com.martin.ads.vrlib.math.PositionOrientation;
import com.martin.ads.vrlib.utils.StatusHelper;
import com.martin.ads.vrlib.utils.TextImageGenerator;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.Dbug;
import com.yang.camera.TouchRenderHelper;
import com.yang.camera.gles.GlUtil;
import com.yang.camera.objects.FBOFrameRect;
import com.yang.camera.objects.FrameRect;
import com.yang.camera.program.FrameRectSProgram;
import com.yang.camera.program.WaterSignSProgram;
import com.yang.firework.data.FrameBuffer;
import com.yang.firework.util.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class VideoTextureRenderer extends TextureSurfaceRendererT implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Vertex stage for the program built in loadShaders: it multiplies positions by uMVPMatrix and
     * texture coordinates by uTexMatrix, the SurfaceTexture transform slot.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "uniform mat4 uTexMatrix;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "    gl_Position = uMVPMatrix * aPosition;\n" +
                    "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                    "}\n";
    /**
     * Fragment stage that samples a samplerExternalOES, the texture type a SurfaceTexture writes
     * to, so it needs the GL_OES_EGL_image_external extension.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";
    private static float squareSize = 1.0f;
    /**
     * Four xyz corners of a full clip-space quad in the order top-left, bottom-left, bottom-right,
     * top-right, all at z = 0; 3 floats of 4 bytes give the 12-byte stride used with
     * glVertexAttribPointer.
     */
    private static float squareCoords[] = {-squareSize, squareSize,
            0.0f, -squareSize, -squareSize, 0.0f, squareSize, -squareSize, 0.0f,
            squareSize, squareSize, 0.0f};
    /**
     * Two triangles, 0-1-2 and 0-2-3, that share the diagonal from vertex 0 to vertex 2 and
     * together cover the quad; they are drawn as GL_UNSIGNED_SHORT indices.
     */
    private static short drawOrder[] = { 0, 1, 2, 0, 2, 3 };
    /**
     * Four (u, v) pairs, one for each quad corner.
     */
    private float[] textureCoords = new float[] { 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 1.0f, 1.0f };
    FloatBuffer _vertexsBuffer;
    /**
     * Four xy corners of clip space; only its length (8 floats, 32 bytes) is used, to size
     * glCubeBuffer and mRecordTextureBuffer.
     */
    public static final float CUBE[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f,
            1.0f, 1.0f, 1.0f, };
    private int frameBuffersID = -1;
    private volatile int processedTextureID = -1;
    private int rgbaTextureID = -1;
    /**
     * True when initFilter puts orthoFilter in the chain and false when it puts spherePlugin
     * there; setTransform flips it.
     */
    public boolean planeMode = true;
    /**
     * Becomes true the first time setTransform switches to plane mode, so only that first switch
     * passes true to changeMode.
     */
    public boolean planeModeI = false;
    /**
     * Value 5 makes alignRenderingAreaWithTexture size the FBO from the video width; any other
     * value uses the surface size.
     */
    private int renderSizeType = 5;
    private final float[] mTmpMatrix = new float[16];
    private PassThroughFlipFilter screenDrawer;
    private OrthoFilter orthoFilter;
    // 采样尺寸
    private int resolvedWidth;
    private int resolvedHeight;
    // 滤镜
    private FilterGroup filterGroup;
    private FilterGroup customizedFilters;
    private AbsFilter firstPassFilter;
    // GPU像素处理相关
    private FBO fbo;
    private FrameBuffer fboFrameBuffer;
    private List<AbsHotspot> hotspotList;
    /**
     * Shared by spherePlugin and touchHelper, so display and interaction modes set here reach
     * both; it is built from MainApplication at field initialisation, so the application must
     * exist before a renderer is constructed.
     */
    private StatusHelper statusHelper = new StatusHelper(MainApplication.getApplication().getApplicationContext());
    private Sphere2DPlugin spherePlugin = new Sphere2DPlugin(statusHelper);
    public TouchRenderHelper touchHelper = new TouchRenderHelper(statusHelper, spherePlugin);

    private int textureWidth;
    private int textureHeight;

    /**
     * Gets RGBA readbacks from readPixels and getBitmap, and error strings ("failed", "not
     * support") when a recording stops.
     */
    public interface RecordingCallback {
        public void onBuffer(IntBuffer buffer);
        public void onError(String msg);
    }

    private SurfaceTexture videoTexture;
    private int texturesID;
    private int[] textures;
    private int videoWidth;
    private int videoHeight;
    private int dstVWidth;
    private int dstVHeight;
    private int videoRate;

    private float imageAngle = 0.0f;
    private float imageScale = 1.0f;
    private float tranWidth = 0.0f;
    private float tranHeight = 0.0f;

    private boolean adjustViewport;
    private boolean frameAvailable;
    private boolean imageMode;
    boolean keepVideoRatio;
    private String fileName;
    private RecordingCallback recordingCallback;
    /**
     * Told about the SurfaceTexture that initWater creates.
     */
    public abstract static class CreatedTexture {
        public abstract void onCreated(SurfaceTexture SurfaceTextureT);
    }

    CreatedTexture mCreatedTexture;

    /**
     * Video size defaults to the screen size and the target size to 1920×1080, so
     * alignRenderingAreaWithTexture has a non-zero videoWidth before setVideoSize is called;
     * frameAvailable starts false so draw does nothing until the first frame is signalled.
     */
    public VideoTextureRenderer(Context context, SurfaceTexture surfaceTextureT
            , int width, int height) {
        super(context, surfaceTextureT, width, height);
        imageMode = false;
        textures = new int[1];

        videoWidth = (int) MainApplication.screenWidth;
        videoHeight = (int) MainApplication.screenHeight;
        dstVWidth = 1920;
        dstVHeight = 1080;

        frameAvailable = false;
        startThread();
    }


    private int surfaceWidth;
    private int surfaceHeight;
    int currentRotateDegree;

    public VideoTextureRenderer getVideoTextureRenderer() {
        return this;
    }

    // vertex shader with texture mapping
    private String vertexShaderSource = "attribute vec4 vPosition;"
            + "attribute vec4 vTexCoordinate;"
            + "uniform mat4 textureTransform;" + "varying vec2 v_TexCoordinate;"
            + "void main() {" + "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;"
            + "   gl_Position = vPosition;"
            + "}";

    // fragment shader to use external OES texture
    private String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;"
            + "uniform samplerExternalOES texture;"
            + "varying vec2 v_TexCoordinate;"
            + "void main () {"
            + "    vec4 color = texture2D(texture, v_TexCoordinate);"
            + "    gl_FragColor = color;" + "}";

    int positionHandle;
    int textureCoordinateHandle;
    int uMatrixTransformHandle;
    int textureParamHandle;
    int colorHandle;
    private int openGLProgramID;

    private int vertexShaderHandle;
    private int fragmentShaderHandle;

    private ShortBuffer drawListBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private FloatBuffer glTextureBufferFlip;
    private int processedTextureBufferSize;

    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] mMvpMatrix = new float[16];
    private float[] mProjectionMatrix;
    private float[] mViewMatrix;
    private float[] videoTextureTransform = new float[16];

    /**
     * Compiles VERTEX_SHADER and FRAGMENT_SHADER_EXT, makes the program current and stores its
     * attribute and uniform locations for drawFrameOld and setupTexture.
     */
    private void loadShaders() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Building up opengl programs
        openGLProgramID = ShaderHelper.buildProgram(VERTEX_SHADER,
                FRAGMENT_SHADER_EXT);
        GLES20.glUseProgram(openGLProgramID);

        // getting associated handles
        positionHandle = GLES20.glGetAttribLocation(openGLProgramID, "aPosition");
        textureCoordinateHandle = GLES20.glGetAttribLocation(openGLProgramID, "aTextureCoord");
        uMatrixTransformHandle = GLES20.glGetUniformLocation(openGLProgramID, "uMVPMatrix");
        textureParamHandle = GLES20.glGetUniformLocation(openGLProgramID, "uTexMatrix");
    }

    /**
     * GL reads vertex data from native memory, so both buffers are direct and in native byte
     * order, with 2 bytes per short and 4 per float; the positions stay at the end after put,
     * which is why drawFrameOld rewinds them before use.
     */
    private void setupVertexBuffer() {
        // Draw list buffer
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);

        // Vertex buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
    }

    /**
     * Sets up a texture name in textures[0] with linear filtering and clamp-to-edge on the
     * external target, then wraps it in a SurfaceTexture whose frame callbacks come to this
     * renderer.
     */
    private void setupTexture(Context context) {
        ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        texturebb.order(ByteOrder.nativeOrder());

        textureBuffer = texturebb.asFloatBuffer();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, textureBuffer);


        GLES20.glGenTextures(1, textures, 0);
        checkGlError("Texture generate");

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texturesID);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        checkGlError("Texture bind");

        texturesID = textures[0];
        videoTexture = new SurfaceTexture(texturesID);
        videoTexture.setOnFrameAvailableListener(this);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texturesID);
        GLES20.glUniform1i(textureParamHandle, 0);
    }

    /**
     * Returns false when there is nothing new to show, either because no SurfaceTexture exists yet
     * or because no frame has arrived since the last draw.
     */
    @Override
    protected boolean draw() {
        // onFrameAvailable takes the same lock, so a frame signalled during onDrawFrame waits and
        // sets the flag after it has been cleared here, and that frame is not lost.
        synchronized (this) {
            if (videoTexture == null)
                return false;
            if (!frameAvailable)
                return false;

            onDrawFrame();
            frameAvailable = false;
        }

        // Readback runs outside the lock: every frame while recording, and the first frame so
        // readPixels can time glReadPixels; otherwise a pending takePhoto request is served once
        // and its flag is cleared.
        if (mRecording || isFirst) {
            readPixels();
        } else if (shouldTake) {
            shouldTake = false;
            getBitmap();
        }

        return true;
    }

    /**
     * Older single-program path: it latches the newest frame, takes its transform and draws the
     * quad straight to the default framebuffer (id 0) with the stored MVP matrix.
     */
    private void drawFrameOld() {
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(videoTextureTransform);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(openGLProgramID);
        if (adjustViewport)
            adjustViewport();
        else
            GLES20.glViewport(0, 0, width, height);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, textureBuffer);

        GLES20.glUniformMatrix4fv(uMatrixTransformHandle, 1, false, mMvpMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texturesID);
        GLES20.glUniform1i(textureParamHandle, 0);

        drawListBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    /**
     * Scales the viewport so the video fills the surface and centres it. Example: surface
     * 1000×2000 and video 1000×1000 give 2.0 > 1.0, so rate = 2000/1000 = 2, realWidth = 2000 and
     * offsetX = -500, and the viewport is (-500, 0, 2000, 2000). The flag is cleared, so this runs
     * once after each setVideoSize.
     */
    private void adjustViewport() {
        float rate;
        if ((float) height / width > (float) videoHeight / videoWidth) {
            rate = (float) height / videoHeight;
            int realWidth = (int) (width * rate);
            int offsetX = -(realWidth - width) / 2;
            GLES20.glViewport(offsetX, 0, realWidth, height);
        } else {
            rate = (float) width / videoWidth;
            int realHeight = (int) (height * rate);
            int offsetY = -(realHeight - height) / 2;
            GLES20.glViewport(0, offsetY, width, realHeight);
        }
        adjustViewport = false;
    }

    /**
     * Order matters: initFilter builds the chain, init() creates its GL objects, and only then
     * does the OES filter hold the texture the SurfaceTexture wraps; the last step queues creation
     * of the FBO that onDrawFrame draws through.
     */
    @Override
    protected void initGLComponents() {
        initFilter();
        filterGroup.init();
        screenDrawer.init();

        texturesID=((OESFilter) firstPassFilter).getGlOESTexture().getTextureId();
        videoTexture = new SurfaceTexture(texturesID);
        videoTexture.setOnFrameAvailableListener(this);

        screenDrawer.onFilterChanged(width, height);
        alignRenderingAreaWithTexture();
    }

    @Override
    protected void deinitGLComponents() {
        // Frees the SurfaceTexture, the texture name in textures[0] and the program built by
        // loadShaders.
        releaseFrameRenderer();
    }

    /**
     * Sets the flag that makes drawFrameOld call adjustViewport; alignRenderingAreaWithTexture
     * picks up the new videoWidth only when it next runs.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        adjustViewport = true;
    }

    /**
     * glGetError returns one error flag per call, so it loops until GL_NO_ERROR to log and clear
     * every pending error.
     */
    public void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("VideoTextureRenderer", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    /**
     * May be called on another thread; it only raises the flag, and updateTexImage runs later on
     * the render side in onDrawFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTextureT) {
        synchronized (this) {
            frameAvailable = true;
        }
    }

    /**
     * Releases the SurfaceTexture before dropping its reference so draw sees null and returns
     * false; setting texturesID to 0 makes a second call skip the GL deletions.
     */
    private void releaseFrameRenderer() {
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture.setOnFrameAvailableListener(null);
            videoTexture = null;
        }

        if (texturesID != 0) {
            GLES20.glDeleteTextures(1, textures, 0);
            GLES20.glDeleteProgram(openGLProgramID);
            texturesID = 0;
        }
    }

    /**
     * Stores the number and queues a swap of the last stage of customizedFilters; the re-align
     * inside the task then queues a fresh FBO at the current size.
     */
    public void setFilterNumb(final int numb) {
        this.currentNumber = numb;
        // The task reads currentNumber when it runs, not numb, so if several calls queue tasks,
        // each uses the latest number.
        filterGroup.addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                customizedFilters.switchLastFilter(FilterFactory.createFilter(currentNumber, statusHelper.getContext()));
                alignRenderingAreaWithTexture();
            }
        });
    }

    public void setRecordingCallback(RecordingCallback callback, boolean isNew) {
        Log.i("VideoTextureRenderer", "setRecordingCallback- " + isNew);
        // isNew true always replaces the callback; false sets it only if none is set yet.
        if (isNew) {
            recordingCallback = callback;
        } else if (recordingCallback == null) {
            recordingCallback = callback;
        }

    }

    /**
     * While true, draw reads pixels back after every rendered frame.
     */
    public void setRecordState(boolean recording) {
        mRecording = recording;
    }

    private FloatBuffer glCubeBuffer = ByteBuffer.allocateDirect(VideoTextureRenderer.CUBE.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private FloatBuffer mRecordTextureBuffer = ByteBuffer.allocateDirect(VideoTextureRenderer.CUBE.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Does nothing unless recording; otherwise it stops readback and reports "not support" through
     * the callback.
     */
    public void endVideoRecord() {
        if (!mRecording)
            return;
        mRecording = false;
        recordingCallback.onError("not support");
    }

    /**
     * Read by draw on the next rendered frame, and only when neither recording nor the first-frame
     * timing is in progress.
     */
    public void takePhoto() {
        shouldTake = true;
    }

    /**
     * Stores rotation angle, scale and translation values.
     */
    public void setRoSc(float angle, float scale, float width, float height) {
        this.imageAngle = angle;
        this.imageScale = scale;
        this.tranWidth = width;
        this.tranHeight = height;
    }

    /**
     * imageWidth and imageHeight set the area that getBitmap and readPixels read back, starting at
     * the framebuffer's bottom-left corner.
     */
    public void setSize(int imageWidth, int imageHeight, int dstWidth, int dstHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.dstVWidth = dstWidth;
        this.dstVHeight = dstHeight;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Reads imageWidth×imageHeight RGBA pixels with one int per pixel, so 1280×720 gives 921,600
     * ints or 3,686,400 bytes. The read happens before the callback check, so with no callback the
     * pixels are read and dropped.
     */
    @Override
    public void getBitmap() {
        long t = System.currentTimeMillis();
        IntBuffer mBuffer = IntBuffer.allocate(imageWidth * imageHeight);
        GLES20.glReadPixels(0, 0, imageWidth, imageHeight,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, mBuffer);
        if (recordingCallback == null)
            return;
        recordingCallback.onBuffer(mBuffer);

    }


    // 调用接口回调，只传递IntBuffer给上层
    @Override
    public void readPixels() {
        // A read taking over 666 ms on the first call sets MainApplication.hasReadPixel to false,
        // and a faster one sets it to true; either way that first buffer is not delivered. After
        // that, a slow read reports "failed" and stops recording, and a fast read is delivered
        // when a snapshot or recording is active.
        long t = System.currentTimeMillis();
        IntBuffer mBuffer = IntBuffer.allocate(imageWidth * imageHeight);
        GLES20.glReadPixels(0, 0, imageWidth, imageHeight,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, mBuffer);
        long c = System.currentTimeMillis() - t;
        Dbug.i("VideoTextureRender", "readPixels: " + c);
        // The first readback decides whether pixel reading is fast enough
        if (c > 666) {
            if (isFirst) {
                isFirst = false;
                MainApplication.hasReadPixel=false;
                return;
            } else {
                recordingCallback.onError("failed");
                endVideoRecord();
            }
        } else {
            if (isFirst) {
                isFirst = false;
                MainApplication.hasReadPixel=true;
                return;
            }
        }
        if (recordingCallback == null)
            return;
        if ((shouldTake == true) || (mRecording)) {
            Dbug.i("VideoTextureRender", "mRecording: "+mRecording);
            recordingCallback.onBuffer(mBuffer);
        }
    }



    /**
     * Queries the implementation's preferred pixel read type and format and logs them.
     */
    private void getFormatType() {
        IntBuffer mBuffer = IntBuffer.wrap(new int[imageWidth * imageHeight]);
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE, mBuffer);
        Dbug.i("VideoTextureRender", "readPixels0: " + mBuffer.get(1));
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT, mBuffer);
        Dbug.i("VideoTextureRender", "readPixels1: " + mBuffer.get(1));
    }

    boolean first = true;
    boolean isVRMode;
    boolean isFHFishEyeMode;

    public void setCreatedTexture(CreatedTexture mCreatedTexture) {
        this.mCreatedTexture = mCreatedTexture;
    }

    private int mSignTexId;

    /**
     * The argument is not read; each call flips planeMode. Starting from true, call 1 switches to
     * spherePlugin, call 2 to orthoFilter with true (first time), call 3 to spherePlugin again,
     * and call 4 to orthoFilter with false.
     */
    public void setTransform(boolean mode) {
        planeMode = !planeMode;
        if (planeMode) {
            if (!planeModeI) {
                planeModeI = true;
                filterGroup.changeMode(orthoFilter, true);
            } else {
                planeModeI = true;
                filterGroup.changeMode(orthoFilter, false);
            }
        } else
            filterGroup.changeMode(spherePlugin, false);
    }

    /**
     * Passes the mode and value on to the sphere plugin.
     */
    public void setMode(int mode, float value) {
        spherePlugin.setMode(mode, value);
    }

    private FrameRect mFrameRect;
    private FBOFrameRect mFBOFrameRect;


    /**
     * rotateM works on the existing modelMatrix and the degree is post-incremented, so each call
     * turns the model 1° further about y than the last; the product projection × view × model goes
     * to mMvpMatrix, which drawFrameOld uploads as uMVPMatrix.
     */
    public void updateMvpMatrix() {
        Matrix.rotateM(modelMatrix, 0, currentRotateDegree ++, 0.0f, 1.0f, 0.0f);

        float[] scratch = new float[16];
        Matrix.setIdentityM(scratch, 0);
        Matrix.multiplyMM(scratch, 0, viewMatrix, 0, modelMatrix, 0);


        Matrix.multiplyMM(mMvpMatrix, 0, projectionMatrix, 0, scratch, 0);
        Dbug.i("VideoTextureRenderer", "0= " + mMvpMatrix[0] + " " + mMvpMatrix[1] + " " + mMvpMatrix[2] + " " + mMvpMatrix[3]);
        Dbug.i("VideoTextureRenderer", "1= " + mMvpMatrix[4] + " " + mMvpMatrix[5] + " " + mMvpMatrix[6] + " " + mMvpMatrix[7]);
        Dbug.i("VideoTextureRenderer", "2= " + mMvpMatrix[8] + " " + mMvpMatrix[9] + " " + mMvpMatrix[10] + " " + mMvpMatrix[11]);
        Dbug.i("VideoTextureRenderer", "3= " + mMvpMatrix[12] + " " + mMvpMatrix[13] + " " + mMvpMatrix[14] + " " + mMvpMatrix[15]);
    }

    public void setVRMode(boolean mode) {
        isVRMode = mode;
    }
    /**
     * Builds two image hotspots placed at y = 15 and y = -15 for the sphere plugin, then the
     * chain: OES input, then one projection stage chosen by planeMode, then customizedFilters with
     * a pass-through placeholder that switchLastFilter later replaces. The screen drawer is kept
     * outside the group because it draws the FBO result to the screen.
     */
    public void initFilter() {
        hotspotList = new ArrayList<>();
        statusHelper.setPanoStatus(PanoStatus.IDLE);
//        统一为单双屏效果的模式
        statusHelper.setPanoDisPlayMode(PanoMode.SINGLE_SCREEN);
        statusHelper.setPanoInteractiveMode(PanoMode.TOUCH);
        ImageHotspot hotspot1 = ImageHotspot.with(statusHelper.getContext())
                .setPositionOrientation(PositionOrientation
                        .newInstance()
                        .setY(15)
                        .setAngleX(90)
                        .setAngleY(-90)
                )
                .setBitmap(TextImageGenerator.newInstance()
                        .setPadding(25)
                        .setTextColor(Color.parseColor("#FFCE54"))
                        .setBackgroundColor(Color.parseColor("#22000000"))
                        .setTypeface(Typeface
                                .createFromAsset(
                                        statusHelper.getContext().getAssets(),
                                        "fonts/font_26.ttf"
                                ))
                        .setTextSize(55)
                        .addTextToImage(""));
        hotspotList.add(hotspot1);
        ImageHotspot hotspot2 = ImageHotspot
                .with(statusHelper.getContext())
                .setPositionOrientation(PositionOrientation
                        .newInstance()
                        .setY(-15)
                        .setAngleX(-90)
                        .setAngleY(-90)
                ).setImagePath("imgs/hotspot_logo.png");
        hotspotList.add(hotspot2);
        filterGroup = new FilterGroup();
        customizedFilters=new FilterGroup();
        // Only the video path creates the OES filter; initGLComponents and onDrawFrame cast
        // firstPassFilter to OESFilter, so they depend on imageMode being false.
        if (!imageMode) {
            firstPassFilter = new OESFilter(statusHelper.getContext());
        }
        filterGroup.addFilter(firstPassFilter);

        spherePlugin.setHotspotList(hotspotList);
        spherePlugin.setSurfaceSize(width, height);
        orthoFilter = new OrthoFilter(statusHelper, 3);
        orthoFilter.updateProjection(width, height);

        if (!planeMode) {
            filterGroup.addFilter(spherePlugin);
        } else {
            filterGroup.addFilter(orthoFilter);
        }
        customizedFilters.addFilter(new PassThroughFilter(statusHelper.getContext()));
        filterGroup.addFilter(customizedFilters);
        screenDrawer = new PassThroughFlipFilter(statusHelper.getContext());
    }

    /**
     * Latches the newest frame into the OES texture and gives its transform to the OES filter
     * before the group draws, so each pass samples the current frame with the right orientation.
     */
    private void onDrawFrame() {
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (!imageMode) {
            videoTexture.updateTexImage();
            videoTexture.getTransformMatrix(((OESFilter) firstPassFilter).getSTMatrix());
        }
        filterGroup.drawToFBO(0, this.fbo);

        // fbo is null until the pre-draw task queued by alignRenderingAreaWithTexture has created
        // it, so the screen pass is skipped until then.
        if (this.fbo != null) {
            screenDrawer.onDrawFrame(this.fbo.getFrameBufferTextureId());
        }
    }

    @Override
    protected void startRecord() {
    }

    @Override
    protected void setFilter() {

    }

    @Override
    protected void record(){

    }

    @Override
    protected void endRecord(){

    }

    private void convertToBitmap() {

    }

    public void initMatrix() {

    }

    /**
     * With both widths zero it throws; with only one zero it returns and queues no FBO. For type 5
     * the FBO uses the video width and keeps the surface aspect ratio. Example: surface 1000×2000
     * and videoWidth 1500 give 1500 × (int)(2000 × 1.5) = 1500×3000.
     */
    private void alignRenderingAreaWithTexture() {
        Dbug.i("VideoTextureRenderer","alignRenderingAreaWithTexture");
        if (width == 0 && videoWidth == 0) {
            Dbug.i("VideoTextureRenderer","alignRenderingAreaWithTexture width == 0 && videoWidth == 0");
            throw new RuntimeException();
        }
        if (width == 0 || videoWidth == 0) {
            Dbug.i("VideoTextureRenderer","alignRenderingAreaWithTexture width == 0 || videoWidth == 0");
            return;
        }
        if (this.renderSizeType == 5) {
            resolvedWidth = videoWidth;
            resolvedHeight = (int) (height * ((double) videoWidth / (double) width));
        } else {
            resolvedWidth = width;
            resolvedHeight = height;
        }
        Dbug.i("VideoTextureRenderer","addPreDrawTask fbo");
        // The FBO is created in a pre-draw task of the filter group rather than here, replacing the
        // previous one, and the filters are resized to match it.
        this.filterGroup.addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                Dbug.i("VideoTextureRenderer","addPreDrawTask create fbo");
                // The old FBO is destroyed before its replacement is made so repeated re-aligns do
                // not leak framebuffers; the filters are then resized to the new size.
                if (VideoTextureRenderer.this.fbo != null) {
                    VideoTextureRenderer.this.fbo.destroy();
                }
                VideoTextureRenderer.this.fbo = FBO.newInstance().create(resolvedWidth, resolvedHeight);
                VideoTextureRenderer.this.filterGroup.onFilterChanged(resolvedWidth, resolvedHeight);

            }
        });
    }

    /**
     * Same swap as setFilterNumb but chosen by type; since type is final and captured, each queued
     * task uses its own type.
     */
    public void switchFilter(final FilterType type) {
        this.filterGroup.addPreDrawTask(new Runnable() {
            @Override
            public void run() {
                customizedFilters.switchLastFilter(FilterFactory.createFilter(type, statusHelper.getContext()));
                alignRenderingAreaWithTexture();
            }
        });
    }

    /**
     * screenDrawer exists only after initFilter has run, so this and setScale need
     * initGLComponents to have been called first.
     */
    public void setDegrees(float degrees) {
        screenDrawer.setDegrees(degrees);
    }

    public void setScale(float scale) {
        screenDrawer.setScale(scale);
    }

    /**
     * Writes the display mode into statusHelper, which spherePlugin reads.
     */
    public void setScreenMode(boolean isDual) {
        if (isDual) {
            statusHelper.setPanoDisPlayMode(PanoMode.DUAL_SCREEN);
        } else {
            statusHelper.setPanoDisPlayMode(PanoMode.SINGLE_SCREEN);
        }
    }

    /**
     * Separate setup path: it makes its own external texture and SurfaceTexture and hands the
     * SurfaceTexture to mCreatedTexture so a producer can be attached, then gives each frame rect
     * its shader program.
     */
    private void initWater() {
        mFrameRect = new FrameRect();
        mFBOFrameRect = new FBOFrameRect();
        texturesID = GlUtil.createExternalTextureObject();
        videoTexture = new SurfaceTexture(texturesID);
        videoTexture.setOnFrameAvailableListener(this);
        if (mCreatedTexture != null) {
            mCreatedTexture.onCreated(videoTexture);
        }

        mFrameRect.setShaderProgram(new FrameRectSProgram());
        mFBOFrameRect.setShaderProgram((new WaterSignSProgram()));
    }

    private void drawFrameWater() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending; the clear colour set
        // on the next line takes effect only from the following glClear.
        GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(.0f, .0f, .0f, 1f);

        // Latches the newest frame and its transform before drawing, so the rectangle shows the
        // current image the right way up across the full surface.
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(mTmpMatrix);
        // mFrameRect draw VideoTexture
        GLES20.glViewport(0, 0, width, height);
        mFrameRect.drawFrame(texturesID, mTmpMatrix);
    }
}
