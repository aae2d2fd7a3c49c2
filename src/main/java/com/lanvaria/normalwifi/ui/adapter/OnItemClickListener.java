/*
 * Declares click and long-click callbacks that hand back the clicked view, the item's data of type
 * T and its adapter position.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.view.View;

/**
 * Click callbacks for list items.
 */
public interface OnItemClickListener<T> {

    void onItemClick(View viewClick, T data, int adapterPosition);

    void onItemLongClick(View viewClick, T data, int adapterPosition);
}
