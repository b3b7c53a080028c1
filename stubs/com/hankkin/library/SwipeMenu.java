package com.hankkin.library;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the swipe list library's menu, which no registry serves: one row's items. */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
