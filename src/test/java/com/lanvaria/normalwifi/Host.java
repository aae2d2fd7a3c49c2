package com.lanvaria.normalwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android's part for the app under Robolectric: launches the manifest's launcher activity on a phone screen, brings
 * up each activity and service the app starts (an activity's launch mode decides whether the one already up gets the
 * intent), resumes the activity below when the top one finishes, answers the app's permission requests, reports the
 * phone joined to a Wi-Fi network and the networks the app requests as available, gives each shown TextureView its
 * surface, keeps the media store, tells the media player about each source, reports the phone's storage, has the
 * phone's camera (PhoneCamera), video decoder (Decoder, Texture) and microphone (it hands over silence in real time, at
 * the rate the app opened it) and runs the main looper.
 */
public final class Host {
    /** A common phone screen: 1080x1920 pixels. */
    private static final String PHONE = "w360dp-h640dp-xxhdpi";
    public final Application app = RuntimeEnvironment.getApplication();
    /** Whether the user grants the permissions the app asks for. */
    public boolean grant = true;
    /** The system's media store. */
    public final Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    /** Each source the app's media players opened, in order. */
    public final List<DataSource> played = new CopyOnWriteArrayList<>();
    private boolean joined;
    private int startId;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> answered = new HashSet<>();
    private final Map<TextureView, SurfaceTexture> surfaces = new HashMap<>();

