/*
 * Styles a centered TextView directly; the list view adds it to a row at the stored width.
 */
package com.hankkin.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for the swipe list library's menu item, which no registry serves: a titled button. */
public class SwipeMenuItem {
    final TextView view;
    int width;

    public SwipeMenuItem(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
    }

    public void setBackground(Drawable background) {
        view.setBackgroundDrawable(background);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        view.setText(title);
    }

    public void setTitleSize(int sp) {
        view.setTextSize(sp);
    }

    public void setTitleColor(int color) {
        view.setTextColor(color);
    }
}
