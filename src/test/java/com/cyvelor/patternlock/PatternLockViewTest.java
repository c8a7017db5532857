/*
 * Drives a PatternLockView through Robolectric with made-up touch strokes and checks which dot
 * sequences reach its listener. view sets up a sized view whose listener records each completed
 * pattern in drawn, and draw replays a point list as one gesture. The tests expect crossed middle
 * dots to be included, repeated dots to count once, the grid to be centred, and input to stay off
 * after showErrorAfterDelay until the main looper passes the delay.
 */
package com.cyvelor.patternlock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockViewTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in each one.
     */
    private final List<String> drawn = new ArrayList<>();

    /** A pattern view of side x side px on a screen of density 1, its completed patterns going to drawn. */
    private PatternLockView view(int side) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternLockView view = new PatternLockView(activity);
        view.setPatternLockEventListener(new PatternLockView.PatternLockEventListener() {
            public void onPatternStart() {}
            public void onPatternTooShort() {}
            public void onPatternComplete(String pattern) { drawn.add(pattern); }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(side, side));
        // Runs the layout that setContentView queued, so the view has its size before any touch
        // arrives.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private static void draw(PatternLockView view, int[][] points) {
        long t = SystemClock.uptimeMillis();
        // Sends one event more than there are points. For {a,b,c} it sends DOWN at a, MOVE at b,
        // MOVE at c, then UP at c, since Math.min clamps i=3 to the last point.
        for (int i = 0; i <= points.length; i++) {
            int[] p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[0], p[1], 0));
        }
    }

    @Test
    public void aStrokeOverAMiddleDotTakesItInAndADotPassedAgainCountsOnce() {
        // dots 0, 2, 8, 6, 0 at (50 + 150 * (i % 3), 50 + 150 * (i / 3))
        draw(view(400), new int[][]{{50, 50}, {350, 50}, {350, 350}, {50, 350}, {50, 50}});
        assertEquals(Arrays.asList("0,1,2,5,8,7,6"), drawn);
    }

    @Test
    public void aViewLargerThanThePatternCentresIt() {
        // 400 px square in the middle of 1000: dot i at (350 + 150 * (i % 3), 350 + 150 * (i / 3))
        draw(view(1000), new int[][]{{350, 350}, {500, 350}, {650, 350}, {650, 500}});
        assertEquals(Arrays.asList("0,1,2,5"), drawn);
    }

    @Test
    public void aShownErrorIsClearedByTheMainLooperAfterItsDelay() throws Exception {
        PatternLockView view = view(400);
        int[][] dots = {{50, 50}, {200, 50}, {350, 50}, {350, 200}};
        draw(view, dots);
        view.showErrorAfterDelay(2000);
        Thread.sleep(2100);
        draw(view, dots);
        assertEquals(1, drawn.size()); // no other thread has cleared it; input is still off
        // The main looper runs posted work only when the test idles it, so the real sleep changed
        // nothing. Advancing its clock by 2000 ms lets the clear run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        draw(view, dots);
        assertEquals(2, drawn.size());
    }
}
