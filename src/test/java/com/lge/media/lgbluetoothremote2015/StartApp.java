package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric (README: "Starting the app"): the phone's part is done by
 * AppHost, then the manifest's launcher activity is launched, each activity it starts is started
 * in turn as the system would, and the top window is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppHost.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity top = null;
        // Intents for the system's own screens (none of the app's) are left to the system.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            top = Robolectric.buildActivity(activityClass, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + activityClass.getName());
            intent = shadowOf(top).getNextStartedActivity();
        }

        View window = top.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
