/*
 * Lists local videos, photos or the files of one directory in day sections, shows them a page at a
 * time, and offers an edit mode for selecting, deleting and sharing them. queryRunnable loads and
 * sorts fileInfoList on a TaskEngine thread, then posts back through mHandler so loadMoreData can
 * regroup the loaded prefix into DateBean sections for DateSectionAdapter. Pull-up refresh grows
 * that prefix by 18 files at a time, with currentSize marking where it ends. In edit mode the
 * adapter's item clicks feed selectedList, and the parent ContainerFragment's toolbar buttons call
 * back through IFileOperation to select, delete or share. Entering and leaving edit mode also
 * toggles that parent's toolbar and bottom-bar views.
 */
package com.lanvaria.normalwifi.ui.fragment.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.DateBean;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.interfaces.IFileOperation;
import com.lanvaria.normalwifi.task.TaskEngine;
import com.lanvaria.normalwifi.ui.activity.GenericActivity;
import com.lanvaria.normalwifi.ui.adapter.DateSectionAdapter;
import com.lanvaria.normalwifi.ui.adapter.OnItemClickListener;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.ui.widget.refreshView.OnRefreshListener;
import com.lanvaria.normalwifi.ui.widget.refreshView.PullRefreshLayout;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.FileUtil;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.xyzlf.share.library.bean.ShareEntity;
import com.xyzlf.share.library.util.ShareUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * File browser,support multiple selection editing mode.
 *
 */
public class FileBrowserFragment extends BaseFragment implements IFileOperation {

    /**
     * Defaults to the video query in queryRunnable; onCreate replaces both defaults whenever
     * arguments are set.
     */
    private int fileType = 2;
    private String targetDir = "Download";
    private ContainerFragment containerFragment;
    private LinearLayout llEmptyView;
    private NotifyDialog mLoadingDialog;
    private RecyclerView mListView;
    private PullRefreshLayout pullRefreshLayout;
    private DateSectionAdapter dateSectionAdapter;

