/*
 * Holds the look of one swipe-menu button, which SwipeMenuLayout turns into an ImageView whose
 * width also adds to the menu's total. The setters must run before the row is built, because
 * SwipeMenuLayout reads them only once, in its constructor.
 */
package com.selrefen.smart.userview.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background colour, a width in pixels and a tinted icon.
 */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    private Drawable icon;
    private int width;
    /**
     * Integer rather than int, so that null means no tint: SwipeMenuLayout sets a colour filter
     * only when this is non-null.
     */
    private Integer tint;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(String color) {
        background = new ColorDrawable(Color.parseColor(color));
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int resId) {
        // mutate keeps later changes to this icon from reaching other drawables loaded from the
        // same resource.
        icon = mContext.getResources().getDrawable(resId, null).mutate();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTint(String color) {
        tint = Color.parseColor(color);
    }

    public Integer getTint() {
        return tint;
    }
}
