/*
 * Opens one device settings page, chosen by the key_page extra, in a fragment container, and wires
 * the shared toolbar around it. The back arrow runs the usual back handling. The policy icon does
 * nothing on its own: it forwards its click to whichever fragment is in the container, but only if
 * that fragment listens for clicks. The page fragment is created only on a fresh start; after
 * recreation the fragment manager brings back the page already shown.
 */
package com.lanvaria.normalwifi.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.fragment.settings.DeviceHelpFragment;
import com.lanvaria.normalwifi.ui.fragment.settings.DevicePhotoQualityFragment;
import com.lanvaria.normalwifi.ui.fragment.settings.DevicePwdFragment;
import com.lanvaria.normalwifi.ui.fragment.settings.DeviceWiFiChannelFragment;

/**
 * Hosts one device settings page under a toolbar that the page sets up itself. Pages: 0 password,
 * 1 help guide, 2 photo quality, 3 Wi-Fi mode. A tap on the policy icon goes to the page shown.
 */
public class DeviceSettingActivity extends BaseActivity {
    public ImageView ivPolicy;
    public View tvNavigation;

    public static void start(Activity activity, int page) {
        activity.startActivity(new Intent(activity, DeviceSettingActivity.class).putExtra("key_page", page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        ivPolicy = findViewById(R.id.device_to_policy);
        tvNavigation = findViewById(R.id.toolbar_navigation);
        tvNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.device_setting_container);
                // A page that doesn't implement View.OnClickListener ignores the icon, so the tap
                // has no effect there.
                if (fragment instanceof View.OnClickListener) {
                    ((View.OnClickListener) fragment).onClick(v);
                }
            }
        });
        // On recreation the fragment manager restores the fragment it held. Replacing it here
        // would put a fresh page over the one the user had open.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        // A missing extra, or any number other than 1, 2 or 3, falls to the default, so key_page 7
        // opens the password page.
        switch (getIntent().getIntExtra("key_page", 0)) {
            case 1:
                fragment = new DeviceHelpFragment();
                break;
            case 2:
                fragment = new DevicePhotoQualityFragment();
                break;
            case 3:
                fragment = new DeviceWiFiChannelFragment();
                break;
            default:
                fragment = new DevicePwdFragment();
                break;
        }
        // Not on the back stack, so back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.device_setting_container, fragment).commit();
    }
}
