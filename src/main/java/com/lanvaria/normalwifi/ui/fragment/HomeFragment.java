/*
 * Drives the home screen. Every icon and text tap goes to one click handler, which opens device
 * setting screens, toggles the settings panel and language list, plays a bundled video or switches
 * to the live video fragment. The language list maps each row to a locale and a stored language
 * code. A choice applies the locale, broadcasts the change and relabels the view; on creation the
 * stored code, or else the system locale, decides which row is marked. Search mode, hold mode and
 * the connection flag live in shared application state reached through mApplication, and several
 * taps are ignored while the video view is visible. A Wi-Fi Direct listener reacts to peer and
 * group changes by connecting to a matching device or entering live video.
 */
package com.lanvaria.normalwifi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.activity.me.DeviceSettingActivity;
import com.lanvaria.normalwifi.ui.adapter.PolicyAdatper;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.PolicyDialog;
import com.lanvaria.normalwifi.ui.widget.RxVideoView;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.IConstant;
import com.lanvaria.normalwifi.util.IWifiDirectListener;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.WifiHelper;
import com.lanvaria.normalwifi.util.WifiP2pHelper;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String tag = "HomeFragment";
    /**
     * ivEnterMovie shows and starts the bundled video inside mVideoView, and ivExitMovie stops it
     * and hides the view again.
     */
    private ImageView ivEnterWiFiSettings, ivEnterPolicy, ivEnterVideo, ivEnterSetting, ivEnterAlbum,ivEnterMovie,ivExitMovie;
    private LinearLayout llSettingView;
    private RadioGroup rgLanguageMode;
    private RadioButton rbLanguageZh, rbLanguageEn,rbLanguageDe,rbLanguageFr;
    /**
     * Fetched lazily on the first getWifiGateway call and reused afterwards.
     */
    WifiManager wifiMgr;
    private TextView tvLanguageTitle,tvOperation,tvChangePassword,tvChangeHoldMode;
    private RelativeLayout rl_language_view;
    private RecyclerView mRecyclerView;
    private RxVideoView mVideoView;
    /**
     * Row labels for the language list, read from R.array.language_key; the row order must match
     * the position branches in the item click handler and the code-to-row mapping below.
     */
    String[] itemsKey;
    private PolicyAdatper mRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ivEnterWiFiSettings = view.findViewById(R.id.go_to_wifi);
        ivEnterPolicy = view.findViewById(R.id.go_to_policy);
        ivEnterVideo = view.findViewById(R.id.go_to_video);
        ivEnterSetting = view.findViewById(R.id.go_to_setting);
        ivEnterAlbum = view.findViewById(R.id.go_to_album);
        ivEnterMovie = view.findViewById(R.id.go_to_movie);
        ivExitMovie = view.findViewById(R.id.iv_back);
        llSettingView = view.findViewById(R.id.policy_layout);

        tvLanguageTitle =  view.findViewById(R.id.tv_language_title);
        tvOperation = view.findViewById(R.id.tv_operation);
        tvChangePassword =  view.findViewById(R.id.tv_change_password);
        tvChangeHoldMode =  view.findViewById(R.id.tv_hold_mode);
        mVideoView = view.findViewById(R.id.videoview_ctrl);
        // Once the player is prepared, the video is scaled to fit the view rather than shown at
        // its native size.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
        });

        ivEnterWiFiSettings.setOnClickListener(this);
        ivEnterPolicy.setOnClickListener(this);
        ivEnterVideo.setOnClickListener(this);
        ivEnterSetting.setOnClickListener(this);
        ivEnterAlbum.setOnClickListener(this);
        ivEnterMovie.setOnClickListener(this);
        ivExitMovie.setOnClickListener(this);
        tvLanguageTitle.setOnClickListener(this);
        tvOperation.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        tvChangeHoldMode.setOnClickListener(this);

        rgLanguageMode = view.findViewById(R.id.setting_radiogroup);

        rl_language_view = view.findViewById(R.id.rl_language_view);
        mRecyclerView = view.findViewById(R.id.language_rv_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        itemsKey = getResources().getStringArray(R.array.language_key);
        // A tapped row picks a locale and a language code. The stored code must map back to the
        // same row when the view is next created: for example, position 3 stores "23", and "23" is
        // read back as row 3.
        mRecyclerAdapter = new PolicyAdatper(getActivity(), Arrays.asList(itemsKey), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dbug.i("PolicyDialog", "position= " + position);
                // These defaults apply to any position outside 0 to 11, so such a row behaves like
                // English with code "5".
                Locale locale = Locale.ENGLISH;
                String languageCode = "5";
                if (position == 0) {
                    locale = Locale.GERMAN;
                    languageCode = "7";
                } else if (position == 1) {
                    locale = Locale.UK;
                    languageCode = "5";
                } else if (position == 2) {
                    locale = Locale.ITALIAN;
                    languageCode = "8";
                } else if (position == 3) {
                    locale = new Locale("el", "");
                    languageCode = "23";
                } else if (position == 4) {
                    locale = new Locale("hr", "");
                    languageCode = "24";
                } else if (position == 5) {
                    locale = new Locale("sl", "");
                    languageCode = "25";
                } else if (position == 6) {
                    locale = new Locale("lt", "");
                    languageCode = "26";
                } else if (position == 7) {
                    locale = new Locale("nl", "NL");
                    languageCode = "9";
                } else if (position == 8) {
                    locale = Locale.FRENCH;
                    languageCode = "6";
                } else if (position == 9) {
                    locale = new Locale("cs", "CZ");
                    languageCode = "13";
                } else if (position == 10) {
                    locale = new Locale("es", "ES");
                    languageCode = "11";
                } else if (position == 11) {
                    locale = new Locale("sk", "");
                    languageCode = "27";

                }
                // The locale is applied to both the application context and this fragment's
                // context, and only then does initUI re-read strings, so the labels come out in
                // the new language.
                AppUtils.changeAppLanguage(getContext().getApplicationContext(), locale);
                AppUtils.changeAppLanguage(getContext(), locale);
                // The code is persisted so the next onCreateView can mark the same row without
                // relying on the system locale.
                PreferencesHelper.putStringValue(mApplication.getApplicationContext(), "language_code", languageCode);
                Intent intent = new Intent();
                // Sent through the application with this action for any receiver registered for
                // it, in addition to this fragment's own relabelling.
                intent.setAction("com.lanvaria_language_change");
                mApplication.sendBroadcast(intent);
                initUI();
            }
        });
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (!mRecyclerView.canScrollVertically(1)) {
                    }else if(!mRecyclerView.canScrollVertically(-1)){
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // "-1" is the fallback when no code has been stored yet, in which case the system locale
        // picks the row. Example: a stored "11" sets click to 10, the row that stores "11" when
        // tapped.
        String languageCode = PreferencesHelper.getSharedPreferences(mApplication.getApplicationContext()).getString("language_code", "-1");
        Dbug.i(TAG, "index= " + languageCode);
        // Row 1 is the default for any stored code or system language not matched below.
        int click = 1;
        if (!"-1".equals(languageCode)) {
            if (languageCode.equals("7")) {
                click = 0;
            }
            else if (languageCode.equals("6")) {
                click = 8;
            }
            else if (languageCode.equals("5")) {
                click = 1;
            }
            else if (languageCode.equals("1")) {
                click = 12;
            }
            else if (languageCode.equals("8")) {
                click = 2;
            } else if (languageCode.equals("23")) {
                click = 3;
            } else if (languageCode.equals("24")) {
                click = 4;
            } else if (languageCode.equals("25")) {
                click = 5;
            } else if (languageCode.equals("26")) {
                click = 6;
            } else if (languageCode.equals("9")) {
                click = 7;
            } else if (languageCode.equals("13")) {
                click = 9;
            } else if (languageCode.equals("11")) {
                click = 10;
            } else if (languageCode.equals("27")) {
                click = 11;
            } else {
                click = 1;
            }
        }else {
            // The system language is matched with contains rather than equals. Both "en" and "zh"
            // fall to row 1, and any unmatched language also gets row 1.
            String language = AppUtils.getSysPreferredLocale().getLanguage();
            if (language.contains("de")) {
                click = 0;
            }
            else if (language.contains("fr")) {
                click = 8;
            }
            else if (language.contains("en")) {
                click = 1;
            }
            else if (language.contains("zh")) {
                click = 1;
            }
            else if (language.contains("it")) {
                click = 2;
            } else if (language.contains("el")) {
                click = 3;
            } else if (language.contains("hr")) {
                click = 4;
            } else if (language.contains("sl")) {
                click = 5;
            } else if (language.contains("lt")) {
                click = 6;
            } else if (language.contains("nl")) {
                click = 7;
            } else if (language.contains("cs")) {
                click = 9;
            } else if (language.contains("es")) {
                click = 10;
            } else if (language.contains("sk")) {
                click = 11;
            } else {
                click = 1;
            }
        }
        // Hands the chosen row index to the adapter so the current language is marked when the
        // list first shows.
        mRecyclerAdapter.setClickPosition(click);

        return view;
    }

    /**
     * Called after a language change to reload every text label and the language array from
     * resources, so visible texts switch without recreating the view.
     */
    private void initUI(){
        tvLanguageTitle.setText(R.string.language);
        tvLanguageTitle.setText(R.string.language);
        tvOperation.setText(R.string.operation_title);
        tvChangePassword.setText(R.string.password);
        tvChangeHoldMode.setText(R.string.change_hold_mode);
        itemsKey = getResources().getStringArray(R.array.language_key);
        mRecyclerAdapter.setmDatasList(Arrays.asList(itemsKey));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are only read once an activity is attached. A missing "search_mode" argument
        // counts as mode 0, which is the only mode in which the Wi-Fi Direct listener acts.
        if (getActivity() == null) return;
        Bundle bundle = getArguments();
        if (bundle != null) {
            int searchMode = bundle.getInt("search_mode", 0);
            mApplication.setSearchMode(searchMode);
            Dbug.e(tag, "onActivityCreated: mode=" + searchMode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dbug.e(tag, "Current mode=" + mApplication.getSearchMode());

        // Warns the user on every resume while Wi-Fi is off, since live video and device features
        // here depend on it.
        if(WifiHelper.getInstance(getContext()).isWifiClosed()){
            ToastUtil.showToastShort(getString(R.string.tip_open_wifi));
        }

        // The hold-mode label's selected state is re-synced from application state each time the
        // screen returns.
        tvChangeHoldMode.setSelected(mApplication.isHoldMode());
    }
    @Override
    public void onPause(){
        super.onPause();
        // Leaving the screen stops the bundled video and hides its view, so playback does not
        // continue in the background and the guards on video visibility are cleared.
        if(mVideoView.getVisibility() == View.VISIBLE){
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Runs before any tap is dispatched, whichever view was tapped, so a client in state 2 is
        // closed even for the language or Wi-Fi settings taps.
        if(ClientManager.getClient().getState()==2){
            ClientManager.getClient().close();
        }

        if (tvOperation == v){
            // While the bundled video covers the screen, this and the other guarded taps return
            // early and do nothing.
            if (mVideoView.getVisibility() == View.VISIBLE) {
                return;
            }
            DeviceSettingActivity.start(getActivity(), 1);
        } else if (tvLanguageTitle == v) {
                // Shows or hides the language list; its visibility is also forced to GONE whenever
                // the settings panel is toggled.
                if (rl_language_view.getVisibility() == View.VISIBLE) {
                    rl_language_view.setVisibility(View.GONE);
                } else {
                    rl_language_view.setVisibility(View.VISIBLE);
                }
        } else if (tvChangePassword == v) {
            if (mVideoView.getVisibility() == View.VISIBLE) {
                return;
            }
            toDevicePwdFragment();
        } else if (tvChangeHoldMode == v) {
            if (mVideoView.getVisibility() == View.VISIBLE) {
                return;
            }
            // Flips the stored hold mode first, then reads it back so the label's selected state
            // matches what the application now holds.
            boolean holdMode = !mApplication.isHoldMode();
            mApplication.setHoldMode(holdMode);
            tvChangeHoldMode.setSelected(mApplication.isHoldMode());
        } else if (ivEnterWiFiSettings == v) {
            // Go to wifi settings
            enterWiFiSettings();
        } else if (ivEnterPolicy == v) {
            // Confirming the dialog records the agreement flag in preferences; cancelling leaves
            // preferences untouched.
            PolicyDialog dialog = PolicyDialog.newInstance(new OnClickStateListener() {
                @Override
                public void onConfirm() {
                    PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", true);
                }

                @Override
                public void onCancel() {}
            });
            dialog.show(getFragmentManager(), "policy_dialog");
        } else if (ivEnterVideo == v) {
            // With the bundled video already showing, this tap restarts it from the raw resource
            // instead of going to live video.
            if (mVideoView.getVisibility() == View.VISIBLE) {
                String uri = "android.resource://"+getActivity().getPackageName()+"/"+R.raw.item_video;
                mVideoView.setVideoURI(Uri.parse(uri));
                mVideoView.start();
                return;
            }
            String gateway = getWifiGateway();
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // When Wi-Fi is closed the live video screen is still opened, just without the gateway
            // check.
            if(BaseActivity.mWifiHelper.isWifiClosed()) {
                enterLiveVideo();
            }else {
                // The gateway address is empty when there is no connection info. Every branch
                // enters live video; only a match with this gateway also sets isConnectDevSuccess.
                if (!TextUtils.isEmpty(gateway) && BaseActivity.mWifiHelper.getGateWay(mApplication).equals("192.168.80.1")) {
                    Dbug.i(tag, "ConnectdDevice- connectState "+" ip ="+ClientManager.getClient().getAddress());
                    mApplication.isConnectDevSuccess = true;
                    enterLiveVideo();
                } else {
                    enterLiveVideo();
                }
            }
        } else if (ivEnterSetting == v) {
            if (mVideoView.getVisibility() == View.VISIBLE) {
                return;
            }
            // Opening or closing the settings panel always closes the language list. The icon
            // image switches between its normal and pressed resources to show whether the panel is
            // open.
            rl_language_view.setVisibility(View.GONE);
            if (llSettingView != null) {
                if (llSettingView.getVisibility() == View.VISIBLE) {
                    llSettingView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    // INVISIBLE keeps the panel's layout space while hidden, unlike the GONE used
                    // for the language list.
                    llSettingView.setVisibility(View.INVISIBLE);
                    ivEnterSetting.setImageResource(R.mipmap.btn_setting);
                } else {
                    llSettingView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    llSettingView.setVisibility(View.VISIBLE);
                    ivEnterSetting.setImageResource(R.mipmap.btn_setting_pre);
                }
            }
        }  else if (ivEnterAlbum == v) {
            if (mVideoView.getVisibility() == View.VISIBLE) {
                return;
            }
            ((MainActivity) getActivity()).gotoGallery();
        } else if (ivEnterMovie == v) {
            if (mVideoView.getVisibility() == View.VISIBLE) {
                return;
            }
            // The URI is built from the package name and the raw resource id, so the video always
            // comes from the app's own resources.
            String uri = "android.resource://"+getActivity().getPackageName()+"/"+R.raw.item_video;
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(Uri.parse(uri));
            mVideoView.start();
        }else if (ivExitMovie == v){
            if (mVideoView.getVisibility() == View.VISIBLE) {
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles Wi-Fi Direct callbacks. Peer and connection changes only act in search mode 0; state
     * and device changes just log or do nothing.
     */
    private final IWifiDirectListener mIWifiDirectListener = new IWifiDirectListener() {
        @Override
        public void onCallP2pStateChanged(int state) {
            Dbug.i(tag, "-onCallP2pStateChanged- state : " + state);
        }

        @Override
        public void onCallP2pPeersChanged(List<WifiP2pDevice> devices) {
            if (devices != null && mApplication.getSearchMode() == 0) {
                Dbug.i(tag, "-onCallP2pPeersChanged- size : " + devices.size());
                if (devices.size() > 0) {
                    WifiP2pDevice wifiP2pDevice = null;
                    for (WifiP2pDevice device : devices) {
                        Dbug.i(tag, "-onCallP2pPeersChanged- device : " + device + ", isGroupOwner : " + device.isGroupOwner());
                        // && binds tighter than ||, so this picks the first device that is a group
                        // owner or whose status is not AVAILABLE (CONNECTED is already not
                        // AVAILABLE). Example: a non-owner peer with status AVAILABLE is skipped,
                        // while a non-owner with status INVITED is chosen.
                        if (!device.isGroupOwner() && device.status != WifiP2pDevice.AVAILABLE || device.isGroupOwner() || device.status == WifiP2pDevice.CONNECTED) {
                            wifiP2pDevice = device;
                            break;
                        }
                    }

                    if (wifiP2pDevice != null) {
                        String deviceName = wifiP2pDevice.deviceName;
                        // Only a device whose name starts with IConstant.WIFI_PREFIX is treated as
                        // a target; other chosen peers are ignored.
                        if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith(IConstant.WIFI_PREFIX)) {
                            WifiP2pHelper.getInstance(getContext()).setConnectWifiDevice(wifiP2pDevice);

                            // When the client is already connected, the screen goes straight to
                            // live video. Otherwise the device name and reconnect type 1 are
                            // saved, and connection info is requested only when the app is the
                            // Wi-Fi Direct group owner.
                            if (ClientManager.getClient().isConnected()) {
                                enterLiveVideo();
                            } else {
                                PreferencesHelper.putStringValue(mApplication, "current_wifi_ssid", deviceName);
                                PreferencesHelper.putIntValue(mApplication, "reconnect_type", 1);

                                if (mApplication.isWifiDirectGO()) {
                                    WifiP2pHelper.getInstance(getContext()).requestConnectionInfo();
                                } else {
                                    Dbug.e(tag, "It isn't WiFi direct go");
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCallP2pConnectionChanged(WifiP2pInfo info) {
            if (info != null) {
                Dbug.i(tag, "-onCallP2pConnectionChanged- : " + info.toString());
                if (mApplication.getSearchMode() == 0) {
                    // Acts only when the app is group owner and the group has formed. The owner
                    // address becomes the host the activity connects to, unless the client is
                    // already connected, in which case live video opens directly.
                    if (mApplication.isWifiDirectGO() && info.groupFormed) {
                        InetAddress ip = info.groupOwnerAddress;
                        if (ip != null) {
                            if (ClientManager.getClient().isConnected()) {
                                enterLiveVideo();
                            } else {
                                MainActivity activity = (MainActivity) getActivity();
                                // The fragment may be detached when this callback arrives, so the
                                // connect call is skipped without an activity.
                                if (activity != null) {
                                    activity.connectDevice(ip.getHostAddress());
                                }
                            }
                        }
                    }

                }
            }
        }


        @Override
        public void onCallP2pDeviceChanged(WifiP2pDevice device) {}
    };

    /**
     * Reuses a VideoFragment already registered under its simple class name, or creates a new one.
     * The same name is passed as the tag to changeFragment, so the lookup finds it on the next
     * call.
     */
    private void enterLiveVideo() {
        if (getActivity() == null) return;

        BaseFragment f = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getSimpleName());
        if (f == null) {
            f = new VideoFragment();
        }
        ((MainActivity) getActivity()).changeFragment(R.id.container, f, f.getClass().getSimpleName());
    }

    /**
     * The password screen opens with mode 0 only while the client is connected; otherwise a toast
     * asks the user to connect first. The operation entry opens the same activity with mode 1.
     */
    public void toDevicePwdFragment() {
        if (ClientManager.getClient().isConnected()) {
            DeviceSettingActivity.start(getActivity(), 0);
        } else {
            ToastUtil.showToastShort(getString(R.string.please_connect_device_to_use));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The settings intent is checked with resolveActivity before starting, and the
     * "user_operation" flag is written only after a successful start. Both a missing handler and
     * any exception end in the same toast.
     */
    private void enterWiFiSettings() {
        try {
            Intent toWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);

            if (toWifiSettings.resolveActivity(mApplication.getPackageManager()) != null) {
                Dbug.i(tag, "Go to WLAN Settings...");
                startActivity(toWifiSettings);
                PreferencesHelper.putBooleanValue(mApplication, "user_operation", true);
            } else {
                ToastUtil.showToastLong(getString(R.string.go_to_wifi_settings));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToastLong(getString(R.string.go_to_wifi_settings));
        }
    }

    // Returns the gateway address of the current WiFi network, or "" when there is no connection info
    public String getWifiGateway() {
        // The application context is used so the cached manager does not hold on to this
        // fragment's context.
        if(wifiMgr==null) {
            wifiMgr = (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = "";
        String wifiIp = "";
        if(wifiInfo != null) {
            // The SSID is reported wrapped in quotes, so they are stripped before logging.
            ssid = wifiInfo.getSSID().replace("\"", "");
            LocationManager service = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
            // The returned value is the gateway from mWifiHelper; when getConnectionInfo gives
            // null, the method returns "" without asking the helper.
            wifiIp = mWifiHelper.getGateWay(getContext());
            Dbug.i(TAG,"ConnectdDevice- > ssid: "+ssid+" ,ip = "+wifiIp);

            if(wifiMgr.isWifiEnabled() == true) {
                if ( ssid.isEmpty() ) {
                }
            }
        }
        return wifiIp;
    }
}
