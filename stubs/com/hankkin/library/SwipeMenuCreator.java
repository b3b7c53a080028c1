package com.hankkin.library;

/** Stand-in for the swipe list library's menu creator, which no registry serves. */
public interface SwipeMenuCreator {
    /** Fills the menu that a row shows when it is swiped left. */
    void create(SwipeMenu menu);
}
