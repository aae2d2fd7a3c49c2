/*
 * Builds a floating vertical menu of image rows from a map of level to drawable id, and places it
 * beside or above an anchor view. The constructor makes one ImageView per map entry. Each row's
 * click handler dismisses the window and then passes the entry's key, its drawable id and its row
 * index to the listener set through setOnPopItemClickListener. Both show methods measure the
 * content first, because its unspecified size is needed to centre the menu on the anchor.
 */
package com.lanvaria.normalwifi.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Map;

/**
 * A column of icons, one per entry of the level map (level to drawable id). A tap closes the menu
 * and reports the level, its drawable and its row.
 */
public class PopupMenu extends PopupWindow {
    /**
     * Read when a row is tapped, so a listener set after construction still gets taps; while it is
     * null, taps only close the menu.
     */
    private OnPopItemClickListener mOnPopItemClickListener;

    public interface OnPopItemClickListener {
        void onItemClick(int level, Integer resId, int position);
    }

    public PopupMenu(Context context, Map<Integer, Integer> levels) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Eight density-independent pixels in pixels, e.g. 8 × 2.0 = 16 on a density-2 screen.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        int position = 0;
        for (final Map.Entry<Integer, Integer> entry : levels.entrySet()) {
            // The row index follows the map's iteration order and starts at 0.
            final int row = position++;
            ImageView item = new ImageView(context);
            item.setImageResource(entry.getValue());
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the listener runs, so a listener that reopens
                    // the menu is not undone by this same click.
                    dismiss();
                    if (mOnPopItemClickListener != null) {
                        mOnPopItemClickListener.onItemClick(entry.getKey(), entry.getValue(), row);
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Being focusable and touchable outside lets a touch outside the window or the back key
        // close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mOnPopItemClickListener = listener;
    }

    /**
     * Shows the menu beside the anchor's right edge, centred on it vertically.
     */
    public void showAsRight(View anchor) {
        int[] location = measure(anchor);
        // Example: an anchor top of 100, an anchor height of 40 and a menu height of 120 give y =
        // 100 + (40 − 120) / 2 = 60.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(),
                location[1] + (anchor.getHeight() - getContentView().getMeasuredHeight()) / 2);
    }

    /**
     * Shows the menu above the anchor, centred on it horizontally.
     */
    public void showAsUp(View anchor) {
        int[] location = measure(anchor);
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() - getContentView().getMeasuredWidth()) / 2,
                location[1] - getContentView().getMeasuredHeight());
    }

    private int[] measure(View anchor) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        return location;
    }
}
