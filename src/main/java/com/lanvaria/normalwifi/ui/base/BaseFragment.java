/*
 * Base fragment that logs every lifecycle callback under the subclass's tag and, in onCreate,
 * fetches the shared MainApplication and its WifiHelper for subclasses. Each override calls super
 * before or after logging, so lifecycle behaviour stays that of Fragment.
 */
package com.lanvaria.normalwifi.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.IActions;
import com.lanvaria.normalwifi.util.IConstant;
import com.lanvaria.normalwifi.util.WifiHelper;

public class BaseFragment extends Fragment implements IConstant, IActions {

    public MainApplication mApplication;
    public WifiHelper mWifiHelper;
    /**
     * getClass() runs on the instance, so a subclass logs under its own simple name, not
     * BaseFragment.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Field initializers run in order, so tag copies TAG's value here; reassigning TAG later does
     * not change tag.
     */
    protected String tag = TAG;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Dbug.d(tag, "onAttach..");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dbug.d(tag, "onCreate..");
        // Without a host activity both fields stay null, so subclasses must check them before use.
        if(getActivity()==null)
            return;
        mApplication = MainApplication.getApplication();
        // WifiHelper is obtained through getInstance with the application context, not built per
        // fragment.
        mWifiHelper = WifiHelper.getInstance(mApplication);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dbug.d(tag, "onCreateView..");
        // Delegates to the default Fragment view creation; subclasses override this to supply
        // their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dbug.d(tag, "onActivityCreated..");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dbug.d(tag, "onStart..");
    }

    @Override
    public void onResume() {
        super.onResume();
        Dbug.d(tag, "onResume..");
    }

    @Override
    public void onPause() {
        super.onPause();
        Dbug.d(tag, "onPause..");
    }

    @Override
    public void onStop() {
        super.onStop();
        Dbug.d(tag, "onStop..");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dbug.d(tag, "onDestroyView..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Dbug.d(tag, "onDestroy..");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Dbug.d(tag, "onDetach..");
    }
}
