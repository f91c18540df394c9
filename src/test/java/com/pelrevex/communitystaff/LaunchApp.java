package com.pelrevex.communitystaff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs one screen against the server that the staff.api setting names, doing the host's part,
 * and saves a picture of it to target/<screen>.png. Not a test; see the README's Run:
 * mvn -q test -Dtest=LaunchApp -Dstaff.api=http://127.0.0.1:8086/ [-Dlaunch=RegisterActivity -Dtype=1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String name = System.getProperty("launch", "MainActivity");
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("com.pelrevex.communitystaff.activity." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (Integer.getInteger("type") != null) {
            intent.putExtra("type", Integer.getInteger("type"));
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // two seconds for the server's answers to arrive and the screen to settle
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
