/*
 * Shows the photos held on the connected camera as a list grouped by day, which grows in steps of
 * 18 as the user pulls up, and lets the user pick photos to download to the phone or to delete on
 * the device. The file list comes from JSonManager, and loadMoreData groups its first currentSize
 * entries into DateBean sections for DateSectionAdapter. The toolbar and bottom-bar views belong
 * to the host activity; initToolbar wires them, and onClick switches between browse mode and edit
 * mode. Device events reach onCommand through CommandBus only between onStart and onStop. Delete
 * notifications drive handleDeletedDeviceFile, which keeps the groups, both lists, the selection
 * and currentSize in step.
 */
package com.lanvaria.normalwifi.ui.fragment.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.DateBean;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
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
import com.lanvaria.normalwifi.util.json.JSonManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

/**
 * Acts as its own click listener for the activity's toolbar and bottom bar, and as a CommandBus
 * observer of CmdInfo events.
 */
public final class DevicePhotoFragment extends BaseFragment implements View.OnClickListener, IObserver<CmdInfo> {

    private RecyclerView mListView;
    private NotifyDialog waitingDialog;
    private DateSectionAdapter mAdapter;
    private LinearLayout llBottomBar, llEmptyView;
    private LinearLayout llDownloadLayout;
    private LinearLayout llDeleteLayout;
    private TextView  tvTitle;
    private PullRefreshLayout pullRefreshLayout;
    private boolean isSelectAll;
    /**
     * Files picked in edit mode; download and delete work from this list, and its size is shown in
     * the title.
     */
    private final List<FileInfo> selectedList = new ArrayList<>();
    /**
     * List taken from JSonManager in its stored order; the adapter shows only its first
     * currentSize entries, grouped by day.
     */
    private List<FileInfo> fileInfoList;
    /**
     * Number of leading fileInfoList entries already given to the adapter, and the start offset
     * for the next pull-up.
     */
    private int currentSize;
    private final int MSG_STOP_LOADING = 0x11;
    private TextView tvAction, tvNavigation;

    private SimpleDateFormat yyyyMMddHHmmss;
    private SimpleDateFormat dateFormat;

