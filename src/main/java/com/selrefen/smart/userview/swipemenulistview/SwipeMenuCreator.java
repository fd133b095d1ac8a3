package com.selrefen.smart.userview.swipemenulistview;

/**
 * Fills the menu that a row of SwipeMenuListView opens.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
