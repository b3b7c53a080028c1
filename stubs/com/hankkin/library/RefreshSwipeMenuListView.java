package com.hankkin.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the swipe list library's RefreshSwipeMenuListView, which no registry serves. A row
 * swiped left shows the items its SwipeMenuCreator made, a swipe right hides them, and a tap on an
 * item is reported with the row's position. The refresh header is an empty view, child 0 of the
 * list; this stand-in neither refreshes nor loads more.
 */
public class RefreshSwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private ListAdapter adapter;
    private BaseAdapter menuAdapter;
    private int openPosition = -1;
    private float downX, downY;

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** Which of refresh and load-more are on: this stand-in has neither. */
    public void setListViewMode(int mode) {
    }

    /** Passes the wrapped adapter's changes on to the rows. */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            menuAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        openPosition = -1;
        menuAdapter = new BaseAdapter() {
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                row.addView(adapter.getView(position, null, row),
                        new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.items.get(i);
                    item.view.setVisibility(position == openPosition ? VISIBLE : GONE);
                    item.view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    });
                    row.addView(item.view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
                return row;
            }
        };
        adapter.registerDataSetObserver(observer);
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuAdapter != null) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // A sideways swipe opens (left) or closes (right) a row's menu; the row sees no tap.
                openPosition = dx < 0 ? pointToPosition((int) downX, (int) downY) - getHeaderViewsCount() : -1;
                menuAdapter.notifyDataSetChanged();
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
