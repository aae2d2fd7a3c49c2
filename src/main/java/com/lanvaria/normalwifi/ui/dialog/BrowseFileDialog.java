/*
 * Lets the user walk the folder tree from IConstant.ROOT_PATH and pick one folder. showFolder is
 * the one place that changes state: it records the open folder, shows its path and refills the
 * name list that the list view's adapter reads. Taps on rows only work out the next folder and
 * pass it to showFolder. Each new view starts again at the root.
 */
package com.lanvaria.normalwifi.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseDialogFragment;
import com.lanvaria.normalwifi.util.IConstant;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder picker under IConstant.ROOT_PATH: a tap opens a folder, ".." goes up (not above the
 * root), confirm hands the open folder's absolute path to the listener.
 */
public class BrowseFileDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String PARENT = "..";
    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps
     * reading the same list object.
     */
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView tvPath;
    private File mCurrentDir;
    private OnSelectResultListener mOnSelectResultListener;

    public interface OnSelectResultListener {
        void onResult(String path);
    }

    public BrowseFileDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public void setOnSelectResultListener(OnSelectResultListener listener) {
        mOnSelectResultListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_browse_file, container, false);
        tvPath = view.findViewById(R.id.browse_file_path);
        ListView listView = view.findViewById(R.id.browse_file_list);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mNames);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.browse_file_cancel).setOnClickListener(this);
        view.findViewById(R.id.browse_file_confirm).setOnClickListener(this);
        // Must run after tvPath and mAdapter are set, since showFolder writes to both.
        showFolder(new File(IConstant.ROOT_PATH));
        return view;
    }

    private void showFolder(File dir) {
        mCurrentDir = dir;
        tvPath.setText(dir.getAbsolutePath());
        mNames.clear();
        // Paths are compared in absolute form, so at the root no ".." row is offered and the user
        // can't climb above it.
        if (!dir.getAbsolutePath().equals(new File(IConstant.ROOT_PATH).getAbsolutePath())) {
            mNames.add(PARENT);
        }
        File[] folders = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
        // listFiles returns null when the folder can't be read or isn't a folder; the list then
        // holds at most the ".." row.
        if (folders != null) {
            // Files compare by path name, so sibling folders appear in name order.
            Arrays.sort(folders);
            for (File folder : folders) {
                mNames.add(folder.getName());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = mNames.get(position);
        // ".." maps to the parent folder, and any other name is a child of the open folder.
        showFolder(PARENT.equals(name) ? mCurrentDir.getParentFile() : new File(mCurrentDir, name));
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog, but only confirm reports a path. Without a listener, the
        // choice goes nowhere.
        dismiss();
        if (v.getId() == R.id.browse_file_confirm && mOnSelectResultListener != null) {
            mOnSelectResultListener.onResult(mCurrentDir.getAbsolutePath());
        }
    }
}
