/*
 * Handles a swipe gesture in steps. onDown records the start point and the touched row and closes
 * every other open row. A move then counts as a swipe once it is past the touch slop and more
 * horizontal than vertical. onInterceptTouchEvent takes such a gesture away from the row's child
 * views. onTouchEvent cancels the list's own handling of it and, on release, slides the row open
 * or shut according to the direction of travel. mOpenPositions holds the adapter positions of open
 * rows, and slideItem keeps it in step with each row's translation.
 */
package com.naver.android.globaldict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.naver.android.globaldict.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * A ListView whose rows open with a left swipe: the row's front slides left by the width of the
 * delete button that lies behind it. A right swipe, or a touch on another row, closes it. Only a
 * row whose delete button has a click listener opens.
 */
public class SwipeListView extends ListView {
    /**
     * A position present in the array is open; a position absent from it is closed.
     */
    private final SparseBooleanArray mOpenPositions = new SparseBooleanArray();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * This stays INVALID_POSITION when the down lands outside every row, and then no swipe can
     * start.
     */
    private int mTouchPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This changes only the record; the row's translation is left as it is.
     */
    public void setItemsOpenStatus(int position, boolean open) {
        if (open) {
            mOpenPositions.put(position, true);
        } else {
            mOpenPositions.delete(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is caught here as well because a child that consumes it keeps it from reaching
        // onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            mSwiping = true;
            // Returning true sends the rest of the gesture to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    // the list must not take this gesture as a click or a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // recycle returns the copied event to the pool once the list has handled it.
                    cancel.recycle();
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    mSwiping = false;
                    // Only the sign of the travel counts: a down at x 300 and an up at 200 opens
                    // the row, while an up at 350 closes it.
                    slideItem(mTouchPosition, ev.getX() < mDownX);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        // The loop runs backwards because slideItem can delete keys during it, and a forward index
        // would then skip entries.
        for (int i = mOpenPositions.size() - 1; i >= 0; i--) {
            int openPosition = mOpenPositions.keyAt(i);
            if (openPosition != mTouchPosition) {
                slideItem(openPosition, false);
            }
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // With a slop of 16, dx 20 and dy 10 is a swipe, while dx 20 and dy 25 is not.
        return mTouchPosition != INVALID_POSITION && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private void slideItem(int position, boolean open) {
        // Child views are indexed from the first visible row, so a row scrolled off screen gives
        // null.
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(R.id.front);
        View behind = row == null ? null : row.findViewById(R.id.del_word_card_btn);
        // A row that cannot be found or has no front is recorded as closed. Opening is also
        // refused when the delete button is missing or has no click listener.
        if (front == null || (open && (behind == null || !behind.hasOnClickListeners()))) {
            setItemsOpenStatus(position, false);
            return;
        }
        // The front moves left by the button's width, for example by -120 for a button 120 px
        // wide, and 0 puts it back.
        ViewHelper.setTranslationX(front, open ? -behind.getWidth() : 0);
        setItemsOpenStatus(position, open);
    }
}
