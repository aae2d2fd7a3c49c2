package com.lanvaria.normalwifi;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bugly uploads to its servers off this machine; under Robolectric (tests and the start) its
 * initialisation does nothing. Set in robolectric.properties.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
