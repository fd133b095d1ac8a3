/*
 * Thin wrappers around android.graphics.Color's HSV conversions, plus toColor for replacing a
 * colour's alpha; the three-float HSVToColor passes alpha 255, which is fully opaque.
 */
package com.selrefen.smart.userview.color;

import android.graphics.Color;

/**
 * Colour conversions used by RingColorPicker.
 */
public class unitColor {

    public static void colorToHSV(int color, float[] hsv) {
        Color.colorToHSV(color, hsv);
    }

    public static int HSVToColor(float[] hsv) {
        return Color.HSVToColor(hsv);
    }

    public static int HSVToColor(float hue, float saturation, float value) {
        return HSVToColor(255, hue, saturation, value);
    }

    public static int HSVToColor(int alpha, float hue, float saturation, float value) {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    /**
     * The same colour with the given alpha (0 to 255).
     */
    public static int toColor(int color, int alpha) {
        // Keeps the low 24 RGB bits and puts alpha in the top byte; only alpha's low eight bits
        // count, so 300 gives 44.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
