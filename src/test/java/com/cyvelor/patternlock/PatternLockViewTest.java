package com.cyvelor.patternlock;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternLockViewTest {
    @Test
    public void aStrokeOverAMiddleDotTakesItInAndADotPassedAgainCountsOnce() {
        PatternLockView view = new PatternLockView(RuntimeEnvironment.getApplication());
        final String[] drawn = new String[1];
        view.setPatternLockEventListener(new PatternLockView.PatternLockEventListener() {
            public void onPatternStart() {}
            public void onPatternTooShort() {}
            public void onPatternComplete(String pattern) { drawn[0] = pattern; }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // dots 0, 2, 8, 6, 0 at (50 + 150 * (i % 3), 50 + 150 * (i / 3))
        int[][] points = {{50, 50}, {350, 50}, {350, 350}, {50, 350}, {50, 50}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int[] p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[0], p[1], 0));
        }
        assertEquals("0,1,2,5,8,7,6", drawn[0]);
    }
}
