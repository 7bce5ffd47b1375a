/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), which reports to
 * Umeng's servers. Here it does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
