/*
 * Supplies the tabs and pages of an indicator pager. Tab titles come from the browse_file_list
 * string array, and each page is one of three file browser fragments built once in the
 * constructor. The page count follows the title array, so that array must hold no more than three
 * entries or getFragmentForPage indexes past the fragment array. Tab views are TextViews, and the
 * first two tabs get a leading icon.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.FileBrowserFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;

/**
 * Tab views and pages for browsing local files.
 */
public final class FilePageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private final Context context;
    private final String[] arrViewPageTableName;
    private final BaseFragment[] arrFragment;
    private int mPosition;
    TextView mTextView;

    public FilePageAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        arrViewPageTableName = context.getResources().getStringArray(R.array.browse_file_list);
        arrFragment = new BaseFragment[]{
                FileBrowserFragment.newInstance(1, "Download"),
                FileBrowserFragment.newInstance(2, "Download"),
                FileBrowserFragment.newInstance(2, "Record")};
    }

    @Override
    public int getCount() {
        return arrViewPageTableName == null ? 0 : arrViewPageTableName.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // Reuses a recycled tab view when one is given; the root of view_list_item must be a
        // TextView for the cast below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_list_item, container, false);
        }

        mTextView = (TextView) convertView;
        mTextView.setGravity(Gravity.CENTER);
        // Positions beyond the title array are left as the view already stands.
        if (arrViewPageTableName != null && (position < arrViewPageTableName.length)) {
            mPosition = position;
            mTextView.setText(arrViewPageTableName[position]);
            if (position == 0) {
                Drawable drawable = convertView.getResources().getDrawable(R.mipmap.btn_shots);
                // A 100x100 px icon in its drawable slot, beside the title.
                drawable.setBounds(0, 0, 100, 100);
                mTextView.setCompoundDrawables(drawable, null, null, null);
                // Leaves 10 px between the icon and the title.
                mTextView.setCompoundDrawablePadding(10);
            } else if (position == 1) {
                Drawable drawable = convertView.getResources().getDrawable(R.mipmap.btn_video_start);
                drawable.setBounds(0, 0, 100, 100);
                mTextView.setCompoundDrawables(drawable, null, null, null);
                mTextView.setCompoundDrawablePadding(10);
            }

        }
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Returns the fragment made in the constructor for this page, not a new one.
        return arrFragment[position];
    }

    public void updateTextView() {}
}
