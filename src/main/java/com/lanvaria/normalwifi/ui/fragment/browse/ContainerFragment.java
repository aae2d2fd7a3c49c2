/*
 * Shows a tabbed pager of file-browser pages and sends clicks from the toolbar and the bottom bar
 * to whichever page is current. onCreateView inflates the layout, finds the bottom-bar views on
 * the host activity and builds the indicator pager in initToolbar. onActivityCreated then attaches
 * the FilePageAdapter. Leaving a page, whether by switching tabs or by pausing, calls
 * onPageChanged on it. Every page the adapter hands back is cast to FileBrowserFragment, so each
 * page must be one.
 */
package com.lanvaria.normalwifi.ui.fragment.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.roughike.bottombar.BottomBar;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.adapter.FilePageAdapter;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ContainerFragment extends BaseFragment implements IndicatorViewPager.OnIndicatorPageChangeListener, View.OnClickListener {

    private ViewPager vpContainer;
    BottomBar bottomBar;

    TextView tvTitle;
    TextView tvNavigation;
    TextView tvAction;
    FixedIndicatorView fixedIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private FilePageAdapter adapter;

    private LinearLayout llDeletion;
    LinearLayout llOperationBottomBar;
    private LinearLayout llShare;


    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_container, container, false);
        vpContainer = view.findViewById(R.id.container_view_pager);
        if(getActivity()!=null) {
            // The edit-mode bar and its share and delete buttons belong to the activity's layout,
            // not this fragment's view, so they are looked up there.
            bottomBar = getActivity().findViewById(R.id.bottombar);
            llOperationBottomBar = getActivity().findViewById(R.id.edit_mode_bar);
            llShare = getActivity().findViewById(R.id.pop_bottom_bar_share);
            llDeletion = getActivity().findViewById(R.id.pop_bottom_bar_delete);
        }
        // This must come after the lookups above, because initToolbar uses vpContainer, llDeletion
        // and llShare.
        initToolbar(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only once, and given to each new pager. onCreateView has
        // already run initToolbar, so indicatorViewPager exists here.
        if(adapter==null){
            adapter = new FilePageAdapter(mApplication, getChildFragmentManager());
        }
        indicatorViewPager.setAdapter(adapter);
    }

    /**
     * The page being left is found with getExitFragment(preItem) and told it changed. Share shows
     * only when the new page is index 0, so moving from page 0 to page 2 notifies page 0 and hides
     * share.
     */
    @Override
    public void onIndicatorPageChange(int preItem, int currentItem) {

        ((FileBrowserFragment)adapter.getExitFragment(preItem)).onPageChanged();
        if(currentItem==0){
            llShare.setVisibility(View.VISIBLE);
        }else {
            llShare.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pausing counts as leaving the page, so the current page gets the same onPageChanged call
     * before super.onPause.
     */
    @Override
    public void onPause() {
        ((FileBrowserFragment)adapter.getCurrentFragment()).onPageChanged();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Each of the four branches forwards to the current page,
        // and any other view does nothing.
        if(v == tvAction){
            ((FileBrowserFragment)adapter.getCurrentFragment()).onAction();
        }else if(v == tvNavigation){
            ((FileBrowserFragment)adapter.getCurrentFragment()).onNavigation();
        }else if(v == llDeletion){
            ((FileBrowserFragment)adapter.getCurrentFragment()).onDeletion();
        }else if(v == llShare){
            ((FileBrowserFragment)adapter.getCurrentFragment()).onSharing();
        }
    }


    private void initToolbar(View view) {
        view.findViewById(R.id.toolbar_navigation).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        // The tab indicator takes the title's place. The selected tab is yellow at normal text
        // size, the others white and smaller, with a 6-pixel yellow bar under the selected one.
        fixedIndicatorView=view.findViewById(R.id.local_file_indicator);
        fixedIndicatorView.setVisibility(View.VISIBLE);
        fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener()
                .setColorId(mApplication, R.color.yellow,R.color.text_white)
                .setSizeId(mApplication, R.dimen.text_normal,R.dimen.text_smaller_x));
        fixedIndicatorView.setDividerPadding(6);
        fixedIndicatorView.setScrollBar(new ColorBar(mApplication, Color.YELLOW, 6));
        fixedIndicatorView.setSplitMethod(0);
        // Three pages on each side stay alive off screen, so swiping between tabs does not destroy
        // and recreate them.
        vpContainer.setOffscreenPageLimit(3);
        // The wrapper exists from here on, which onActivityCreated relies on when it sets the
        // adapter. Registering this fragment is what makes onIndicatorPageChange fire.
        indicatorViewPager=new IndicatorViewPager(fixedIndicatorView,vpContainer);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);
        tvNavigation = view.findViewById(R.id.toolbar_navigation);
        tvNavigation.setBackgroundResource(R.drawable.ic_return_press);
        tvTitle = view.findViewById(R.id.toolbar_title);
        tvAction = view.findViewById(R.id.toolbar_action);
        tvAction.setBackgroundResource(R.mipmap.ic_edit_white);
        tvNavigation.setVisibility(View.VISIBLE);
        tvNavigation.setOnClickListener(this);
        tvAction.setOnClickListener(this);
        // The delete and share buttons sit in the activity's bar, yet their clicks still arrive at
        // this fragment's onClick.
        llDeletion.setOnClickListener(this);
        llShare.setOnClickListener(this);
    }
}
