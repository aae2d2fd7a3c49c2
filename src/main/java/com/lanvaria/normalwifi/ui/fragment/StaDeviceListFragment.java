package com.lanvaria.normalwifi.ui.fragment;

import com.lanvaria.normalwifi.ui.base.BaseFragment;

/**
 * A device-search screen of MainActivity's container, which only checks whether it is showing.
 */
public class StaDeviceListFragment extends BaseFragment {
}
