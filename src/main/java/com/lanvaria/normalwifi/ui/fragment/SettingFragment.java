/*
 * Shows a fixed list of seven rows and turns a tap into a screen launch. Positions below
 * DEVICE_PAGES.length open DeviceSettingActivity with the matching page. The other positions open
 * GenericActivity with a fragment tag from GENERIC_TAGS. ROWS, DEVICE_PAGES and GENERIC_TAGS must
 * stay aligned, since only the position links a row to its target.
 */
package com.lanvaria.normalwifi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.SettingItem;
import com.lanvaria.normalwifi.ui.activity.GenericActivity;
import com.lanvaria.normalwifi.ui.activity.me.DeviceSettingActivity;
import com.lanvaria.normalwifi.ui.adapter.SettingAdapter;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings tab: the device's settings pages first, then the app's own screens.
 */
public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /** Row names, in row order. */
    private static final int[] ROWS = {R.string.setting_device_password, R.string.setting_photo_quality,
            R.string.setting_wifi_mode, R.string.setting_help_guide,
            R.string.app_storage_manager, R.string.advanced_settings, R.string.about};
    /** DeviceSettingActivity page of each device row; only the help guide (1) needs no device. */
    private static final int[] DEVICE_PAGES = {0, 2, 3, 1};
    /** GenericActivity key_fragment_tag of each app row: storage, advanced settings, about. */
    private static final int[] GENERIC_TAGS = {18, 17, 9};

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        List<SettingItem> items = new ArrayList<>();
        for (int name : ROWS) {
            // Rows get a name but no value, so the adapter leaves the right side blank.
            SettingItem<String> item = new SettingItem<>();
            item.setName(getString(name));
            items.add(item);
        }
        ListView listView = view.findViewById(R.id.setting_list_view);
        listView.setAdapter(new SettingAdapter(inflater.getContext(), items));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null) return;
        if (position < DEVICE_PAGES.length) {
            int page = DEVICE_PAGES[position];
            // Position 1 maps to page 2 (photo quality): while disconnected it shows the toast and
            // nothing opens. Position 3 maps to page 1 and opens either way.
            if (page != 1 && !ClientManager.getClient().isConnected()) {
                ToastUtil.showToastShort(getString(R.string.please_connect_device_to_use));
            } else {
                DeviceSettingActivity.start(getActivity(), page);
            }
        } else {
            Intent intent = new Intent(getActivity(), GenericActivity.class);
            // App rows are counted from the end of the device rows: position 5 gives 5 - 4 = 1, so
            // tag 17, the advanced settings.
            intent.putExtra("key_fragment_tag", GENERIC_TAGS[position - DEVICE_PAGES.length]);
            startActivity(intent);
        }
    }
}