    /**
     * Handles only MSG_STOP_LOADING, which ends the pull-refresh animation, and skips it once the
     * fragment has no activity. It also runs the delayed dismissals posted by
     * dismissWaitingDialog.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (getActivity() == null) return false;

            if (msg.what == MSG_STOP_LOADING) {
                pullRefreshLayout.onRefreshComplete();
            }
            return false;
        }
    });

    private final OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onPullUpRefresh() {
            Dbug.i(tag, "onPullUpRefresh");
            // With no list the offset stays 0, and loadMoreData then returns at once.
            int startOffset = 0;
            if (fileInfoList != null) {
                startOffset = currentSize;
            }
            loadMoreData(startOffset);
            // The animation is stopped 2 s after each pull, whatever the load did; removing a
            // pending message first restarts the 2 s wait on repeated pulls.
            mHandler.removeMessages(MSG_STOP_LOADING);
            mHandler.sendEmptyMessageDelayed(MSG_STOP_LOADING, 2000);
        }
    };

    private final OnItemClickListener<FileInfo> onItemClickListener = new OnItemClickListener<FileInfo>() {
        @Override
        public void onItemClick(View itemView, FileInfo item, int currentPos) {
            Dbug.i(tag, "onItemClick position " + currentPos + ", isEditMode=" + mAdapter.getEditMode());
            // In edit mode a tap changes the selection; otherwise it opens the full-screen viewer.
            if (mAdapter.getEditMode()) {
                handleSelectSingleState(item);
            } else {
                // The viewer receives the whole flat list, so the position passed on is the item's
                // index in that list, not the adapter position.
                currentPos = fileInfoList.indexOf(item);
                if (currentPos >= 0) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("key_fragment_tag", 7);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("path_list", (ArrayList<? extends Parcelable>) fileInfoList);
                    bundle.putInt("position", currentPos);
                    intent.putExtra("key_data", bundle);
                    startActivity(intent);
                } else {
                    Dbug.e(tag, "currentPos=" + currentPos + ", not exist:" + item.getPath());
                }
            }
        }

        @Override
        public void onItemLongClick(View itemView, FileInfo item, int currentPos) {

        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_photo_thumb, container, false);
        mListView = view.findViewById(R.id.dev_photo_view);
        pullRefreshLayout = view.findViewById(R.id.refresh_photo_layout);
        llEmptyView = view.findViewById(R.id.view_empty);
        initToolbar();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and layout manager are built on the application context, so they do not hold
        // a reference to the activity.
        mAdapter = new DateSectionAdapter(mApplication);
        mListView.setLayoutManager(new LinearLayoutManager(mApplication));
        mAdapter.setOnItemClickListener(onItemClickListener);
        mListView.setAdapter(mAdapter);

        pullRefreshLayout.setOnRefreshListener(onRefreshListener);

        // A null or empty list shows the empty view and leaves both date formats unset. Later date
        // parsing only happens for files found in this list.
        fileInfoList = JSonManager.getInstance().getPictureInfoList();
        if (fileInfoList != null && fileInfoList.size() > 0) {
            // createTime strings use the yyyyMMddHHmmss pattern; grouping uses the yyyy-MM-dd day.
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            if (yyyyMMddHHmmss == null) {
                yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            }
            // The first page starts at offset 0, so up to 18 files are shown at once.
            loadMoreData(0);
        } else {
            llEmptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so device events that arrive after onStop do not touch
        // the views.
        CommandBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandBus.getInstance().unregister(this);
    }

    @Override
    public void onDetach() {
        // Drops pending refresh stops and delayed dialog dismissals, so none of them runs after
        // the fragment has left its activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
        String topic = cmdInfo.getTopic();
        // On an error only the photo and delete topics close the waiting dialog, because those are
        // the ones a dialog may be waiting on. Other topics are only logged.
        if (cmdInfo.getErrorType() != 0) {
            Dbug.e(tag, "onCommand:" + cmdInfo);
            if ("PHOTO_CTRL".equals(topic) || "FILES_DELETE".equals(topic)) {
                dismissWaitingDialog();
            }
            return;
        }
        switch (topic) {
            case "SD_STATUS":
                String online = cmdInfo.getParams().get("online");
                // An "online" value of "0" means the card is gone, so the screen closes; any other
                // value, or none, is ignored.
                if ("0".equals(online)) {
                    dismissWaitingDialog();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
                break;
            // Formatting empties the device, so the list shown here is no longer valid.
            case "FORMAT":
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case "FILES_DELETE":
                // One notification arrives per deleted file and carries its device path.
                String deletedPath = cmdInfo.getParams().get("path");
                if (!TextUtils.isEmpty(deletedPath)) {
                    handleDeletedDeviceFile(deletedPath);
                } else {
                    Dbug.e(tag, "FILES DELETE: path is null");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // In edit mode the navigation button toggles select-all; otherwise it acts as back.
        if (v == tvNavigation) {
            if (mAdapter.getEditMode()) {
                if (isSelectAll) {
                    deselectAll();
                } else {
                    selectAll();
                }
            } else {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        } else if (v == tvAction) {
            // Edit mode is refused while there are no files, so selectAll never runs on a null
            // list from this path.
            if (fileInfoList == null || fileInfoList.size() <= 0) {
                ToastUtil.showToastShort(getString(R.string.no_data_tip));
                return;
            }
            if (mAdapter.getEditMode()) {
                exitEditMode();
            } else {
                enterEditMode();
            }
        } else if (v == llDownloadLayout) {
            // Each file starts its own download; showWaitingDialog keeps a single dialog on screen
            // for all of them.
            if (selectedList.size() > 0) {
                for (FileInfo info : selectedList) {
                    tryToDownload(info);
                }
            } else {
                ToastUtil.showToastShort(getString(R.string.selected_file_empty_tip));
            }
        } else if (v == llDeleteLayout) {
            // The dialog stays up until the device answers; tryToDeleteFiles or the delete
            // notifications close it.
            if (selectedList.size() > 0) {
                showWaitingDialog(getString(R.string.deleting_tip));
                tryToDeleteFiles();
            } else {
                ToastUtil.showToastShort(getString(R.string.selected_file_empty_tip));
            }
        }
    }

    private void initToolbar() {
        // With no activity the fields stay null; updateSelectedNumber checks tvTitle for this
        // reason.
        if (getActivity() == null) return;
        tvNavigation = getActivity().findViewById(R.id.toolbar_navigation);
        tvNavigation.setBackgroundResource(R.drawable.ic_return_press);
        tvTitle = getActivity().findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.dev_gallery));

        tvAction = getActivity().findViewById(R.id.toolbar_action);
        tvAction.setBackgroundResource(R.mipmap.ic_edit_white);

        llBottomBar = getActivity().findViewById(R.id.dev_photo_bottom_bar);
        llDownloadLayout = getActivity().findViewById(R.id.pop_bottom_bar_download);
        llDownloadLayout.setVisibility(View.VISIBLE);
        // This screen offers download and delete only, so the shared bar's share button is hidden.
        getActivity().findViewById(R.id.pop_bottom_bar_share).setVisibility(View.GONE);
        llDeleteLayout = getActivity().findViewById(R.id.pop_bottom_bar_delete);

        tvNavigation.setOnClickListener(this);
        tvAction.setOnClickListener(this);
        llDownloadLayout.setOnClickListener(this);
        llDeleteLayout.setOnClickListener(this);
    }

    private void tryToDownload(final FileInfo info) {
        final String host = ClientManager.getClient().getAddress();
        final String fileName = AppUtils.getDownloadFilename(info);

        String saveAs = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(), AppUtils.checkCameraDir(info), "Download") + File.separator + fileName;
        // Whether the file already exists, and where it is saved, are both decided by the DCIM
        // path plus the download file name.
        String saveUrl = PathUtil.DCIM_PATH + fileName;
        Dbug.w(tag, "tryToDownload: saveUrl=" + saveUrl);
        final File file = new File(saveUrl);
        // An existing file is not fetched again; the toast tells the user it is already saved.
        if (!file.exists()) {
            UriInfo uriInfo = new UriInfo();
            uriInfo.setSavePath(saveUrl);
            uriInfo.setKey(info.generateKey());
            // The image is fetched over HTTP from the camera's address on port 8080, using the
            // file's device path.
            uriInfo.setUrl(AppUtils.formatUrl(host, 8080, info.getPath()));
            ImageLoader.getInstance().downloadImage(uriInfo, new OnLoadingListener() {
                @Override
                public void onLoadingStarted(UriInfo uri, View view) {
                    if (getActivity() != null) showWaitingDialog(getString(R.string.downloading_tip));
                }

                @Override
                public void onLoadingFailed(UriInfo uri, View view, String failReason) {
                    Dbug.e(tag, "onLoadingFailed:" + failReason);
                    dismissWaitingDialog();
                }

                @Override
                public void onLoadingComplete(UriInfo uri, View view, Bitmap loadedImage) {
                    Dbug.i(tag, "onLoadingComplete");
                    dismissWaitingDialog();
                    // Asks the gallery to pick up the new file before any view work, so this still
                    // happens if the screen is gone.
                    FileUtil.notificationGallery(file, mApplication, false);
                    // A screen left during the download keeps the file, but its views are not touched.
                    if (getActivity() == null) return;
                    mAdapter.notifyDataSetChanged();
                    exitEditMode();
                }
            });
        } else {
            ToastUtil.showToastShort(getString(R.string.saved));
        }

    }

    private void enterEditMode() {
        // The title becomes a selected count starting at 0, and the two toolbar buttons turn into
        // text buttons for select-all and exit.
        mAdapter.setEditMode(true);
        updateSelectedNumber(0);
        tvAction.setText(getString(R.string.dialog_exit));
        tvAction.setBackground(null);
        tvNavigation.setText(getString(R.string.all_select));
        tvNavigation.setBackground(null);
        llBottomBar.setVisibility(View.VISIBLE);
    }

    private void exitEditMode() {
        // The selection is cleared first, so no file keeps its selected flag once the adapter
        // leaves edit mode.
        deselectAll();
        mAdapter.setEditMode(false);
        tvTitle.setText(getString(R.string.dev_gallery));
        tvAction.setText("");
        tvAction.setBackgroundResource(R.mipmap.ic_edit_white);
        tvNavigation.setText("");
        tvNavigation.setBackgroundResource(R.drawable.ic_return_press);
        llBottomBar.setVisibility(View.GONE);
    }

    /**
     * Selects every file in fileInfoList, including those not yet loaded. For example, with 40
     * files and 18 shown, the title reads 40.
     */
    private void selectAll() {
        Dbug.i(tag, "Select all");
        isSelectAll = true;
        if (selectedList.size() > 0)
            selectedList.clear();
        selectedList.addAll(fileInfoList);

        for (FileInfo item : fileInfoList) {
            item.setSelected(true);
        }
        updateSelectTextView(isSelectAll);
        updateSelectedNumber(selectedList.size());

        mAdapter.notifyDataSetChanged();
    }

