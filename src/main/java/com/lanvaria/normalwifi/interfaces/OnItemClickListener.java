package com.lanvaria.normalwifi.interfaces;

import android.view.View;

/**
 * Item clicks by adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
