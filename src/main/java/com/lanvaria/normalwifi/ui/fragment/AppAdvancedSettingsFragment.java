/*
 * Binds three switches to three boolean preferences. KEYS and SWITCHES are paired by index, and
 * each key is stored in its switch's tag so one listener can tell the switches apart. Each change
 * is written to preferences at once. The log switch also tells an already running
 * CommunicationService to act on the change.
 */
package com.lanvaria.normalwifi.ui.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.util.PreferencesHelper;

/**
 * Switches for the app's boolean preferences: rtsp_state (live view over RTSP), debug_settings
 * (the live view's debug panel) and log_settings (CommunicationService's log recorder).
 */
public class AppAdvancedSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must keep the same order and length as SWITCHES, because the loop indexes both with one
     * counter.
     */
    private static final String[] KEYS = {"rtsp_state", "debug_settings", "log_settings"};
    private static final int[] SWITCHES = {R.id.advanced_rtsp_switch, R.id.advanced_debug_switch, R.id.advanced_log_switch};

    public static AppAdvancedSettingsFragment newInstance() {
        return new AppAdvancedSettingsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initToolbar();
        View view = inflater.inflate(R.layout.fragment_advanced_settings, container, false);
        for (int i = 0; i < KEYS.length; i++) {
            Switch sw = view.findViewById(SWITCHES[i]);
            sw.setTag(KEYS[i]);
            // A missing preference reads as false. The state is set before the listener is
            // attached, so opening the screen writes no preferences and sends no service command.
            sw.setChecked(PreferencesHelper.getSharedPreferences(mApplication).getBoolean(KEYS[i], false));
            sw.setOnCheckedChangeListener(this);
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String key = (String) button.getTag();
        PreferencesHelper.putBooleanValue(mApplication, key, isChecked);
        // A running service toggles its recorder on command 3; one started later reads the
        // preference itself when it is created.
        if ("log_settings".equals(key) && isCommunicationServiceRunning()) {
            Intent intent = new Intent(mApplication, CommunicationService.class);
            intent.putExtra("service_command", 3);
            mApplication.startService(intent);
        }
    }

    private boolean isCommunicationServiceRunning() {
        ActivityManager am = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services without a cap. A service matches by its
        // full class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (CommunicationService.class.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /**
     * Same toolbar wiring as the About screen, with the advanced settings title. getActivity is
     * checked again inside the click, when the fragment may be detached.
     */
    private void initToolbar() {
        if (getActivity() == null) return;
        TextView navigationTV = getActivity().findViewById(R.id.toolbar_navigation);
        navigationTV.setBackgroundResource(R.drawable.ic_return_press);
        navigationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(getString(R.string.advanced_settings));
    }
}
