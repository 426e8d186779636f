/*
 * Stand-in for SwipeListView (no registry serves it): a list whose rows have a front view over a back
 * view. A tap on a row's front tells the listener, which may open the row (its front slides right,
 * leaving the offset visible) or close it again; a tap on an open row's back tells the listener too.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_RIGHT = 2;

    private SwipeListViewListener listener;
    private final Set<Integer> opened = new HashSet<>();
    private float offsetRight;
    private long animationTime;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) return;
                if (opened.contains(position)) listener.onClickBackView(position);
                else listener.onClickFrontView(position);
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    public void openAnimate(int position) {
        opened.add(position);
        slide(position, getWidth() - offsetRight);
    }

    public void closeAnimate(int position) {
        opened.remove(position);
        slide(position, 0);
    }

    /**
     * Closes every open row; callable from any thread, the views move on the UI thread.
     */
    public void closeOpenedItems() {
        for (final Integer position : new HashSet<>(opened)) {
            post(new Runnable() {
                @Override
                public void run() {
                    closeAnimate(position);
                }
            });
        }
    }

    private void slide(int position, float x) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(getResources().getIdentifier("front", "id", getContext().getPackageName()));
        if (front != null) front.animate().translationX(x).setDuration(animationTime);
    }

    public void setSwipeMode(int mode) {
    }

    public void setSwipeActionRight(int action) {
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean open) {
    }
}
