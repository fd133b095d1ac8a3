package com.selrefen.smart.userview.swipemenulistview;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;

/**
 * Adapter of a SwipeMenuListView: getSwipEnableByPosition says whether a row may open its menu.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
