/*
 * Shows a full-screen, non-cancelable policy dialog whose list lets the user pick a row. Picking a
 * row shows that row's title and message and saves a matching language code to preferences. On
 * creation it reads the saved code, or falls back to the system locale when none is stored, to
 * preselect and scroll to a row. A scroll listener toggles the top and bottom indicator images as
 * the list reaches its ends. Either confirm image calls the OnClickStateListener and then closes
 * the dialog.
 */
package com.lanvaria.normalwifi.ui.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.adapter.PolicyAdatper;
import com.lanvaria.normalwifi.ui.base.BaseDialogFragment;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.PreferencesHelper;

import java.util.Arrays;

public class PolicyDialog extends BaseDialogFragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private PolicyAdatper mRecyclerAdapter;

    /**
     * These are parallel arrays loaded from resources: row n of the list uses itemsTitle[n] and
     * itemsMsg[n], so the title and message arrays must be at least as long as the key array.
     */
    String[] itemsKey;
    String[] itemsTitle;
    String[] itemsMsg;

    private TextView mPolicyTitle, mPolicyMsg;
    private ImageView mPolicyTop, mPolicyBottom, mPolicyAccess, mPolicyWarn;

    private OnClickStateListener onClickStateListener;

    public PolicyDialog() {
    }

    /**
     * Unlike the overload below, this applies no style and sets no listener, so confirming only
     * dismisses the dialog.
     */
    public static PolicyDialog newInstance() {
        return new PolicyDialog();
    }

    /**
     * setStyle takes effect only if it is called before the dialog is created, so the no-title
     * full-screen style is set on the new fragment here.
     */
    public static PolicyDialog newInstance(OnClickStateListener onClickStateListener) {
        PolicyDialog fragment = new PolicyDialog();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullSreenDialogTheme);
        fragment.setOnClickStateListener(onClickStateListener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_policy, container, false);
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // 禁止返回键
        setCancelable(false);
        // 初始化控件
        mPolicyAccess = view.findViewById(R.id.policy_access);
        mPolicyWarn = view.findViewById(R.id.policy_warn);
        mRecyclerView = view.findViewById(R.id.policy_rv_view);

        mPolicyTitle = view.findViewById(R.id.tv_policy_title);
        mPolicyMsg = view.findViewById(R.id.tv_policy_msg);

        mPolicyTop = view.findViewById(R.id.iv_top);
        mPolicyBottom = view.findViewById(R.id.iv_bottom);

        // 设置监听
        mPolicyAccess.setOnClickListener(this);
        mPolicyWarn.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // 设置垂直滚动
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // 设置 item 固定大小
        mRecyclerView.setHasFixedSize(true);
        // 绑定数据
        itemsKey = getResources().getStringArray(R.array.policy_key);
        itemsTitle = getResources().getStringArray(R.array.policy_title);
        itemsMsg = getResources().getStringArray(R.array.policy_msg);

        // The adapter receives only the key list. A click reports the row position, which then
        // indexes the title and message arrays.
        mRecyclerAdapter = new PolicyAdatper(getActivity(), Arrays.asList(itemsKey), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dbug.i("PolicyDialog", "position= " + position);
                mPolicyTitle.setText(itemsTitle[position]);
                mPolicyMsg.setText(itemsMsg[position]);

                // 列表位置对应保存的语言代码
                String language_code = "5";
                // Positions not listed, including any above 22, keep the default "5". Many rows
                // share "5", so the saved code alone cannot tell those rows apart.
                if (position == 0) {
                    language_code = "5";
                } else if (position == 1) {
                    language_code = "5";
                } else if (position == 2) {
                    language_code = "13";
                } else if (position == 3) {
                    language_code = "5";
                } else if (position == 4) {
                    language_code = "7";
                } else if (position == 5) {
                    language_code = "23";
                } else if (position == 6) {
                    language_code = "11";
                } else if (position == 7) {
                    language_code = "5";
                } else if (position == 8) {
                    language_code = "5";
                } else if (position == 9) {
                    language_code = "6";
                } else if (position == 10) {
                    language_code = "24";
                } else if (position == 11) {
                    language_code = "5";
                } else if (position == 12) {
                    language_code = "8";
                } else if (position == 13) {
                    language_code = "26";
                } else if (position == 14) {
                    language_code = "5";
                } else if (position == 15) {
                    language_code = "9";
                } else if (position == 16) {
                    language_code = "5";
                } else if (position == 17) {
                    language_code = "5";
                } else if (position == 18) {
                    language_code = "5";
                } else if (position == 19) {
                    language_code = "27";
                } else if (position == 20) {
                    language_code = "25";
                } else if (position == 21) {
                    language_code = "5";
                } else if (position == 22) {
                    language_code = "5";
                }
                // The code is saved on every row click, not on confirm, so the last row tapped is
                // what the next opening reads back.
                PreferencesHelper.putStringValue(MainApplication.getApplication().getApplicationContext(), "language_code", language_code);
            }
        });
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             RecyclerView.SCROLL_STATE_SETTLING ：内容正在滚动
             RecyclerView.SCROLL_STATE_DRAGGING ：外部正在拖拽
             RecyclerView.SCROLL_STATE_IDLE     ：RecyclerView 静止，可以理解成绘制结束或者拖动松手
             */
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Indicators are updated only when scrolling stops. The bottom check runs first,
                // so a list short enough to fit without scrolling shows the top image and hides
                // the bottom one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 已到底部
                    if (!mRecyclerView.canScrollVertically(1)) {
                        mPolicyBottom.setVisibility(View.INVISIBLE);
                        mPolicyTop.setVisibility(View.VISIBLE);
                    }else if (!mRecyclerView.canScrollVertically(-1)) {
                        // 已到顶部
                        mPolicyTop.setVisibility(View.INVISIBLE);
                        mPolicyBottom.setVisibility(View.VISIBLE);
                    } else {
                        mPolicyTop.setVisibility(View.VISIBLE);
                        mPolicyBottom.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {//屏幕有数据在动时才回调
                super.onScrolled(recyclerView, dx, dy);
                // This only logs; the indicator images do not change while scrolling is in
                // progress.
                Log.i("PolicyDialog", "onScrollStateChanged= " + dx + " - " + dy);
            }
        });
        // 默认加载语言
        int scrollPos = 1;
        // "-1" means nothing has been saved yet, which switches to the locale-based choice.
        String language_code = PreferencesHelper.getSharedPreferences(MainApplication.getApplication().getApplicationContext()).getString("language_code", "-1");
        if (!"-1".equals(language_code)) {
            // Reverses the click mapping for the distinct codes, so "13" reselects row 2 and "23"
            // reselects row 5. "5", shared by many rows, and "1" both return row 0, and an
            // unrecognised code leaves row 1.
            switch (language_code) {
                case "7":
                    scrollPos = 4;
                    break;
                case "6":
                    scrollPos = 9;
                    break;
                case "5":
                case "1":
                    scrollPos = 0;
                    break;
                case "8":
                    scrollPos = 12;
                    break;
                case "23":
                    scrollPos = 5;
                    break;
                case "24":
                    scrollPos = 10;
                    break;
                case "25":
                    scrollPos = 20;
                    break;
                case "26":
                    scrollPos = 13;
                    break;
                case "9":
                    scrollPos = 15;
                    break;
                case "13":
                    scrollPos = 2;
                    break;
                case "11":
                    scrollPos = 6;
                    break;
                case "27":
                    scrollPos = 19;
                    break;
            }
        } else {
            // The tests run in order and match substrings of the language, so the first match
            // wins. For example, "de" gives row 4 and "en" or "zh" gives row 0. A row chosen here
            // is not saved until the user taps a row.
            String language = AppUtils.getSysPreferredLocale().getLanguage();
            if (language.contains("de")) {
                scrollPos = 4;
            } else if (language.contains("fr")) {
                scrollPos = 9;
            } else if (language.contains("en") || language.contains("zh")) {
                scrollPos = 0;
            } else if (language.contains("it")) {
                scrollPos = 12;
            } else if (language.contains("el")) {
                scrollPos = 5;
            } else if (language.contains("hr")) {
                scrollPos = 10;
            } else if (language.contains("sl")) {
                scrollPos = 20;
            } else if (language.contains("lt")) {
                scrollPos = 13;
            } else if (language.contains("nl")) {
                scrollPos = 15;
            } else if (language.contains("cs")) {
                scrollPos = 2;
            } else if (language.contains("es")) {
                scrollPos = 6;
            } else if (language.contains("sk")) {
                scrollPos = 19;
            } else if (language.contains("zh")) {
                scrollPos = 12;
            }
        }
        // Passes the chosen row to the adapter, then scrolls the list so that row is visible.
        mRecyclerAdapter.setClickPosition(scrollPos);
        mRecyclerView.scrollToPosition(scrollPos);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Stretches the window to the full screen and replaces its background with the dialog_bg
        // drawable.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks once the fragment has no activity or dialog.
        if (getActivity() == null || getDialog() == null) {
            return;
        }

        if (v != null) {
            int id = v.getId();
            // Both images behave the same way: the listener is notified first and the dialog
            // closes afterwards. With no listener, the dialog just closes.
            if (id == R.id.policy_access || id == R.id.policy_warn) {
                if (onClickStateListener != null) {
                    onClickStateListener.onConfirm();
                }
                dismiss();
            }
        }
    }

    /**
     * Set this before a confirm click, or the confirmation goes unreported.
     */
    public void setOnClickStateListener(OnClickStateListener onClickStateListener) {
        this.onClickStateListener = onClickStateListener;
    }
}
