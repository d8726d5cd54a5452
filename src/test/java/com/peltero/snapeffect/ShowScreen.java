package com.peltero.snapeffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.peltero.snapeffect.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in Robolectric, its host here: picks -Dphoto=PATH, taps the next button -Dnext=K
 * times and writes what the screen shows to target/screen.png. Not a test; the README's start
 * command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    public static MainActivity start() {
        // setup runs create, start and resume and makes the window visible, so the views get laid
        // out and have sizes.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the photo button and answers the picker with the file, or cancels it on null. */
    public static Intent pick(MainActivity activity, File photo) {
        activity.findViewById(R.id.btn_photo).performClick();
        // The picker intent the button started; receiveResult answers it under that intent's
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (photo == null) {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        } else {
            // A file URI, which the content resolver can open.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        // Runs posted main-looper work, such as the fragment commit, before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return request.intent;
    }

    public static void next(MainActivity activity) {
        activity.findViewById(R.id.btn_next).performClick();
        // The collage replacement is committed only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window as a person would see it. */
    public static Bitmap draw(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero size, so the window must already be laid out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void show() throws Exception {
        MainActivity activity = start();
        // Needs -Dphoto; without it getProperty returns null and new File throws.
        pick(activity, new File(System.getProperty("photo")));
        for (int i = Integer.getInteger("next", 0); i > 0; i--) {
            next(activity);
        }
        // The target directory must exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
