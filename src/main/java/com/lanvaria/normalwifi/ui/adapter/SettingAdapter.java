/*
 * Backs a ListView with SettingItem rows, each shown as its name and its value as text, and
 * inflates a row only when the list has no recycled view to reuse.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.SettingItem;

import java.util.List;

/**
 * Name/value rows of a settings list. A null value shows nothing on the right.
 */
public class SettingAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SettingItem> mItems;

    public SettingAdapter(Context context, List<SettingItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false, since the list view attaches rows itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting, parent, false);
        }
        SettingItem item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.item_setting_name)).setText(item.getName());
        // The value text is set on every call, as empty text for null, so a recycled row never
        // keeps the previous row's value; a value of 5 shows as "5".
        Object value = item.getValue();
        ((TextView) convertView.findViewById(R.id.item_setting_value)).setText(value == null ? "" : String.valueOf(value));
        return convertView;
    }
}
