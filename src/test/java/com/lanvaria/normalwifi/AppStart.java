package com.lanvaria.normalwifi;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lanvaria.normalwifi.util.PreferencesHelper;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README "Start"; left out of the test run): the app as Android starts it, hosted by Robolectric.
 * MainApplication and the launcher activity come from the manifest, the device stand-in runs on 127.0.0.1 and
 * the app reaches it by its setting (preference current_ip). Host does the system's part for a few seconds;
 * then the texts of the visible screen are printed and the screen is written as a PNG.
 */
public class AppStart extends StandInTest {
    @Test
    public void start() throws Exception {
        PreferencesHelper.putStringValue(host.app, "current_ip", "127.0.0.1");
        host.joinWifi(device.settings("AP_SSID_INFO").get("ssid"));
        host.launch();
        host.runFor(5000);

        Activity top = host.top();
        View decor = top.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        windows.add(decor);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.isShown() && activityOf(root.getContext()) == top) windows.add(root);
        }
        StringBuilder texts = new StringBuilder("Screen: " + top.getClass().getSimpleName() + "\n");
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (View root : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
            texts.append(root == decor ? "activity:\n" : "dialog:\n");
            collectTexts(root, texts);
        }
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(texts + "PNG: " + png);
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
