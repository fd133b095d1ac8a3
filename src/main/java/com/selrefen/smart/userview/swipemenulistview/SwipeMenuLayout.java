/*
 * Builds one list row from the adapter's content view and a horizontal strip of ImageView buttons
 * made from the SwipeMenu's items. Measuring gives the strip the summed item widths and the
 * content's height, and layout places the strip just past the content's right edge. The strip
 * stays hidden until setOpen scrolls the row left by menuWidth. Each button reports the row's
 * current position and its own item index to SwipeMenuListView.
 */
package com.selrefen.smart.userview.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One row of SwipeMenuListView: the adapter's view at full width with the menu laid out to its
 * right; an open row is scrolled left by the menu's width so that the menu shows.
 */
class SwipeMenuLayout extends ViewGroup {
    private View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    private int menuWidth;
    /**
     * Rewritten by the adapter on each bind, so a recycled row's buttons report the position the
     * row now shows.
     */
    private int position;

    SwipeMenuLayout(Context context, View content, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        this.menu = menu;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView itemView = new ImageView(context);
            itemView.setBackground(item.getBackground());
            itemView.setImageDrawable(item.getIcon());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getTint() != null) {
                itemView.setColorFilter(item.getTint());
            }
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(position, SwipeMenuLayout.this.menu, index);
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            // For example, items of 120 and 80 px give 200, which is both the strip's width and
            // the scroll offset of an open row.
            menuWidth += item.getWidth();
        }
        addView(menuView);
        setContentView(content);
    }

    View getContentView() {
        return contentView;
    }

    void setContentView(View content) {
        if (content != contentView) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = content;
            // Index 0 puts the content before the strip, so getChildAt(0) is the content and
            // getChildAt(1) is the strip.
            addView(content, 0);
        }
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setOpen(boolean open) {
        // A positive scrollX shifts the children left; the move is immediate, not animated.
        scrollTo(open ? menuWidth : 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under EXACTLY or AT_MOST the content is forced to the full width, so the strip always
        // starts past the visible area.
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        contentView.measure(widthSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(contentView.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        menuView.layout(width, 0, width + menuWidth, height);
    }
}
