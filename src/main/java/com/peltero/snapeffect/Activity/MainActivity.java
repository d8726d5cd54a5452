/*
 * Lets the user pick a picture with the system content picker, decodes it into the static bitmap,
 * and then swaps collage fragments in one container. onCreate wires two buttons: the photo button
 * starts the picker, whose answer arrives in onActivityResult, and the next button steps through
 * COLLAGES in a cycle. shownCollage links the two paths: it stays -1 until a photo decodes, so
 * next does nothing before then.
 */
package com.peltero.snapeffect.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.peltero.snapeffect.R;
import com.peltero.snapeffect.fragment.Collage_1;
import com.peltero.snapeffect.fragment.Collage_10;
import com.peltero.snapeffect.fragment.Collage_12;
import com.peltero.snapeffect.fragment.Collage_13;
import com.peltero.snapeffect.fragment.Collage_14;
import com.peltero.snapeffect.fragment.Collage_2;
import com.peltero.snapeffect.fragment.Collage_3;
import com.peltero.snapeffect.fragment.Collage_5;
import com.peltero.snapeffect.fragment.Collage_6;
import com.peltero.snapeffect.fragment.Collage_7;
import com.peltero.snapeffect.fragment.Collage_8;
import com.peltero.snapeffect.fragment.Collage_9;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks the photo that every collage shows, then shows the collages one after another.
 */
public class MainActivity extends Activity {

    /** The photo that every collage shows. */
    public static Bitmap bitmap;

    /**
     * Request code for the picker; onActivityResult drops results that carry any other code.
     */
    private static final int PICK_PHOTO = 1;
    /**
     * Display order of the collages; the next button wraps from the last entry back to the first.
     */
    private static final Class<?>[] COLLAGES = {
            Collage_1.class, Collage_2.class, Collage_3.class, Collage_5.class,
            Collage_6.class, Collage_7.class, Collage_8.class, Collage_9.class,
            Collage_10.class, Collage_12.class, Collage_13.class, Collage_14.class};

    /** Index in COLLAGES of the collage shown, -1 before a photo is picked. */
    private int shownCollage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // MIME filter so the picker offers only images.
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shownCollage >= 0) {
                    // The modulo wraps the cycle: with 12 entries, next on index 11 gives (11 + 1)
                    // % 12 = 0.
                    showCollage((shownCollage + 1) % COLLAGES.length);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or an answer without a URI returns early, leaving the
        // shown collage and the bitmap as they were.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked;
        // The stream is closed even when decoding fails; decodeStream returns null for data that
        // is not an image.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return;
        }
        // bitmap is set before showCollage so the new collage's touch view gets the new photo; a
        // failed decode keeps the old one.
        if (picked != null) {
            bitmap = picked;
            // Each new photo restarts at the first collage, whichever one was shown.
            showCollage(0);
        }
    }

    /**
     * Records the index, then replaces whatever fragment sits in the container;
     * Fragment.instantiate needs a public no-argument constructor on each collage class.
     */
    private void showCollage(int index) {
        shownCollage = index;
        Fragment collage = Fragment.instantiate(this, COLLAGES[index].getName());
        getFragmentManager().beginTransaction()
                .replace(R.id.collage_container, collage)
                .commit();
    }
}
