package com.cyvelor.appslocker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app with Robolectric as its host, doing the host's part and no more: the application
 * from the manifest, the launcher activity through its MAIN/LAUNCHER intent, and each activity
 * that the app starts, while the main looper runs so that the app moves on by itself. Every
 * screen that shows is written to target/screens/ as a PNG.
 * Not a test (surefire does not pick it up by itself): run it with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        int shots = 0;
        for (int step = 0; intent != null && step < 20; step++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                // As Android does for an activity that finishes in onCreate: straight to onDestroy.
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible();
                ShadowLooper.idleMainLooper();
                save(activity.getWindow().getDecorView(), new File(dir, String.format("%02d-%s.png", ++shots, cls.getSimpleName())));
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            intent = Shadows.shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
