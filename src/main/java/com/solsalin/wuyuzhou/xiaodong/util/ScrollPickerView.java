package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsalin.wuyuzhou.xiaodong.common.App;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of items dragged sideways, five to its width, one step an item. It reports the start of a
 * drag, every step the drag moves (as the signed count of steps from its start, right positive)
 * and the end of the drag, and sends App's handler message 2 for a step left, 3 for a step right.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView);

        void onSelected(ScrollPickerView scrollPickerView, int position, boolean flag, int value);

        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    private final RectF bounds = new RectF();
    private List<T> data = new ArrayList<>();
    private OnSelectedListener listener;
    private int selected;
    private float downX;
    private float offset;
    private int steps;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<T> data) {
        this.data = data;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    protected abstract void drawItem(Canvas canvas, T item, RectF bounds);

    private int itemSize() {
        return getWidth() / 5;
    }

    /** The item under the middle: a drag to the right brings the earlier items there. */
    private int position() {
        return wrap(selected - steps);
    }

    private int wrap(int index) {
        return (index % data.size() + data.size()) % data.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                steps = 0;
                listener.onSelected(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getX() - downX;
                int now = (int) (offset / itemSize());
                if (now != steps) {
                    ((App) getContext().getApplicationContext()).getHandler().sendEmptyMessage(now > steps ? 3 : 2);
                    steps = now;
                    listener.onSelected(this, position(), true, steps);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = position();
                steps = 0;
                offset = 0;
                invalidate();
                listener.onSelected(this, selected);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = itemSize();
        float left = (getWidth() - size) / 2f + offset - steps * size;
        for (int i = -data.size(); i <= data.size(); i++) {
            bounds.set(left + i * size, 0, left + (i + 1) * size, Math.min(size, getHeight()));
            drawItem(canvas, data.get(wrap(selected - steps + i)), bounds);
        }
    }
}
