/*
 * Usage-statistics helpers. The main one, getTopPkgName, reads the last ten seconds of usage
 * events and returns the package of the newest move-to-foreground event. Other methods query a
 * year of daily usage stats and write them to the debug log. init() looks up a UsageStats field by
 * reflection and keeps it in a shared static. Every method is static and holds no other state.
 */
package com.cyvelor.appslocker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UStats {
    public static final String TAG = UStats.class.getSimpleName();
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("M-d-yyyy HH:mm:ss");
    /**
     * Set by init(). getField finds public fields only, and this stays null when the lookup fails.
     */
    static Field mLastEventField = null;

    public UStats() {
    }

    public static void init() {
        try {
            mLastEventField = UsageStats.class.getField("mLastEvent");
        } catch (NoSuchFieldException e) {
            mLastEventField = null;
        }
    }

    public static List<UsageStats> getUsageStatsList(Context context) {
        UsageStatsManager usm = getUsageStatsManager(context);
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The query spans from one year ago to now, in daily buckets.
        calendar.add(Calendar.YEAR, -1);
        long startTime = calendar.getTimeInMillis();

        Log.d(TAG, "Range start:" + dateFormat.format(startTime));
        Log.d(TAG, "Range end:" + dateFormat.format(endTime));

        return usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
    }


    public static void printUsageStats(List<UsageStats> usageStatsList) {
        for (UsageStats u : usageStatsList) {
            Log.d(TAG, "Pkg: " + u.getPackageName() + "\t" + "ForegroundTime: "
                    + u.getTotalTimeInForeground());
        }
    }

    public static String getTopPkgName(Context cxt, String lastPkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppLog.logDebug("begin get top");
            // The lookback is only 10 seconds, so if no app came to the foreground in that window,
            // the result is null even though some app is on screen.
            final int INTERVAL = 10000;// 10 sec
            String topPackageName = null;
            UsageStatsManager usageStatsManager = (UsageStatsManager) cxt.getApplicationContext().
                    getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            UsageEvents usageEvents = usageStatsManager.queryEvents(endTime - INTERVAL, endTime);
            if (usageEvents == null) {
                return null;
            }
            List<UsageEvents.Event> results = new ArrayList<UsageEvents.Event>();
            // A fresh Event is created after each read because getNextEvent fills the object it is
            // given. Reusing one object would leave every list entry pointing at the last event.
            UsageEvents.Event usageEvent = new UsageEvents.Event();
            while (usageEvents.getNextEvent(usageEvent)) {
                if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    results.add(usageEvent);
                }
                usageEvent = new UsageEvents.Event();
            }
            // newest event first
            Collections.sort(results, new Comparator<UsageEvents.Event>() {
                @Override
                public int compare(final UsageEvents.Event object1, final UsageEvents.Event object2) {
                    // Long.compare gives the descending order without subtracting the timestamps,
                    // which could overflow an int result.
                    return Long.compare(object2.getTimeStamp(), object1.getTimeStamp());
                }
            });
            if (!results.isEmpty()) {
                String myPkgName = cxt.getPackageName();
                // With foreground events A at 100 and B at 300, B is returned. The result can be
                // this app or the same package as lastPkgName; those checks only decide whether to
                // log.
                topPackageName =  results.get(0).getPackageName();
                long ts = results.get(0).getTimeStamp();
                if (!myPkgName.equals(topPackageName) && (null == lastPkgName || !lastPkgName.equals(topPackageName))) {
                    AppLog.logDebug("new detected:" + topPackageName);
                    AppLog.logDebug("last used time:" + getTimeText(ts));
                }
            }
            return topPackageName;
        }
        return null;
    }

    public static void printCurrentUsageStatus(Context context) {
        printUsageStats(getUsageStatsList(context));
    }

    @SuppressWarnings("ResourceType")
    private static UsageStatsManager getUsageStatsManager(Context context) {
        // "usagestats" is the value of Context.USAGE_STATS_SERVICE.
        return (UsageStatsManager) context.getSystemService("usagestats");
    }

    public static String getTimeText(long time) {
        // A new formatter is built on each call. A time of 14:05:09.007 ends the text with
        // "-14-05-09-007".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        Date date = new Date(time);
        return format.format(date);
    }
}
