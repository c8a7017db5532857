/*
 * Reads usage statistics from UsageStatsManager. findLastUsedApp scans the last ten seconds of
 * usage events for the package most recently moved to the foreground. queryRecentUsageStats
 * fetches daily stats for the past year, and dumpRecentUsageStats passes them to logUsageStats for
 * Logcat output. Both queries return data only when the app has been granted usage access, and
 * NewApi lint warnings are suppressed for the whole class.
 */
package com.cyvelor.appslocker;

import android.annotation.SuppressLint;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class UsageStatsHelper {
    public static final String TAG = UsageStatsHelper.class.getSimpleName();

    /**
     * Used only for the range log lines; formatTimestamp builds its own formatter with millisecond
     * precision.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");

    public static String formatTimestamp(long timestamp) {
        // Uses the default time zone: a timestamp of 0 formats as 1970-01-01-00-00-00-000 on a UTC
        // device.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        Date date = new Date(timestamp);
        return df.format(date);
    }

    /**
     * Returns the package of the newest MOVE_TO_FOREGROUND event in the ten seconds before the
     * call, or null when there is none or queryEvents returns null. lastPackage and the app's own
     * name only decide whether debug lines are logged; they never change the result.
     */
    public static String findLastUsedApp(Context c, String lastPackage) {
        AppLog.logDebug("begin get top");
        String pkg = null;

        UsageStatsManager usageStatsManager =
                (UsageStatsManager) c.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);

        long end = System.currentTimeMillis();
        // An app brought to the front more than 10000 ms ago and still in front produces no event
        // in this window, so null is returned.
        long begin = end - 10000;
        UsageEvents uEvents = usageStatsManager.queryEvents(begin, end);
        if (uEvents == null) return pkg;
        List<UsageEvents.Event> evtList = new ArrayList<>();

        // getNextEvent fills the Event it is given, so a fresh object is needed each time; reusing
        // one would leave the list holding copies of the same, last event.
        for (UsageEvents.Event event = new UsageEvents.Event(); uEvents.getNextEvent(event); event = new UsageEvents.Event()) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                evtList.add(event);
            }
        }
        // Most recent event first
        Collections.sort(evtList, new Comparator<UsageEvents.Event>() {
            @Override
            public int compare(UsageEvents.Event a, UsageEvents.Event b) {
                // An older a returns 1 and sorts after b, giving newest-first order.
                if (a.getTimeStamp() < b.getTimeStamp())
                    return 1;
                else
                    return -1;
            }
        });
        // With foreground events for A at t=100 and B at t=250, B sorts first and its package is
        // returned.
        if (evtList.size() > 0) {
            String myName = c.getPackageName();
            pkg = evtList.get(0).getPackageName();
            long lastTime = evtList.get(0).getTimeStamp();
            if (!myName.equals(pkg) && (lastPackage == null || !lastPackage.equals(pkg))) {
                AppLog.logDebug("new detected:" + pkg);
                AppLog.logDebug("last used time:" + formatTimestamp(lastTime));
            }
        }
        return pkg;
    }


    /**
     * The helper function to query the usage stats of the last year.
     */
    public static List<UsageStats> queryRecentUsageStats(Context context) {
        UsageStatsManager usageStatsManager = getUsageStatsManager(context);

        // Set the calendar to the current date and time.
        Calendar calendar = Calendar.getInstance();

        // The end-time is now.
        long endTimeInMillis = calendar.getTimeInMillis();

        // Move the calendar back one year.
        calendar.add(Calendar.YEAR, -1);

        // The start-time is one year before now.
        long startTimeInMillis = calendar.getTimeInMillis();

        // Logging only; start and end appear in the default time zone.
        Log.d(TAG, "Range start:" + dateFormat.format(startTimeInMillis));
        Log.d(TAG, "Range end:" + dateFormat.format(endTimeInMillis));

        // Query for the daily usage stats for the time range.
        return usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                startTimeInMillis, endTimeInMillis);
    }

    public static void dumpRecentUsageStats(Context context) {
        List<UsageStats> usageStatsList = queryRecentUsageStats(context);
        logUsageStats(usageStatsList);
    }

    /**
     * A simple wrapper to get the usage stats manager.
     */
    private static UsageStatsManager getUsageStatsManager(Context context) {
        // Uses the given context directly, whereas findLastUsedApp goes through the application
        // context.
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    // Reflective handle to UsageStats.mLastEvent, or null if it is not available.
    static Field lastEventField = null;

    /**
     * getField finds only public fields of UsageStats and its supertypes; when the lookup fails,
     * the handle stays null.
     */
    public static void initLastEventField() {
        try {
            lastEventField = UsageStats.class.getField("mLastEvent");
        } catch (NoSuchFieldException n) {
            lastEventField = null;
        }
    }

    /**
     * One Logcat line per entry with the package name and its total foreground time in
     * milliseconds.
     */
    public static void logUsageStats(List<UsageStats> usageStatsList) {
        for (UsageStats usageStats : usageStatsList) {
            Log.d(TAG, "Pkg: " + usageStats.getPackageName() +
                    "\tForegroundTime: "
                            + usageStats.getTotalTimeInForeground());
        }
    }

}