    private void deselectAll() {
        Dbug.i(tag, "deselect all");
        isSelectAll = false;
        // isSelectAll is already false when this returns early, so the navigation text can differ
        // from it until the next update.
        if (selectedList.size() <= 0) {
            Dbug.w(tag, "No select !");
            return;
        }
        selectedList.clear();
        for (FileInfo fileInfo : fileInfoList) {
            fileInfo.setSelected(false);
        }
        updateSelectTextView(isSelectAll);
        if (selectedList != null)
            updateSelectedNumber(selectedList.size());
        mAdapter.notifyDataSetChanged();

    }

    private void handleSelectSingleState(FileInfo item) {
        // The item's selected flag is read as its new state.
        if (item.isSelected()) {//select it
            if (!selectedList.contains(item)) {
                selectedList.add(item);
            }
            // When a pick makes the selection as large as the whole list (for example the 40th of
            // 40), selectAll runs so the navigation text changes to cancel-all.
            if (!isSelectAll && selectedList.size() == fileInfoList.size()) {
                selectAll();
            }
        } else {//deselect it
            selectedList.remove(item);
            // Unpicking one file while all are selected calls deselectAll, which clears the whole
            // selection.
            if (isSelectAll) {
                deselectAll();
            }
        }
        updateSelectedNumber(selectedList.size());
    }