    /**
     * Length of the prefix of fileInfoList that is on screen; the next pull-up page starts here.
     */
    private int currentSize;
    /**
     * Decides whether the navigation button selects or deselects everything, and whether unticking
     * one file drops the whole selection.
     */
    private boolean isSelectAll;
    /**
     * Sorted newest first by create time; written on the TaskEngine thread, then read on the main
     * thread after the post in queryRunnable.
     */
    private List<FileInfo> fileInfoList;
    private SimpleDateFormat dateFormat;
    /**
     * Parses the compact timestamp returned by FileInfo.getCreateTime before it is reformatted as
     * a day string.
     */
    private SimpleDateFormat yyyyMMddHHmmss;
    /**
     * Holds the files ticked in edit mode; selectAll replaces it with the whole of fileInfoList.
     */
    private final CopyOnWriteArrayList<FileInfo> selectedList = new CopyOnWriteArrayList<>();
    /**
     * Message id for ending the pull-refresh indicator, sent 2000 ms after each pull-up.
     */
    private final int MSG_STOP_LOADING = 33;
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Once the fragment is detached, the message is dropped so pullRefreshLayout is not
            // touched.
            if (getActivity() == null) return false;
            if (msg.what == MSG_STOP_LOADING) pullRefreshLayout.onRefreshComplete();
            return false;
        }
    });

    /**
     * @param fileType  2 for videos, 1 for photos, otherwise all files in the target directory
     * @param targetDir directory to query when browsing all files
     */
    public static FileBrowserFragment newInstance(int fileType, String targetDir) {
        // The argument keys must match the ones onCreate reads back.
        FileBrowserFragment instance = new FileBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("file_type", fileType);
        bundle.putString("target_dir", targetDir);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, which would select the all-files branch
            // of queryRunnable.
            fileType = bundle.getInt("file_type");
            targetDir = bundle.getString("target_dir");
            Dbug.i(TAG, "fileType=" + fileType + ", targetDir=" + targetDir);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_photo_thumb, container, false);
        mListView = view.findViewById(R.id.dev_photo_view);
        pullRefreshLayout = view.findViewById(R.id.refresh_photo_layout);
        llEmptyView = view.findViewById(R.id.view_empty);

        // A parent fragment that is not a ContainerFragment makes this cast throw; with no parent,
        // the edit-mode toolbar updates are skipped.
        if (getParentFragment() != null) {
            containerFragment = (ContainerFragment) getParentFragment();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The formats are built once, because the fields outlive a re-created view.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
        if (yyyyMMddHHmmss == null) {
            yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        }
        // The adapter and listeners are in place before the query is submitted, since the posted
        // loadMoreData writes straight into the adapter.
        dateSectionAdapter = new DateSectionAdapter(mApplication);
        dateSectionAdapter.setOnItemClickListener(onItemClickListener);
        mListView.setLayoutManager(new LinearLayoutManager(mApplication));
        mListView.setAdapter(dateSectionAdapter);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        //后台查询本地文件列表
        TaskEngine.INSTANCE.submit(queryRunnable);
    }

    //查询本地视频、相片或者目标目录下的文件
    private final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(), null, null);
            String srcPath = PathUtil.DCIM_PATH;
            Dbug.i(TAG, "srcPath= " + srcPath);
            if (2 == fileType) {
                fileInfoList = AppUtils.getLocalVideoList(getContext());
            } else if (1 == fileType) {
                fileInfoList = AppUtils.getLocalPictureList(getContext());
            } else {
                fileInfoList = AppUtils.queryAllLocalFileList(srcPath, targetDir);
            }
            if (fileInfoList != null) {
                // Comparing the fixed-width digit strings in reverse puts the newest file first,
                // since a later time sorts lexically higher.
                Collections.sort(fileInfoList, new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo o1, FileInfo o2) {
                        return o2.getCreateTime().compareTo(o1.getCreateTime());
                    }
                });
                Dbug.i(TAG, "fileInfoList result size= " + fileInfoList.size());
                // loadMoreData changes views and the adapter, so it runs on the handler's thread
                // and shows the first page from index 0.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData(0);
                    }
                });
            } else {
                // A null result leaves the list blank without showing the empty view.
                Dbug.e(TAG, "allDataList is null");
            }
        }
    };

    @Override
    public void onNavigation() {
        // In edit mode the navigation button toggles select-all; otherwise it acts as back.
        if (dateSectionAdapter.getEditMode()) {
            if (isSelectAll) deselectAll();
            else selectAll();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onAction() {
        // Edit mode is entered only when there are files.
        if (fileInfoList != null && fileInfoList.size() > 0) {
            if (dateSectionAdapter.getEditMode()) exitEditMode();
            else enterEditMode();
        } else ToastUtil.showToastShort(getString(R.string.no_data_tip));
    }

    @Override
    public void onDeletion() {
        if (selectedList.size() > 0) {
            // The dialog is dismissed by deleteLocalFile once the selection empties.
            showWaitingDialog();
            // selectedList is a CopyOnWriteArrayList, so this loop walks a snapshot while
            // deleteLocalFile removes entries from the list.
            for (FileInfo fileInfo : selectedList) {
                deleteLocalFile(fileInfo);
            }
        } else ToastUtil.showToastShort(getString(R.string.selected_file_empty_tip));
    }

    @Override
    public void onSharing() {
        // While the client is connected, the user is first asked to disconnect; the share happens
        // after the WiFi switch.
        if (ClientManager.getClient().isConnected()) showShareTipsDialog();
        else tryToShare();
    }

    @Override
    public void onPageChanged() {
        // Leaving the page drops edit mode and clears every selection flag.
        if (dateSectionAdapter.getEditMode()) exitEditMode();
    }

    /**
     * Each call regroups the whole prefix from index 0 and replaces the adapter data. For example,
     * with 40 files: from 0 it shows 18; from 18 the remaining 22 exceed 18, so 0 to 36; from 36
     * the remaining 4 give 0 to 40; from 40 the remainder is 0 and the no-more toast shows.
     */
    private void loadMoreData(int currentSize) {
        if (fileInfoList == null) {
            Dbug.e(TAG, "loadMoreData: fileInfoList is null");
            return;
        }
        int totalSize = fileInfoList.size();
        int remainingSize = totalSize - currentSize;
        if (remainingSize > 0) {
            List<FileInfo> subList;
            if (remainingSize > 18) {
                subList = fileInfoList.subList(0, currentSize + 18);
            } else {
                subList = fileInfoList.subList(0, currentSize + remainingSize);
            }
            List<DateBean> dateBeans = new ArrayList<>();
            for (FileInfo fileInfo : subList) {
                DateBean dateBean = new DateBean();
                String createTimeString = formatDateToString(fileInfo);
                // A file whose timestamp cannot be parsed gets no section and is not shown.
                if (TextUtils.isEmpty(createTimeString)) continue;
                dateBean.setDate(createTimeString);
                // Relies on DateBean's equals to find a section already built for the same day, so
                // each day gets one section.
                int index = dateBeans.indexOf(dateBean);
                if (index >= 0) {
                    dateBeans.get(index).itemList.add(fileInfo);
                    Dbug.w(tag, "index=" + index + ",itemList.size=" + dateBeans.get(index).itemList.size());
                } else {
                    dateBean.itemList.add(fileInfo);
                    dateBeans.add(dateBean);
                }
            }
            // The yyyy-MM-dd strings sort newest day first, and files keep their newest-first
            // order inside each day.
            Collections.sort(dateBeans, new Comparator<DateBean>() {
                @Override
                public int compare(DateBean db1, DateBean db2) {
                    return db2.date.compareTo(db1.date);
                }
            });
            // This counts files skipped for an unreadable date too, so later pages move past them.
            // Deletions of loaded files lower this count with the list.
            this.currentSize = subList.size();
            dateSectionAdapter.clearData();
            dateSectionAdapter.addData(dateBeans);
            dateSectionAdapter.notifyDataSetChanged();
        } else if (remainingSize == 0) {
            if (totalSize == 0) {
                llEmptyView.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showToastShort(getString(R.string.no_more_data));
            }
        }
    }

    private final OnItemClickListener<FileInfo> onItemClickListener = new OnItemClickListener<FileInfo>() {
        @Override
        public void onItemClick(View view, FileInfo fileInfo, int position) {
            // handleSelectSingleState reads fileInfo.isSelected() as the new state, so the flag
            // must already be toggled when this is called.
            if (dateSectionAdapter.getEditMode()) {
                handleSelectSingleState(fileInfo);
            } else {
                int currentPos = fileInfoList.indexOf(fileInfo);
                if (currentPos >= 0) {
                    Intent detailIntent = new Intent(getActivity(), GenericActivity.class);
                    Bundle bundle = new Bundle();
                    // Videos open with their own path. Other files open with the whole
                    // fileInfoList, which must be an ArrayList for the cast, plus the clicked
                    // position so the viewer can page through it.
                    if (fileType == 2) {
                        detailIntent.putExtra("key_fragment_tag", 8);
                        bundle.putString("path_list", fileInfo.getPath());
                    } else {
                        detailIntent.putExtra("key_fragment_tag", 7);
                        bundle.putParcelableArrayList("path_list", (ArrayList<? extends Parcelable>) fileInfoList);
                        bundle.putInt("position", currentPos);
                    }
                    detailIntent.putExtra("key_data", bundle);
                    startActivity(detailIntent);
                } else Dbug.e(tag, "currentPos=" + currentPos + ", not exist:" + fileInfo.getPath());
            }
        }

        @Override
        public void onItemLongClick(View view, FileInfo fileInfo, int position) {

        }
    };

    /**
     * Each pull-up loads the next page and restarts the 2000 ms timer, so only the latest pull
     * ends the indicator.
     */
    private final OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onPullUpRefresh() {
            Dbug.i(tag, "onPullUpRefresh");
            // Before the query finishes, loadMoreData(0) only logs and returns.
            if (fileInfoList != null) loadMoreData(currentSize);
            else loadMoreData(0);
            mHandler.removeMessages(MSG_STOP_LOADING);
            mHandler.sendEmptyMessageDelayed(MSG_STOP_LOADING, 2000);
        }
    };

    /**
     * Turns the compact timestamp into a yyyy-MM-dd day key; a parse failure gives null, and
     * callers treat that as no section.
     */
    private String formatDateToString(FileInfo fileInfo) {
        String createTime = fileInfo.getCreateTime();
        Date date = null;
        try {
            date = yyyyMMddHHmmss.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null == date ? null : dateFormat.format(date);
    }

    private void enterEditMode() {
        dateSectionAdapter.setEditMode(true);
        // The title counter starts at zero, then each selection change rewrites it.
        updateSelectedNumber(0);//初始化设置Edit状态下为0.
        if (containerFragment != null) {
            // Hides the tab bar and indicator, shows the counter title, turns action into exit and
            // navigation into select-all text, and slides in the operation bar.
            containerFragment.bottomBar.setVisibility(View.GONE);
            containerFragment.fixedIndicatorView.setVisibility(View.GONE);
            containerFragment.tvTitle.setVisibility(View.VISIBLE);
            containerFragment.tvAction.setText(getString(R.string.dialog_exit));
            containerFragment.tvAction.setBackground(null);
            containerFragment.tvNavigation.setVisibility(View.VISIBLE);
            containerFragment.tvNavigation.setText(getString(R.string.all_select));
            containerFragment.tvNavigation.setBackground(null);
            containerFragment.llOperationBottomBar.setAnimation(AnimationUtils.loadAnimation(mApplication, R.anim.slide_in_bottom));
            containerFragment.llOperationBottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void exitEditMode() {
        // Clearing selections first matters because the FileInfo objects keep their selected flag
        // after leaving edit mode.
        deselectAll();
        dateSectionAdapter.setEditMode(false);
        if (containerFragment != null) {
            containerFragment.bottomBar.setVisibility(View.VISIBLE);
            containerFragment.fixedIndicatorView.setVisibility(View.VISIBLE);
            containerFragment.tvTitle.setVisibility(View.GONE);
            containerFragment.tvTitle.setText(getString(R.string.dev_gallery));
            containerFragment.tvAction.setText("");
            containerFragment.tvAction.setBackgroundResource(R.mipmap.ic_edit_white);
            containerFragment.tvNavigation.setText("");
            containerFragment.tvNavigation.setBackgroundResource(R.drawable.ic_return_press);
            containerFragment.llOperationBottomBar.setAnimation(AnimationUtils.loadAnimation(mApplication, R.anim.slide_out_bottom));
            containerFragment.llOperationBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Selects every file in fileInfoList, including pages not yet loaded, so a delete that follows
     * removes those files too.
     */
    private void selectAll() {
        Dbug.i(tag, "Select all");
        isSelectAll = true;
        if (selectedList.size() > 0) selectedList.clear();
        if (fileInfoList != null && fileInfoList.size() > 0) {
            selectedList.addAll(fileInfoList);
            for (FileInfo fileInfo : fileInfoList) {
                fileInfo.setSelected(true);
            }
            updateSelectTextView(isSelectAll);
            updateSelectedNumber(selectedList.size());
            dateSectionAdapter.notifyDataSetChanged();
        }
    }

    private void deselectAll() {
        Dbug.i(tag, "deselect all");
        isSelectAll = false;
        // With nothing selected it only resets the flag, leaving the navigation text and file
        // flags as they were.
        if (selectedList.size() <= 0) {
            Dbug.w(tag, "No select !");
            return;
        }
        selectedList.clear();
        for (FileInfo fileInfo : fileInfoList) {
            fileInfo.setSelected(false);
        }
        updateSelectTextView(isSelectAll);
        if (selectedList != null) updateSelectedNumber(selectedList.size());
        dateSectionAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a newly ticked file. When the selection reaches the full list size (every file, not
     * just the loaded ones), it switches to selectAll. Unticking a file while all are selected
     * calls deselectAll, which clears every selection.
     */
    private void handleSelectSingleState(FileInfo fileInfo) {
        if (fileInfo.isSelected()) {
            if (!selectedList.contains(fileInfo)) selectedList.add(fileInfo);
            if (!isSelectAll && selectedList.size() == fileInfoList.size()) {
                selectAll();
            }
        } else {
            selectedList.remove(fileInfo);
            if (isSelectAll) deselectAll();
        }
        updateSelectedNumber(selectedList.size());
    }

    /**
     * Writes the counter as the localized label followed by ": " and the count.
     */
    private void updateSelectedNumber(int selectedNum) {
        if(containerFragment!=null) {
            String selectTip = getString(R.string.selected_num) + ": " + selectedNum;
            containerFragment.tvTitle.setText(selectTip);
        }
    }

    /**
     * The navigation text names the action that the next press performs.
     */
    private void updateSelectTextView(boolean isSelectAll) {
        if(containerFragment==null)return;
        if (isSelectAll) {
            containerFragment.tvNavigation.setText(getString(R.string.cancel_all_select));
        } else {
            containerFragment.tvNavigation.setText(getString(R.string.all_select));
        }
    }

    private void deleteLocalFile(FileInfo fileInfo) {
        List<DateBean> dateBeans = dateSectionAdapter.getData();
        DateBean bean = new DateBean();
        String createTimeString = formatDateToString(fileInfo);
        bean.setDate(createTimeString);
        // The day group is found again from the file's formatted date, as loadMoreData grouped it.
        // A file on a day not yet loaded, or with no readable date, has none and is still deleted.
        int index = dateBeans.indexOf(bean);
        if (index < 0 || index >= dateBeans.size()) {//本地删除出错处理逻辑
            Dbug.e(tag, "illegal index:" + index);
        } else {
            DateBean dateBean = dateBeans.get(index);
            dateBean.itemList.remove(fileInfo);
            if (dateBean.itemList.size() == 0) dateBeans.remove(index);
        }
        // Loaded pages are a prefix of the list, so a file inside it leaves one file fewer loaded.
        int position = fileInfoList == null ? -1 : fileInfoList.indexOf(fileInfo);
        // For example, with 18 loaded, deleting index 5 leaves 17; deleting index 30, picked by
        // select-all, keeps 18.
        if (position >= 0 && position < currentSize) currentSize--;
        if (fileInfoList != null && !fileInfoList.remove(fileInfo)) {
            Dbug.w(tag, "Not found!");
        }
        // The adapter is refreshed only when the file was in the selection.
        if (!selectedList.remove(fileInfo)) {
            Dbug.e(tag, "Not found!");
        } else {
            updateSelectedNumber(selectedList.size());
            dateSectionAdapter.notifyDataSetChanged();
        }

        File file = new File(fileInfo.getPath());
        // A file already missing is logged as a failure, but its media store entry is still
        // removed.
        if (!file.exists() || !file.delete()) Dbug.e(tag, "Failed to delete:" + file.getPath());
        // The media store entry is removed by its content uri when the file has one, otherwise by
        // path.
        if (fileInfo.getUri() != null) {
            FileUtil.deleteVideoInAlbumUri(getActivity(), fileInfo.getUri(), fileInfo.isVideo());
        } else {
            FileUtil.deleteVideoInAlbum(getActivity(), fileInfo.getPath(), fileInfo.isVideo());
        }
        // onDeletion deletes every selected file, so this branch runs after the last one and
        // closes edit mode and the waiting dialog.
        if (selectedList.size() == 0) {
            exitEditMode();
            dismissWaitingDialog();
        }
        if (fileInfoList != null && fileInfoList.size() <= 0) {
            llEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showWaitingDialog() {
        // An already showing dialog is reused, so repeated calls do not stack dialogs.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) return;
        mLoadingDialog = new NotifyDialog.Builder(getActivity())
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.loading)
                .enableProgressBar(true)
                .create();
        if (mLoadingDialog != null && getActivity() != null)
            mLoadingDialog.show(getActivity().getSupportFragmentManager(), "LoadingDialog");
    }

    private void dismissWaitingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
            // Cleared so the next showWaitingDialog builds a new dialog.
            mLoadingDialog = null;
        }
    }

    private void showShareTipsDialog() {
        NotifyDialog shareTipsDlg = new NotifyDialog.Builder(getActivity())
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.sharing_needs_disconnect)
                .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the client connection and switches WiFi, then shares 500 ms
                        // later.
                        ClientManager.getClient().close();
                        mApplication.switchWifi();
                        /* Give the WiFi switch some time before sharing */
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tryToShare();
                            }
                        }, 500);
                    }
                })
                .create();
        if (!shareTipsDlg.isShowing() && getActivity() != null) {
            shareTipsDlg.show(getActivity().getSupportFragmentManager(), "Share_Tips");
        }
    }

    /**
     * share photo to the other users.
     * <p/>
     * choose only one photo.
     */
    private void tryToShare() {
        if (selectedList == null) return;
        // Sharing needs exactly one selected file; zero or several only show a toast.
        int size = selectedList.size();
        if (size > 0) {
            if (size == 1) {
                FileInfo fileInfo = selectedList.get(0);
                Dbug.i(TAG, "share===" + fileInfo);
                // The share carries only the file's path as a large image, with empty title and
                // text.
                ShareEntity shareEntity = new ShareEntity("", "");
                shareEntity.setImgUrl(fileInfo.getPath());
                shareEntity.setShareBigImg(true);
                ShareUtil.showShareDialog(getActivity(), shareEntity, 20112);
            } else ToastUtil.showToastShort(getString(R.string.only_support_one_sharing));
        } else ToastUtil.showToastShort(getString(R.string.selected_file_empty_tip));
    }
}
