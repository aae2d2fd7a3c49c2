/*
 * Fills the About screen from the application object: the app name from resources, the version
 * label joined to the version name, and a firmware line from the stored device description. The
 * toolbar belongs to the host activity, so initToolbar works on the activity's views, not the
 * fragment's own.
 */
package com.lanvaria.normalwifi.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.util.ClientManager;

/**
 * The app's name and version, and the device's firmware version while a device is connected.
 */
public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation because it only touches the activity's toolbar, not this
        // fragment's layout.
        initToolbar(R.string.about);
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
        // The line reads as the translated app_version label, a colon and a space, then the
        // version name.
        String version = getString(R.string.app_version) + ": " + mApplication.getAppVersionName();
        ((TextView) view.findViewById(R.id.about_app_version)).setText(version);
        String firmware = mApplication.getDeviceDesc().getFirmware_version();
        // The firmware row stays as the layout declares it unless a device is connected and the
        // stored firmware text is non-empty. Stored firmware text is therefore ignored while no
        // device is connected.
        if (ClientManager.getClient().isConnected() && !TextUtils.isEmpty(firmware)) {
            TextView tvFirmware = view.findViewById(R.id.about_firmware_version);
            tvFirmware.setText(getString(R.string.firmware_version) + ": " + firmware);
            tvFirmware.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Titles the host's (GenericActivity's) toolbar; its navigation goes back.
     */
    private void initToolbar(int title) {
        if (getActivity() == null) return;
        TextView navigationTV = getActivity().findViewById(R.id.toolbar_navigation);
        navigationTV.setBackgroundResource(R.drawable.ic_return_press);
        navigationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time, since the fragment may no longer be attached by
                // then.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(getString(title));
    }
}