    private void updateSelectedNumber(int size) {
        if (tvTitle != null) {
            String text = getString(R.string.selected_num) + ": " + size;
            tvTitle.setText(text);
        }
    }

    private void updateSelectTextView(boolean isSelectAll) {
        if (isSelectAll) {
            tvNavigation.setText(getString(R.string.cancel_all_select));
        } else {
            tvNavigation.setText(getString(R.string.all_select));
        }
    }

    /**
     * The adapter is rebuilt from a growing prefix of the list. With 40 files, offsets 0, 18 and
     * 36 show 18, 36 and then 40 files; one more pull finds dataSize 0 and shows the no-more-data
     * toast.
     */
    private void loadMoreData(int offset) {
        if (fileInfoList == null) {
            Dbug.e(TAG, "loadMoreData: fileInfoList is null");
            return;
        }
        int size = fileInfoList.size();
        Dbug.w(TAG, "-loadMoreData- total size : " + size + ", startOffset = " + offset);
        int limit = 18;
        // Deletions of loaded files lower currentSize with the list, so this counts the files not
        // yet loaded.
        int dataSize = size - offset;
        if (dataSize > 0) {
            List<FileInfo> datas;
            if (dataSize > limit) {
                // The sublist always starts at 0, so each load regroups every file shown so far,
                // not only the new page.
                datas = fileInfoList.subList(0, offset + limit);
            } else {
                datas = fileInfoList.subList(0, offset + dataSize);
            }
            List<DateBean> dateBeanList = new ArrayList<>();
            for (FileInfo fileInfo : datas) {
                DateBean dateBean = new DateBean();
                String date = formatDateToString(fileInfo);
                if (TextUtils.isEmpty(date)) {
                    continue;
                }
                dateBean.setDate(date);
                // An existing day group is found through DateBean.equals on the DateBean holding
                // only the date string.
                int index = dateBeanList.indexOf(dateBean);
                if (index >= 0) {
                    dateBeanList.get(index).itemList.add(fileInfo);
                    Dbug.w(tag, "index=" + index + ",itemList.size=" + dateBeanList.get(index).itemList.size());
                } else {
                    dateBean.itemList.add(fileInfo);
                    dateBeanList.add(dateBean);
                }
            }

            // Newest day first: zero-padded yyyy-MM-dd strings compare in date order.
            Collections.sort(dateBeanList, new Comparator<DateBean>() {
                @Override
                public int compare(DateBean o1, DateBean o2) {
                    return o2.date.compareTo(o1.date);
                }
            });

            // The prefix length is stored, not the page length, so the next pull starts right
            // after it.
            currentSize = datas.size();
            mAdapter.clearData();
            mAdapter.addData(dateBeanList);
            mAdapter.notifyDataSetChanged();
        } else if (dataSize == 0) {//already max size
            // A list emptied by earlier deletes shows the empty view instead of the toast.
            if (size == 0) {
                llEmptyView.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showToastShort(getString(R.string.no_more_data));
            }
        }
    }

