package com.lanvaria.normalwifi.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.ActivityManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.IConstant;
import com.lanvaria.normalwifi.util.WifiHelper;

/**
 * Base for activities: shares the application and WifiHelper, registers each activity with
 * ActivityManager while it lives, and swaps fragments in a container.
 */
public class BaseActivity extends FragmentActivity implements IConstant {

    protected String tag = getClass().getSimpleName();
    public MainApplication mApplication;
    public static WifiHelper mWifiHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dbug.d(tag, "onCreate..");
        mApplication = MainApplication.getApplication();
        mWifiHelper = WifiHelper.getInstance(mApplication);
        ActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().popActivity(this);
        Dbug.d(tag, "onDestroy..");
        super.onDestroy();
    }

    public void changeFragment(int containerId, Fragment fragment) {
        changeFragment(containerId, fragment, null);
    }

    /**
     * Replaces what the container shows. The step goes on the back stack, so popBackStack returns
     * to the previous fragment and a replaced fragment can still be found by its tag.
     */
    public void changeFragment(int containerId, Fragment fragment, String fragmentTag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commitAllowingStateLoss();
    }
}
