/*
 * Hosts one fragment, chosen by the int extra "key_fragment_tag", and passes the "key_data" bundle
 * to it as arguments. switchFragmentByTag maps codes 6, 7, 8, 9, 17 and 18 to fragment classes. It
 * reuses an instance the fragment manager already holds under that class's simple name and places
 * it in generic_fragment_layout with changeFragment. Back either clears the stored SSID and
 * broadcasts an account change in factory mode, or sets RESULT_OK, and both paths finish.
 */
package com.lanvaria.normalwifi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.fragment.AboutFragment;
import com.lanvaria.normalwifi.ui.fragment.AppAdvancedSettingsFragment;
import com.lanvaria.normalwifi.ui.fragment.AppStorageFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.DevicePhotoFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.LocalPlayerFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.PhotoViewFragment;
import com.lanvaria.normalwifi.util.PreferencesHelper;

public class GenericActivity extends BaseActivity {
    String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0, which matches no case, so no fragment is added and
            // the container stays empty.
            int fragmentTag = intent.getIntExtra("key_fragment_tag", 0);
            Bundle bundle = intent.getBundleExtra("key_data");
            switchFragmentByTag(fragmentTag, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // In factory mode the caller gets no RESULT_OK; it gets the "com.lanvaria_account_change"
        // broadcast after "current_wifi_ssid" is removed.
        if (MainApplication.isFactoryMode) {
            PreferencesHelper.remove(mApplication, "current_wifi_ssid");
            sendBroadcast(new Intent("com.lanvaria_account_change"));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void switchFragmentByTag(int tag, Bundle bundle) {
        BaseFragment baseFragment = null;
        String fragmentTag = null;
        switch (tag) {
            case 6:
                // Looks up the fragment by its class's simple name first, so an instance the
                // manager already holds, e.g. after recreation, is reused instead of being added
                // again.
                baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(DevicePhotoFragment.class.getSimpleName());
                if (baseFragment == null) {
                    baseFragment = new DevicePhotoFragment();
                }
                fragmentTag = DevicePhotoFragment.class.getSimpleName();
                break;
            case 7:
                baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(PhotoViewFragment.class.getSimpleName());
                if (baseFragment == null) {
                    baseFragment = new PhotoViewFragment();
                }
                fragmentTag = PhotoViewFragment.class.getSimpleName();
                break;
            case 8:
                baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(LocalPlayerFragment.class.getSimpleName());
                if (baseFragment == null) {
                    baseFragment = new LocalPlayerFragment();
                }
                fragmentTag = LocalPlayerFragment.class.getSimpleName();
                break;
            case 9:
                baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(AboutFragment.class.getSimpleName());
                if (baseFragment == null) {
                    baseFragment = AboutFragment.newInstance();
                }
                fragmentTag = AboutFragment.class.getSimpleName();
                break;
            case 18:
                baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(AppStorageFragment.class.getSimpleName());
                if (baseFragment == null) {
                    baseFragment = AppStorageFragment.newInstance();
                }
                fragmentTag = AppStorageFragment.class.getSimpleName();
                break;
            case 17:
                baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(AppAdvancedSettingsFragment.class.getSimpleName());
                if (baseFragment == null) {
                    baseFragment = AppAdvancedSettingsFragment.newInstance();
                }
                fragmentTag = AppAdvancedSettingsFragment.class.getSimpleName();
                break;
            default:
                break;
        }

        if (baseFragment != null) {
            // A null bundle leaves the fragment's existing arguments unchanged; a non-null one
            // replaces them.
            if (bundle != null) {
                baseFragment.setArguments(bundle);
            }
            // Every matched case sets a class-name tag, which is the key later findFragmentByTag
            // lookups use.
            if (!TextUtils.isEmpty(fragmentTag)) {
                changeFragment(R.id.generic_fragment_layout, baseFragment, fragmentTag);
            } else {
                changeFragment(R.id.generic_fragment_layout, baseFragment);
            }
        }
    }
}
