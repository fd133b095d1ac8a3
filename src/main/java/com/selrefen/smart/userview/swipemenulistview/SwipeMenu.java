package com.selrefen.smart.userview.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, in the order they are shown; an item's index is its place here.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
