/*
 * Stand-in for SwipeListView's listener base: ignores every tap until a subclass says otherwise.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }
}
