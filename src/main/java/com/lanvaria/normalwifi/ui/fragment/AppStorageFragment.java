/*
 * Shows external storage use as a two-slice pie chart of free and used space, above a list of
 * storage settings rows. onCreateView sets up the host toolbar and inflates the layout, and
 * onActivityCreated then fills the chart and builds the list. Tapping a row whose name matches the
 * storage path or clean cache string opens a folder picker or a confirm dialog. getData keeps the
 * two matching row objects in fields so the dialog callbacks can change their values and refresh
 * the adapter. onStop dismisses both dialogs and drops their references.
 */
package com.lanvaria.normalwifi.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.SettingItem;
import com.lanvaria.normalwifi.ui.adapter.SettingAdapter;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.BrowseFileDialog;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.IConstant;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.syrelio.imageloader.core.ImageLoader;

/**
 * <Pre>
 *     Desc: 存储管理Fragment
 * </Pre>
 */

public final class AppStorageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PieChart mChart;
    private ListView settingListView;

    private SettingAdapter mAdapter;
    private BrowseFileDialog browseFileDialog;
    private NotifyDialog cleanCacheDialog;
    /**
     * Both rows are assigned inside getData, so they stay null until onActivityCreated has built
     * the list; the dialog callbacks write new values into them.
     */
    private SettingItem<String> storagePathItem;    //存储路径
    private SettingItem<String> cacheSizeItem;      //清理缓存

    public static AppStorageFragment newInstance() {
        return new AppStorageFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation because it only touches views owned by the host activity, which
        // must contain toolbar_navigation and toolbar_title; it does nothing when the fragment is
        // detached.
        initToolbar();

        View view = inflater.inflate(R.layout.fragment_app_storage, container, false);
        mChart = view.findViewById(R.id.app_pie_chart);
        settingListView = view.findViewById(R.id.app_storage_view);

        TextView storageTV = view.findViewById(R.id.app_storage_tv);
        // This overload takes the application and its result is used directly as the label text,
        // while initChartData calls the no-argument overloads to get numbers for the slices.
        storageTV.setText(AppUtils.getExternalMemorySize(mApplication));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initChartView();
        initChartData();

        // The adapter is built here because getData, besides returning the rows, also captures
        // storagePathItem and cacheSizeItem for later updates.
        settingListView.setOnItemClickListener(this);
        mAdapter = new SettingAdapter(mApplication, getData());
        settingListView.setAdapter(mAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the dialog references means the next tap always builds a fresh dialog instead
        // of reusing one tied to a stopped fragment.
        dismissBrowseFileDialog();
        dismissClearCacheDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mAdapter != null) {
            SettingItem item = (SettingItem) mAdapter.getItem(position);
            if (item != null) {
                String settingName = item.getName();
                // Rows are told apart only by their display text, so entries in
                // R.array.storage_operation must equal these strings exactly; any other row is
                // ignored on click.
                if (settingName.equals(getString(R.string.storage_path))) {
                    //存储路径
                    showBrowseFileDialog();
                } else if (settingName.equals(getString(R.string.clean_cache))) {
                    //清理缓存
                    showClearCacheDialog();
                }
            }
        }
    }

    /**
     * 初始化工具条
     */
    private void initToolbar() {
        if (getActivity() == null)
            return;

        TextView navigationTV = getActivity().findViewById(R.id.toolbar_navigation);
        navigationTV.setBackgroundResource(R.drawable.ic_return_press);
        TextView titleTV = getActivity().findViewById(R.id.toolbar_title);
        titleTV.setText(getString(R.string.app_storage_manager));
        navigationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * 初始化图表
     */
    private void initChartView() {
        mChart.getDescription().setEnabled(false);
        // Adds 10 units of top padding so the chart is not drawn flush against the view above it.
        mChart.setExtraOffsets(0, 10.f, 0, 0);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(false);
        // In this chart library an angle of zero points to three o'clock, so -90 starts the first
        // slice, free space, at twelve o'clock; rotation by touch is turned off.
        mChart.setRotationAngle(-90);
        mChart.setRotationEnabled(false);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
    }

    /**
     * 初始化图表数据
     */
    private void initChartData() {
        float remainingStorage = AppUtils.getAvailableExternalMemorySize();
        float totalStorage = AppUtils.getExternalMemorySize();
        // Used space is derived rather than read: with a total of 64,000,000,000 and
        // 20,000,000,000 available, the used slice is 44,000,000,000.
        float usedStorage = totalStorage - AppUtils.getAvailableExternalMemorySize();

        ArrayList<PieEntry> entries = new ArrayList<>();
        PieEntry remainingStorageEntry = new PieEntry(remainingStorage, getString(R.string.remaining_storage));
        PieEntry usedStorageEntry = new PieEntry(usedStorage, getString(R.string.used_storage));
        entries.add(remainingStorageEntry);
        entries.add(usedStorageEntry);

        // The data set label is empty, and a selection shift of zero keeps a tapped slice from
        // moving outward.
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSelectionShift(0f);

        List<Integer> colors = new ArrayList<Integer>();
        // Colors are applied by position, so the rest color pairs with the first entry (remaining)
        // and the used color with the second.
        colors.add(getResources().getColor(R.color.bg_pie_chart_rest));

        colors.add(getResources().getColor(R.color.bg_pie_chart_used));

        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Slice values are treated as byte counts and formatted into a size string for the
                // current locale, so the chart shows sizes rather than raw numbers.
                return Formatter.formatFileSize(mApplication, (long) value);
            }
        });

        pieData.setValueTextSize(10f);
        pieData.setValueTextColor(getResources().getColor(R.color.text_white));
        // A text size of zero hides the slice names on the pie itself; the names remain visible in
        // the centered legend.
        mChart.setEntryLabelTextSize(0f);
        mChart.setData(pieData);

        // undo all highlights
        mChart.highlightValues(null);

        // Forces a redraw so the newly set data appears.
        mChart.invalidate();
    }

    /**
     * 获取存储操作数据
     */
    private List<SettingItem> getData() {
        String[] storageOperations = getResources().getStringArray(R.array.storage_operation);
        List<SettingItem> settingItems = new ArrayList<>();
        // Every array entry becomes a row; only the storage path and clean cache names get a
        // value, and any other entry shows an empty value.
        for (String operation : storageOperations) {
            SettingItem<String> settingItem = new SettingItem<>();
            settingItem.setName(operation);
            String value = "";
            if (operation.equals(getString(R.string.storage_path))) {
                // The storage path row shows the application's current folder name, which onResult
                // later replaces when the user picks another folder.
                value = mApplication.getAppName();
                storagePathItem = settingItem;
            } else if (operation.equals(getString(R.string.clean_cache))) {
                value = getDiskCache();
                cacheSizeItem = settingItem;
            }
            settingItem.setValue(value);
            settingItems.add(settingItem);
        }
        return settingItems;
    }

    /**
     * 获取缓存大小
     */
    private String getDiskCache() {
        // Asks the image loader for its disk cache size and formats it through AppUtils for
        // display in the clean cache row.
        return AppUtils.getFormatSize(ImageLoader.getInstance().diskCacheSize());
    }

    /**
     * 显示浏览文件选择框
     */
    private void showBrowseFileDialog() {
        if (browseFileDialog != null && browseFileDialog.isShowing())
            return;

        browseFileDialog = new BrowseFileDialog();
        // The shared listener is attached before showing so the chosen path reaches onResult.
        browseFileDialog.setOnSelectResultListener(onSelectResultListener);
        if (!browseFileDialog.isShowing()) {
            browseFileDialog.show(getFragmentManager(), "browse_file_dialog");
        }
    }

    /**
     * 关闭浏览文件选择框
     */
    private void dismissBrowseFileDialog() {
        if (browseFileDialog != null) {
            if (browseFileDialog.isShowing()) {
                browseFileDialog.dismiss();
            }
            browseFileDialog = null;
        }
    }

    /**
     * 显示清理文件缓存对话框
     */
    private void showClearCacheDialog() {
        if (cleanCacheDialog != null && cleanCacheDialog.isShowing())
            return;

        // A new confirm dialog is built on each request; the cancel action only clears the
        // reference, while the confirm action also clears the cache.
        cleanCacheDialog = new NotifyDialog.Builder(mApplication)
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.clean_cache_content)
                .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cleanCacheDialog = null;
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearDiskCache();

                        // The row is set to a fixed zero value instead of calling getDiskCache
                        // again, then the adapter is told to redraw.
                        cacheSizeItem.setValue("0KB");
                        mAdapter.notifyDataSetChanged();
                        cleanCacheDialog = null;
                    }
                })
                .create();
        if (!cleanCacheDialog.isShowing()) {
            cleanCacheDialog.show(getFragmentManager(), "clean_cache");
        }
    }

    /**
     * 关闭清理文件缓存对话框
     */
    private void dismissClearCacheDialog() {
        if (cleanCacheDialog != null) {
            if (cleanCacheDialog.isShowing()) {
                cleanCacheDialog.dismiss();
            }
            cleanCacheDialog = null;
        }
    }

    /**
     * 清理缓存
     */
    private void clearDiskCache() {
        // Clears the image loader's disk cache first, then deletes thumbnail folders that AppUtils
        // finds under the app folder path; it returns early when none are found.
        ImageLoader.getInstance().clearDiskCache();

        String thumbDirPath = AppUtils.splicingFilePath(mApplication.getAppName(), null, null, null);
        List<String> thumbPaths = AppUtils.queryThumbDirPath(thumbDirPath);
        if (thumbPaths == null || thumbPaths.size() <= 0)
            return;

        File thumbDirFile = null;
        for (String path : thumbPaths) {
            thumbDirFile = new File(path);
            // Paths that no longer exist are skipped; each remaining one is passed to
            // AppUtils.deleteFile.
            if (thumbDirFile.exists()) {
                AppUtils.deleteFile(thumbDirFile);
            }
        }
    }

    private final BrowseFileDialog.OnSelectResultListener onSelectResultListener = new BrowseFileDialog.OnSelectResultListener() {
        @Override
        public void onResult(String path) {
            if (TextUtils.isEmpty(path))
                return;

            // The picked path is expected to start with IConstant.ROOT_PATH; stripping that prefix
            // and one leading separator leaves a relative name, so for a root of /r and a pick of
            // /r/Photos the result is Photos.
            String newPathName = path.substring(IConstant.ROOT_PATH.length());
            if (newPathName.startsWith(File.separator)) {
                newPathName = newPathName.substring(newPathName.indexOf(File.separator) + 1);
            }
            Dbug.i(tag, "newPathName : " + newPathName);
            // Picking the current folder changes nothing and shows no toast; a different folder is
            // saved under key_root_path_name, set on the application and shown in the storage path
            // row.
            if (!newPathName.equals(mApplication.getAppName())) {
                //只有选择的路径不同于原路径才更新
                PreferencesHelper.putStringValue(mApplication, "key_root_path_name", newPathName);
                mApplication.setAppName(newPathName);

                if (storagePathItem != null) {
                    storagePathItem.setValue(mApplication.getAppName());
                    mAdapter.notifyDataSetChanged();
                }

                ToastUtil.showToastLong(getString(R.string.modify_storage_url_success));
            }
        }
    };

}
