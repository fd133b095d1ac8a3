/*
 * Extends ListView so that each row can slide out a button menu. setAdapter wraps the caller's
 * adapter in MenuAdapter, which wraps each row in a SwipeMenuLayout built from a fresh SwipeMenu
 * filled by the menuCreator. dispatchTouchEvent records the down point and row; a mostly
 * horizontal move past touch slop is claimed as a swipe. On release, a leftward swipe opens the
 * touched row's menu, and any other end closes the open one. openPosition is the single shared
 * state: open and close update it, on-screen rows scroll at once, and rows bound later take it
 * from getView.
 */
package com.selrefen.smart.userview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu of SwipeMenuItems, made by the SwipeMenuCreator, by a swipe
 * to the left (a swipe to the right closes it) or by smoothOpenMenu(position). One menu is open
 * at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return true keeps the menu open, false closes it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    /**
     * Kept unwrapped so that smoothOpenMenu can ask a BaseSwipListAdapter whether a row may open.
     */
    private ListAdapter swipAdapter;
    /**
     * Adapter position of the open menu, or INVALID_POSITION; at most one position is held at a
     * time.
     */
    private int openPosition = INVALID_POSITION;
    /**
     * The row under the finger at ACTION_DOWN, fixed for the whole gesture.
     */
    private int touchPosition = INVALID_POSITION;
    private float downX, downY;
    private boolean swiping;
    private final int touchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.onMenuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        swipAdapter = adapter;
        // The list only ever sees MenuAdapter; null clears the list without wrapping.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Opens the menu of the row at position, closing any other open menu first.
     */
    public void smoothOpenMenu(int position) {
        // Rows disabled by a BaseSwipListAdapter stay shut; with any other adapter type, every row
        // may open.
        if (swipAdapter instanceof BaseSwipListAdapter
                && !((BaseSwipListAdapter) swipAdapter).getSwipEnableByPosition(position)) {
            return;
        }
        // Reopening the open row returns early, so no second onMenuOpen fires.
        if (openPosition == position) {
            return;
        }
        // Closes the previous row first, so its onMenuClose fires before onMenuOpen for the new
        // row.
        smoothCloseMenu();
        // Set even when the row is off screen; getView opens the row when it is next bound.
        openPosition = position;
        SwipeMenuLayout row = rowAt(position);
        if (row != null) {
            row.setOpen(true);
        }
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuOpen(position);
        }
    }

    public void smoothCloseMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        int position = openPosition;
        // Cleared before the listener runs, so a listener that reads the state sees the menu as
        // closed.
        openPosition = INVALID_POSITION;
        SwipeMenuLayout row = rowAt(position);
        if (row != null) {
            row.setOpen(false);
        }
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuClose(position);
        }
    }

    /**
     * Called by SwipeMenuLayout's buttons; with no listener set, keepOpen is false and the menu
     * closes.
     */
    void onMenuItemClick(int position, SwipeMenu menu, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen) {
            smoothCloseMenu();
        }
    }

    private SwipeMenuLayout rowAt(int position) {
        // Children are indexed from the first visible row, so for a position scrolled off screen
        // getChildAt gives null and only openPosition changes.
        View row = getChildAt(position - getFirstVisiblePosition());
        return row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // INVALID_POSITION when the press is not over a row, for example below the last one;
            // such a swipe can then only close a menu.
            touchPosition = pointToPosition((int) downX, (int) downY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the child rows, which receive a cancel, and sends
        // the rest of the events to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Catches the swipe when no child took the down event, so events arrive here without
        // passing through interception.
        if (action == MotionEvent.ACTION_MOVE && !swiping && isHorizontalSwipe(ev)) {
            swiping = true;
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // Only a release left of the down point opens a menu: a press at x 400 released at 100
            // opens touchPosition's menu, while a release at 450 or a cancel closes any open menu.
            if (action == MotionEvent.ACTION_UP && ev.getX() < downX && touchPosition != INVALID_POSITION) {
                smoothOpenMenu(touchPosition);
            } else {
                smoothCloseMenu();
            }
            // The list drops the press and long press it began for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Every event of a swipe is consumed, so the list neither scrolls nor clicks during it.
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // With a slop of 16, dx 30 and dy 10 counts as a swipe, while dx 30 and dy 40 does not,
        // because x must move more than y.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout; data changes of the caller's
     * adapter reach the list directly.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            // A recycled row keeps its menu buttons and hands its old content view to the caller's
            // adapter as convertView.
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                row.setContentView(adapter.getView(position, row.getContentView(), parent));
            } else {
                // Each new row gets its own SwipeMenu; without a creator the menu is empty,
                // menuWidth is 0, and opening the row shows nothing.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent), menu, SwipeMenuListView.this);
            }
            // Both position and open state are set on every bind, because recycled rows move
            // between positions.
            row.setPosition(position);
            row.setOpen(position == openPosition);
            return row;
        }
    }
}
