// stubs/: stands in for the roughike bottom-bar library's BottomBar (not served by any registry); written from its callers.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.XmlRes;

import org.xmlpull.v1.XmlPullParser;

/**
 * A row of equal-width tabs, one TextView each, built from an XML resource of the form
 * <pre>
 * &lt;tabs&gt;
 *     &lt;tab id="@+id/tab_x" title="@string/x" icon="@drawable/x"/&gt;
 * &lt;/tabs&gt;
 * </pre>
 * Attributes read (no namespace): id (required), title (a string resource or plain text) and
 * icon (a drawable, optional, shown above the title). The selected tab is drawn fully opaque,
 * the others faded.
 */
public class BottomBar extends LinearLayout {
    private static final float UNSELECTED_ALPHA = 0.5f;

    private OnTabSelectListener onTabSelectListener;
    private int currentPosition = -1;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the tabs with those of the XML resource and selects the first one.
     */
    public void setItems(@XmlRes int xmlRes) {
        removeAllViews();
        currentPosition = -1;
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read tabs from resource " + xmlRes, e);
        } finally {
            parser.close();
        }
        if (getChildCount() > 0) {
            showSelected(0);
        }
    }

    private void addTab(XmlResourceParser parser) {
        TextView tab = new TextView(getContext());
        tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        tab.setText(titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title"));
        int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
        if (iconRes != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        final int position = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * The listener is told at once about the tab already selected, then about each change.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentPosition >= 0) {
            listener.onTabSelected(getChildAt(currentPosition).getId());
        }
    }

    /**
     * Selects the tab at a valid position. Selecting the tab already selected changes nothing and
     * tells no one.
     */
    public void selectTabAtPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        showSelected(position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getChildAt(position).getId());
        }
    }

    /**
     * Returns the position of the tab with this id, or -1 if there is none.
     */
    public int findPositionForTabWithId(@IdRes int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                return i;
            }
        }
        return -1;
    }

    private void showSelected(int position) {
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
    }
}
