package com.peltero.snapeffect.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects that sit on an ImageView itself, so that every bitmap it shows later keeps them.
 */
public class Effects {

    /** Grey scale: the view draws its pictures with no colour saturation. */
    public static void applyEffect12(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes red, green and blue equal in every pixel.
        matrix.setSaturation(0);
        // The filter sits on the view, so every drawable set on it later is drawn grey.
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