    private void showWaitingDialog(final String message) {
        // Only one dialog is shown at a time; calls made while it is showing keep the first
        // message.
        if (waitingDialog != null && waitingDialog.isShowing()) return;

        // The dialog cannot be cancelled by the user, so only dismissWaitingDialog closes it.
        waitingDialog = new NotifyDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_tips))
                .setMessage(message)
                .setCancelable(false)
                .enableProgressBar(true)
                .setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (selectedList != null) {
                            selectedList.clear();
                        }
                    }
                })
                .create();
        // Tagged "wait_dialog" in the fragment manager.
        waitingDialog.show(getFragmentManager(), "wait_dialog");
    }

    private void dismissWaitingDialog() {
        if (waitingDialog == null) return;
        // The dismiss waits 1 s and checks again when it runs, so a dialog already closed in the
        // meantime is left alone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
        }, 1000);
    }

    private void tryToDeleteFiles() {
        if (selectedList.size() > 0) {
            List<String> fileList = new ArrayList<>();
            for (FileInfo info : selectedList) {
                fileList.add(info.getPath());
            }
            // Sends every selected path in one request.
            ClientManager.getClient().tryToDeleteFile(fileList, new SendResponse() {
                @Override
                public void onResponse(Integer response) {
                    // A response of 1 keeps the dialog until the FILES_DELETE notifications
                    // arrive; any other response closes it.
                    if (response != 1) {
                        dismissWaitingDialog();
                    }
                }
            });
        } else {
            dismissWaitingDialog();
        }
    }

    private String formatDateToString(FileInfo file) {
        Date date = null;
        try {
            // A missing or malformed createTime throws ParseException; the exception is printed
            // and date stays null.
            date = yyyyMMddHHmmss.parse(file.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null result leaves the file out of the groups; a delete notification still removes it
        // from the lists.
        if (date == null) return null;
        return dateFormat.format(date);
    }

    private void handleDeletedDeviceFile(String path) {
        // Files are matched by device path; the first match found is taken.
        if (fileInfoList == null) return;

        FileInfo deletedFile = null;
        for (FileInfo item : fileInfoList) {
            if (item.getPath().equals(path)) {
                deletedFile = item;
                break;
            }
        }

        if (deletedFile == null) return;

        // The adapter's list is changed in place, so the groups shown update after
        // notifyDataSetChanged.
        List<DateBean> data = mAdapter.getData();
        DateBean dateBean = new DateBean();
        String date = formatDateToString(deletedFile);
        dateBean.setDate(date);
        // The group is found by day, the same way loadMoreData built it. A file on a day not yet
        // loaded, or with no readable date, has no group; it still leaves the lists below.
        int index = data.indexOf(dateBean);
        if (index >= 0 && index < data.size()) {
            dateBean = data.get(index);
            dateBean.itemList.remove(deletedFile);
            // A day group with no files left is removed, so no empty header stays.
            if (dateBean.itemList.size() == 0) {
                data.remove(index);
            }
        } else {
            Dbug.e(tag, "illegal index:" + index);
        }

        // Also removed from JSonManager's info list, so later reads of it no longer include the
        // file.
        JSonManager.getInstance().getInfoList().remove(deletedFile);
        // Loaded pages are a prefix of the list, so a file inside it leaves one file fewer loaded.
        if (fileInfoList.indexOf(deletedFile) < currentSize) currentSize--;
        if (fileInfoList.remove(deletedFile)) {
            selectedList.remove(deletedFile);
            updateSelectedNumber(selectedList.size());
            mAdapter.notifyDataSetChanged();
            // Once every selected file is gone, edit mode ends and the dialog closes. This is what
            // ends a delete that the device answered with 1.
            if (selectedList.size() == 0) {
                exitEditMode();
                dismissWaitingDialog();
            }
        } else {
            Dbug.w(tag, "Not found!");
        }

        // The empty view appears once the last file is deleted.
        if (fileInfoList != null && fileInfoList.size() <= 0) {
            llEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
