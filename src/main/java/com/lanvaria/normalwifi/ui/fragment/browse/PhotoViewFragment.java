/*
 * Shows a swipeable gallery of images whose FileInfo list and start index arrive as the
 * "path_list" and "position" arguments. Each page is a PhotoView that Glide fills from a local
 * file or from the connected client's HTTP server on port 8080. onCreateView must run first: it
 * takes the host activity's toolbar title view and finds the pager. onActivityCreated then builds
 * the adapter and shows the start page. Each page selection rewrites the "n / total" counter and
 * sets the toolbar title to the file name; the page listener is removed in onDestroyView.
 */
package com.lanvaria.normalwifi.ui.fragment.browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private TextView tvCounter;

    /**
     * Stays null until onActivityCreated finds arguments, so onPageSelected checks it before use.
     */
    private PhotoViewAdapter mAdapter;


    /**
     * Belongs to the host activity's toolbar, not this fragment's layout; stays null if
     * initToolbar ran while the fragment had no activity.
     */
    private TextView tvTitle;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Runs before inflation because it only reads views from the activity.
        initToolbar();

        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        mViewPager = view.findViewById(R.id.photo_view_pager);
        tvCounter = view.findViewById(R.id.photo_view_counter);
        // Converts a 15dp gap between pages to pixels; at density 2.0 this gives 30px.
        mViewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));

        mViewPager.addOnPageChangeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives a null list; the adapter then counts zero pages and the range
            // check below skips all setup.
            ArrayList<FileInfo> list = bundle.getParcelableArrayList("path_list");
            // A missing key reads as 0, so the first page is used.
            int position = bundle.getInt("position");
            mAdapter = new PhotoViewAdapter(mApplication, list);
            mViewPager.setAdapter(mAdapter);

            // An out-of-range index leaves the pager on its first page and does not set the
            // counter or title.
            if (position >= 0 && position < mAdapter.getCount()) {
                mViewPager.setCurrentItem(position);
                setCounter(position, mAdapter.getCount());
                // getItem cannot return null here because position is below the count.
                String path = mAdapter.getItem(position).getPath();
                if (!TextUtils.isEmpty(path)) {
                    setTitle(path);
                }

            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the pager, which holds this fragment as a listener, from calling
        // back after the view is torn down.
        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no arguments there is no adapter, so nothing is updated.
        if (mAdapter != null) {
            setCounter(position, mAdapter.getCount());
            setTitle(mAdapter.getItem(position).getPath());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Static, so it keeps no reference to the fragment and works only from the passed Context and
     * list.
     */
    private static class PhotoViewAdapter extends PagerAdapter {
        private final List<FileInfo> dataList;
        private final Context mContext;

        PhotoViewAdapter(Context context, List<FileInfo> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        public FileInfo getItem(int position) {
            // Returns null when the list is null or the index is at or past its end.
            return dataList != null && position < dataList.size() ? dataList.get(position) : null;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is built for every page; destroyItem drops it when the pager releases the
            // page.
            PhotoView photoView = new PhotoView(mContext);

            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FileInfo info = getItem(position);
            // Any source other than 0 or 1 uses the stored path as the URL unchanged.
            String url = info.getPath();
            // source 1: local file, source 0: file on the device's HTTP server
            if (info.getSource() == 1) {
                url = "file://"+ info.getPath();
            } else if (info.getSource() == 0) {
                url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, info.getPath());
            }
            // The request is tied to the application context, not the fragment. The centerInside
            // set on this request is applied after the default options, so the whole image fits
            // the page instead of being cropped. DiskCacheStrategy.ALL caches both the source and
            // the decoded result.
            Glide.with(MainApplication.getApplication().getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.bg_thumbnail_default)
                            .error(R.mipmap.ic_default_picture)
                            .format(DecodeFormat.PREFER_ARGB_8888))
                    .load(url)
                    .centerInside()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .centerInside())


                    .into(photoView);

            // The view itself is the page key; isViewFromObject matches by identity.
            container.addView(photoView);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Styles the activity's shared toolbar for this screen and wires its back arrow; does nothing
     * when the fragment is detached.
     */
    private void initToolbar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        LinearLayout toolbar = activity.findViewById(R.id.generate_toolbar);
        // Transparent so the toolbar sits over the photo.
        toolbar.setBackgroundResource(R.color.background_transparent);
        TextView leftNav = activity.findViewById(R.id.toolbar_navigation);
        leftNav.setBackgroundResource(R.drawable.ic_return_press);
         tvTitle = activity.findViewById(R.id.toolbar_title);
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

            }
        });

    }

    private void setCounter(int position, int count) {
        // Converts the zero-based index to one-based: position 2 of 5 pages shows "3 / 5".
        String counter = String.format(Locale.getDefault(), "%d / %d", position + 1, count);
        if (tvCounter != null) {
            tvCounter.setText(counter);
        }
    }

    private void setTitle(String path) {
        if (!TextUtils.isEmpty(path)) {
            String title = formatTitle(path);
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
        }
    }

    /**
     * Keeps the last path segment: "/storage/pics/cat.jpg" gives "cat.jpg", and "a/b/" gives "b"
     * because split drops trailing empty parts. A path with no separator is returned whole, and an
     * empty one gives null.
     */
    private String formatTitle(String path) {
        String title = null;
        if (!TextUtils.isEmpty(path)) {
            title = path;
            if (path.contains(File.separator)){
                String []tmp = path.split(File.separator);
                title = tmp[tmp.length - 1];
            }
        }
        return title;
    }
}