    public Host() {
        // each test is a new process: the file provider reads its roots again from this test's folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (storage.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // Robolectric's player decodes nothing: a file plays for a minute, a stream until it is closed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            boolean stream = sourceOf(source).matches("^(tcp|udp|rtsp|http)://.*");
            return new ShadowMediaPlayer.MediaInfo(stream ? Integer.MAX_VALUE : 60000, 0);
        });
        // Robolectric's microphone returns each read at once: the phone's hands over silence at its rate (16-bit samples).
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 0);
                try {
                    Thread.sleep(size * 1000L / (record.getSampleRate() * record.getChannelCount() * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static String sourceOf(DataSource source) {
        return ReflectionHelpers.getField(source, "dataSource");
    }

    /** Starts the activity the manifest names for the launcher, on a phone screen. */
    public Activity launch() {
        RuntimeEnvironment.setQualifiers(PHONE);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity on top that is not finishing, or null. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return null;
    }

    private Activity start(Intent intent) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Activity below = top();
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = activities.get(i);
                boolean onTop = c.get() == below;
                if (c.get().isFinishing() || c.get().getClass() != type) continue;
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || onTop && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    // the one already up gets the intent; a single task's activities above it end
                    for (ActivityController<? extends Activity> above : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                        end(above);
                        activities.remove(above);
                    }
                    if (!onTop) c.restart().resume();
                    c.newIntent(intent);
                    return c.get();
                }
            }
            if (below != null) controllerOf(below).pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            activities.add(c);
            return c.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : activities) if (c.get() == a) return c;
        throw new IllegalArgumentException(a.toString());
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    /** Reports the phone joined to the Wi-Fi network of this name (a sticky broadcast, as the system sends). */
    public void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        joined = true;
    }

    /** One round of the system's work, then 20 ms of the main looper. */
    public void step() {
        try {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (isOurs(intent)) start(intent);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (isOurs(intent)) startService(intent);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                Activity a = c.get();
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request != null && answered.add(request)) {
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
                    a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                if (a.isFinishing()) {
                    end(c);
                    activities.remove(c);
                }
            }
            Activity top = top();
            if (top != null) {
                ActivityController<? extends Activity> c = controllerOf(top);
                if (!((LifecycleOwner) top).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) c.restart().resume();
                giveSurfaces(top.getWindow().getDecorView());
            }
            for (Map.Entry<TextureView, SurfaceTexture> e : new ArrayList<>(surfaces.entrySet())) {
                if (!e.getKey().isAttachedToWindow()) {
                    surfaces.remove(e.getKey());
                    if (e.getKey().getSurfaceTextureListener().onSurfaceTextureDestroyed(e.getValue())) e.getValue().release();
                }
            }
            if (joined) {
                ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
                for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                    if (answered.add(cb)) cb.onAvailable(ShadowNetwork.newInstance(1));
                }
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** As the window draws: each shown TextureView that has no surface yet gets one. */
    private void giveSurfaces(View v) {
        if (v instanceof TextureView && v.isShown() && v.getWidth() > 0 && !surfaces.containsKey(v)) {
            TextureView view = (TextureView) v;
            SurfaceTexture surface = new SurfaceTexture(surfaces.size() + 1);
            view.setSurfaceTexture(surface);
            surfaces.put(view, surface);
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) giveSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void end(ActivityController<? extends Activity> c) {
        Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
        if (state != Lifecycle.State.DESTROYED) c.destroy();
    }

    /** Ends every activity and service brought up, as when the app's task is closed. */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) end(activities.get(i));
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        ShadowLooper.idleMainLooper();
    }

    private boolean isOurs(Intent intent) {
        return intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName());
    }

    /** Steps until done, for at most 60 s (the phone's encoder can take that long to finish a file on a slow machine). */
    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            step();
        }
    }

    /** Steps for that long, on the wall clock and on the app's clock both, however slowly a step runs. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis, appEnd = SystemClock.uptimeMillis() + millis;
        while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < appEnd) step();
    }

    /** The system's media store: keeps the rows the app inserts and the paths of the rows it deletes. */
    public static class Media extends ContentProvider {
        public final List<ContentValues> inserted = new ArrayList<>();
        public final List<String> deleted = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(args[0]);
            return 1;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone's camera (set in robolectric.properties): Robolectric's, whose preview also hands a frame to the
     * preview callback at the preview rate on the main looper (NV21 of the preview size, a grey ramp that moves).
     */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable frame = this::frame;
        private int shift;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            main.removeCallbacks(frame);
            main.post(frame);
        }

        private void frame() {
            if (!isPreviewing() || isReleased()) return;
            Camera.Parameters p = getParameters();
            int w = p.getPreviewSize().width, h = p.getPreviewSize().height;
            byte[] nv21 = new byte[w * h * 3 / 2];
            for (int i = 0; i < w * h; i++) nv21[i] = (byte) (i % w + shift);
            Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
            shift += 4;
            invokePreviewCallback(nv21);
            main.postDelayed(frame, 1000 / p.getPreviewFrameRate());
        }
    }

    /**
     * The phone's video decoder (set in robolectric.properties): Robolectric's media player, which decodes nothing, but
     * while it plays into a Surface made from a SurfaceTexture, signals a new frame on that SurfaceTexture at the
     * stream's frame rate, through its own frame-available listener and handler, as Android's native side does.
     */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        private final Runnable frame = this::frame;
        private WeakReference<SurfaceTexture> texture;
        private int frameRate;

        @Implementation
        protected void _setVideoSurface(Surface surface) {
            texture = surface == null ? null : Texture.byName.get(ReflectionHelpers.<String>getField(surface, "mName"));
        }

        @Implementation
        protected void start() {
            super.start();
            frameRate = frameRate(sourceOf(getDataSource()));
            getHandler().removeCallbacks(frame);
            getHandler().post(frame);
        }

        private void frame() {
            if (!isPlaying()) return;
            if (texture != null) ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ReflectionHelpers.ClassParameter.from(WeakReference.class, texture));
            getHandler().postDelayed(frame, 1000 / frameRate);
        }

        /** A live stream's session description (tcp://) names its frame rate; other sources play at 30. */
        private static int frameRate(String source) {
            Uri uri = Uri.parse(source);
            if (!"tcp".equals(uri.getScheme())) return 30;
            try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
                socket.setSoTimeout(1000);
                Matcher m = Pattern.compile("a=framerate:(\\d+)").matcher(new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
                return m.find() ? Integer.parseInt(m.group(1)) : 30;
            } catch (IOException e) {
                return 30;
            }
        }
    }

    /**
     * The phone's SurfaceTextures (set in robolectric.properties): Robolectric's, keeping the weak reference that each
     * hands to its native part, by the name that a Surface made from it takes, so the decoder can signal its frames.
     */
    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {
        static final Map<String, WeakReference<SurfaceTexture>> byName = Collections.synchronizedMap(new HashMap<>());
        @RealObject
        private SurfaceTexture real;

        @Implementation
        protected void nativeInit(boolean detached, int texture, boolean singleBuffered, WeakReference<SurfaceTexture> self) {
            byName.put(real.toString(), self);
        }
    }
}
