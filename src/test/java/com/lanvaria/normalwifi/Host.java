package com.lanvaria.normalwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Android's part for the app under Robolectric: launches the manifest's launcher activity, brings up each
 * activity and service the app starts, answers its permission requests, reports the phone joined to a Wi-Fi
 * network and the networks the app requests as available, and runs the main looper.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Whether the user grants the permissions the app asks for. */
    public boolean grant = true;
    private boolean joined;
    private int startId;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> answered = new HashSet<>();

    /** Starts the activity the manifest names for the launcher. */
    public Activity launch() {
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
        Activity below = top();
        if (below != null) controllerOf(below).pause().stop();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            activities.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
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

    /** Steps until done, for at most 20 s. */
    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            step();
        }
    }

    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    /**
     * The phone's camera (set in robolectric.properties): Robolectric's, whose preview also hands a frame to the
     * preview callback at the preview rate on the main looper (NV21 of the preview size, a grey ramp that moves).
     */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class PhoneCamera extends org.robolectric.shadows.ShadowCamera {
        private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        private final Runnable frame = this::frame;
        private int shift;

        @org.robolectric.annotation.Implementation
        protected void startPreview() {
            super.startPreview();
            main.removeCallbacks(frame);
            main.post(frame);
        }

        private void frame() {
            if (!isPreviewing() || isReleased()) return;
            android.hardware.Camera.Parameters p = getParameters();
            int w = p.getPreviewSize().width, h = p.getPreviewSize().height;
            byte[] nv21 = new byte[w * h * 3 / 2];
            for (int i = 0; i < w * h; i++) nv21[i] = (byte) (i % w + shift);
            Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
            shift += 4;
            invokePreviewCallback(nv21);
            main.postDelayed(frame, 1000 / p.getPreviewFrameRate());
        }
    }
}
