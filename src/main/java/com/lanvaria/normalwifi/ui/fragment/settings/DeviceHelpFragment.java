/*
 * Shows a four-page help guide in a ViewPager. Left and right arrow buttons step through the
 * pages, and every page change swaps arrow visibility and the toolbar title. The toolbar lives in
 * the host activity: this fragment colours it blue, sets the help title, and hides its action
 * button. When hosted by DeviceSettingActivity it also shows that activity's policy icon. The
 * shared click handler also opens a policy dialog whose confirmation stores an agreement flag in
 * preferences.
 */
package com.lanvaria.normalwifi.ui.fragment.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.ui.activity.me.DeviceSettingActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.PolicyDialog;
import com.lanvaria.normalwifi.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceHelpFragment extends BaseFragment implements View.OnClickListener {
    //ViewPager的试图集合
    private ArrayList<View> viewContainer;
    //ViewPager就是滑动式布局，可以控制图片页面的滑动
    private ViewPager viewpager;
    //从右向左滑动隐藏向左箭头
    private ImageView im_left;
    //从左向右滑动隐藏向右箭头
    private ImageView im_right;
    private int[] image = {R.mipmap.lidl_help0, R.mipmap.lidl_help0, R.mipmap.lidl_help1, R.mipmap.lidl_help1,};
    /**
     * Points at the activity toolbar's title and may be null, so every write checks it.
     */
    TextView tvTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_help, container, false);
        // Called before the pager lookup because it only touches the activity's views, not this
        // layout.
        initToolbar();
        viewpager = view.findViewById(R.id.help_viewpager);
        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        // The list must be filled before the adapter is built, since the adapter keeps this same
        // list and reads its size for the page count.
        initViewPagerView();
        viewpager.setAdapter(new HelpAdapter(viewContainer));
        im_right = view.findViewById(R.id.help_backright);
        im_left = view.findViewById(R.id.help_backleft);
        im_right.setOnClickListener(this);
        im_left.setOnClickListener(this);
        // Registered after both arrows are found because the callback changes their visibility.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each position pairs with the page order set in initViewPagerView: 0 is
                // item_help_two, 1 is item_help_four, 2 is item_help_one.
                if (position == 0) {
                    im_left.setVisibility(View.GONE);
                    im_right.setVisibility(View.VISIBLE);
                    if (tvTitle != null) {
                        tvTitle.setText(getString(R.string.title_help));
                    }
                } else if (position == 1) {
                    im_left.setVisibility(View.VISIBLE);
                    im_right.setVisibility(View.VISIBLE);
                    if (tvTitle != null) {
                        tvTitle.setText(getString(R.string.msg_note_title));
                    }
                } else if (position == 2) {
                    im_left.setVisibility(View.VISIBLE);
                    im_right.setVisibility(View.VISIBLE);
                    if (tvTitle != null) {
                        tvTitle.setText(getString(R.string.msg_reset_title));
                    }
                } else if (position == viewContainer.size() - 1) {
                    im_right.setVisibility(View.GONE);
                    im_left.setVisibility(View.VISIBLE);
                    if (tvTitle != null) {
                        tvTitle.setText(getString(R.string.title_help_guide));
                    }
                } else {
                    im_right.setVisibility(View.VISIBLE);
                    im_left.setVisibility(View.VISIBLE);
                    if (tvTitle != null) {
                        tvTitle.setText(getString(R.string.title_help_guide));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    private void initViewPagerView() {
        viewContainer = new ArrayList<View>();
        View helpTwo = LayoutInflater.from(getContext()).inflate(R.layout.item_help_two, null);
        View helpFour = LayoutInflater.from(getContext()).inflate(R.layout.item_help_four, null);
        View helpOne = LayoutInflater.from(getContext()).inflate(R.layout.item_help_one, null);
        View helpThree = LayoutInflater.from(getContext()).inflate(R.layout.item_help_three, null);
        // Insertion order here sets page order, which the titles in onPageSelected rely on.
        viewContainer.add(helpTwo);
        viewContainer.add(helpFour);
        viewContainer.add(helpOne);
        viewContainer.add(helpThree);
    }

    /**
     * Each constructor fills only one source. getCount and instantiateItem use the view list when
     * it is set and fall back to the image IDs otherwise.
     */
    public class HelpAdapter extends PagerAdapter {

        private int[] image;
        ArrayList<View> viewContainer;

        public HelpAdapter(int[] image) {
            this.image = image;
        }

        public HelpAdapter(ArrayList<View> viewContainer) {
            this.viewContainer = viewContainer;
        }

        @Override
        public int getCount() {
            if (viewContainer != null) {
                return viewContainer.size();
            } else {
                return image.length;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (viewContainer != null) {
                // The same View instance is reused each time its page is created. This works only
                // because destroyItem detaches it first, since a view that still has a parent
                // cannot be added again.
                container.addView(viewContainer.get(position));
                return viewContainer.get(position);
            } else {
                // In the image-array mode each page gets a fresh ImageView.
                ImageView imageview = new ImageView(getContext());
                imageview.setImageResource(image[position]);
                container.addView(imageview);
                return imageview;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by the arrow buttons and the toolbar action view. Clicks from both arrows also
     * trigger onPageSelected, which sets the arrows and title again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_to_policy:

                // Confirming stores "has_agreed_with_agreement" as true; cancelling stores
                // nothing.
                PolicyDialog policyDialog = PolicyDialog.newInstance(new OnClickStateListener() {
                    @Override
                    public void onConfirm() {
                        PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", true);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                policyDialog.show(getFragmentManager(), "policy_dialog");
                break;
            case R.id.help_backright:
                //向右滑动
                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1); //getCurrentItem为获取当前页面
                // ViewPager clamps the index, so pressing right on the last page leaves it there
                // and the arrow stays hidden.
                if (viewpager.getCurrentItem() == viewContainer.size() - 1) {
                    im_right.setVisibility(View.GONE);
                }
                if (viewpager.getCurrentItem() != 0) {
                    im_left.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.help_backleft:
                //向左滑动
                viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                // A step left from page 0 is clamped to 0, and the left arrow is hidden again.
                if (viewpager.getCurrentItem() == 0) {
                    im_left.setVisibility(View.GONE);
                }
                im_right.setVisibility(View.VISIBLE);
                if (viewpager.getCurrentItem() != viewContainer.size() - 1) {
                    im_right.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Prepares the activity's shared toolbar for the help screen; when detached it returns early
     * and tvTitle stays null.
     */
    private void initToolbar() {
        if (getActivity() == null) {
            return;
        }

        LinearLayout toolbar = getActivity().findViewById(R.id.generate_toolbar);

        if (toolbar != null) {
            toolbar.setBackgroundResource(R.color.bg_blue);
        }
        tvTitle = getActivity().findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.title_help));
            tvTitle.setVisibility(View.VISIBLE);
        }
        // Takes this fragment as its click listener but is hidden, so it shows no save action
        // here.
        TextView tvAction = getActivity().findViewById(R.id.toolbar_action);
        if (tvAction != null) {
            tvAction.setText(getString(R.string.save));
            tvAction.setOnClickListener(this);
            tvAction.setVisibility(View.GONE);
        }
        // ivPolicy is a field of DeviceSettingActivity, so the icon is shown only under that host.
        if (getActivity() instanceof DeviceSettingActivity) {
            ((DeviceSettingActivity) getActivity()).ivPolicy.setImageResource(R.mipmap.btn_warning);
            ((DeviceSettingActivity) getActivity()).ivPolicy.setVisibility(View.VISIBLE);
        }
    }
}
