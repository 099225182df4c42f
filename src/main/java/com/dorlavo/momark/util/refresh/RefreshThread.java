/*
 * Runs one background loop that asks the bound AdView for a new ad session at intervals. It asks
 * only while the bound context's activity is the top activity of the foreground task, the network
 * is available and the keyguard is not restricting input. Callers get the single instance from
 * getInstance and must call attach before the thread starts, because run reads the context, ad
 * view and keyguard manager that attach stores.
 */
package com.dorlavo.momark.util.refresh;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.core.PermissionsCollector;
import com.dorlavo.momark.http.NetworkUtil;
import com.dorlavo.momark.util.Logger;
import com.dorlavo.momark.view.view.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefreshThread extends Thread {

    /**
     * Created lazily by getInstance; the second null check inside the class lock makes a thread
     * that lost the race reuse the instance the other thread created.
     */
    private static RefreshThread instance;
    /**
     * Keyed by context; attach clears it before putting, so it holds at most one pair.
     */
    private static Map adViewMap = new HashMap();

    private volatile Context context;
    private boolean running = true;
    volatile ActivityManager activityManager;
    volatile KeyguardManager keyguardManager;

    /**
     * Last session returned by sendCommand; its config duration, in seconds, sets the pause
     * between passes.
     */
    private AdSession adData;
    private volatile AdView adView;

    private RefreshThread() {
    }

    public static RefreshThread getInstance() {
        if (null == instance) {
            synchronized (RefreshThread.class) {
                if (null == instance) {
                    instance = new RefreshThread();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the ad's activity is on top of the task stack.
     */
    private boolean isAdActivityOnTop() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The task list is read only when the app requests GET_TASKS; without it the method
        // returns false and run never refreshes.
        if (PermissionsCollector.getRequestedPermissions(context).contains(android.Manifest.permission.GET_TASKS)) {
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(2);
            if (null == list || list.isEmpty()) {
                return false;
            }
            // Only the first entry, the foreground task, is examined.
            ActivityManager.RunningTaskInfo taskInfo = list.get(0);
            ComponentName componentName = taskInfo.topActivity;
            String className = componentName.getClassName();
            // Substring test: Class.toString gives "class " plus the qualified name, so a fully
            // qualified top class name matches.
            if (context.getClass().toString().indexOf(className) > -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binds the thread to the given context and ad view; the map holds only the bound pair.
     */
    public RefreshThread attach(Context context, AdView adView) {
        this.context = context;
        this.adView = adView;
        adViewMap.clear();
        adViewMap.put(context, adView);
        running = true;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns the singleton so a call such as start can be chained on the bound thread.
        return instance;
    }

    @Override
    public void run() {
        // If no ad was ever fetched, adData stays null and the loop waits a second before it looks again.
        while (running) {
            // only when ads activity is actived,can switch ads item;
            if (isAdActivityOnTop()) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                        // The result replaces adData even when it is null, which drops the next
                        // pause back to one second.
                        adData = adView.sendCommand();
                    }
                }
            }
            try {
                if (adData != null) {
                    // A duration of 30 gives a sleep of 30000 ms.
                    Thread.sleep(adData.config.getDuration() * 1000);
                } else {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // Interruption is only logged and the loop continues; the loop ends only when
                // running is false.
                Logger.logException("refreshThread interruptedException.", e);
            }

        }
    }
}
