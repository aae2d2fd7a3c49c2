package com.lanvaria.normalwifi.util;

import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first; BaseActivity adds and removes itself.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<BaseActivity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void popActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * @return the newest live activity, or null when there is none
     */
    public BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every activity except MainActivity.
     */
    public void popActivityOnlyMain() {
        for (BaseActivity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }
}
