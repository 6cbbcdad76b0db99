/*
 * Lays out two full-size FrameLayouts on top of each other, with B added first so A draws above
 * it, and tracks a horizontal offset in mOffsetPixels. Touches go through handleTouch from both
 * onInterceptTouchEvent and onTouchEvent. On ACTION_DOWN the subclass says whether a drag may
 * start; ACTION_MOVE turns into a drag once it passes the touch slop and is more horizontal than
 * vertical; later moves and the final up are passed to subclass hooks. Animated moves go through
 * animateOffsetTo, which drives mScroller with a Runnable posted each frame, and offset changes
 * reach onOffsetPixelsChanged through setOffsetPixels.
 */
package com.naver.android.globaldict.slippingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Two stacked containers that slide sideways over each other. The offset runs from 0 to
 * mMenuSize (the view's width); a subclass decides what each offset shows and which drags are
 * allowed.
 */
public abstract class HorizontalDrawer extends ViewGroup {
    /**
     * True on API 11 and above, where view translation properties exist.
     */
    protected static final boolean USE_TRANSLATIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    /**
     * Upper limit in milliseconds for any animated move.
     */
    private static final int DURATION_MAX = 600;
    /**
     * Converted to pixels and rounded in the constructor: at density 2.0 this is 48.
     */
    private static final int TOUCH_SIZE_DP = 24;

    protected BuildLayerFrameLayout mContainerA;
    protected BuildLayerFrameLayout mContainerB;
    protected int mMenuSize;
    protected float mOffsetPixels;
    protected boolean mOffsetMenu = true;
    /**
     * Black with 0x99 alpha, about 60% opacity, drawn by the subclass over the partly open drawer.
     */
    protected Drawable mMenuOverlay = new ColorDrawable(0x99000000);
    protected Scroller mPeekScroller;
    /**
     * While true, ACTION_DOWN refuses to start a drag.
     */
    protected boolean isAnimating = false;
    protected int mTouchSize;
    protected float mInitialMotionX;
    protected float mLastMotionX;
    protected boolean mIsDragging;
    protected VelocityTracker mVelocityTracker;
    protected int mMaxVelocity;
    /**
     * True whenever the integer offset is nonzero.
     */
    protected boolean mMenuVisible;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private float mInitialMotionY;
    private boolean mIsDragAllowed;

    /**
     * Each frame it advances the scroller, applies the current X and posts itself again; when the
     * scroller finishes it snaps to the final X.
     */
    private final Runnable mDragRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setOffsetPixels(mScroller.getCurrX());
                postOnAnimation(this);
            } else {
                setOffsetPixels(mScroller.getFinalX());
            }
        }
    };

    HorizontalDrawer(Activity activity) {
        this((Context) activity);
    }

    public HorizontalDrawer(Context context) {
        this(context, null);
    }

    public HorizontalDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSize = (int) (TOUCH_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mPeekScroller = new Scroller(context, new DecelerateInterpolator());
        mContainerB = new BuildLayerFrameLayout(context);
        mContainerA = new BuildLayerFrameLayout(context);
        mContainerA.setAtFront(true);
        addView(mContainerB, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContainerA, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract void openMenu(boolean animate);

    public abstract void closeMenu(boolean animate);

    public void closeMenu() {
        closeMenu(true);
    }

    protected abstract void drawMenuOverlay(Canvas canvas, int offsetPixels);

    protected abstract void initPeekScroller();

    protected abstract void onOffsetPixelsChanged(int offsetPixels);

    protected abstract boolean isContentTouch(MotionEvent ev);

    protected abstract boolean onDownAllowDrag(MotionEvent ev);

    protected abstract boolean onMoveAllowDrag(MotionEvent ev, float diff);

    protected abstract void onMoveEvent(float dx);

    protected abstract void onUpEvent(MotionEvent ev);

    public void setViewToContainerA(View view) {
        setViewToContainer(mContainerA, view);
    }

    public void setViewToContainerB(View view) {
        setViewToContainer(mContainerB, view);
    }

    private void setViewToContainer(FrameLayout container, View view) {
        // Returns early when the view is already the only child, so it is not removed and added
        // again.
        if (view.getParent() == container && container.getChildCount() == 1) {
            return;
        }
        // The view is detached from any old parent first, because addView throws if it still has
        // one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Keeps each container to at most one view.
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void setOffsetPixels(float offsetPixels) {
        // Offsets are cut to ints, so a move from 10.2 to 10.8 changes no pixel and does not call
        // onOffsetPixelsChanged.
        int oldOffset = (int) mOffsetPixels;
        int newOffset = (int) offsetPixels;
        mOffsetPixels = offsetPixels;
        mMenuVisible = newOffset != 0;
        if (newOffset != oldOffset) {
            onOffsetPixelsChanged(newOffset);
        }
    }

    protected void animateOffsetTo(int position, int velocity, boolean animate) {
        // Any running animation is cancelled so two animations never drive the offset at once.
        removeCallbacks(mDragRunnable);
        mScroller.abortAnimation();
        int startX = (int) mOffsetPixels;
        int dx = position - startX;
        // Jumps straight to the position when there is no distance, animation is off, or the width
        // is not known yet.
        if (dx == 0 || !animate || mMenuSize == 0) {
            setOffsetPixels(position);
            return;
        }
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With a velocity the duration is four times the time at that speed: 300 px at 3000
            // px/s gives 4 × 100 = 400 ms. Without one it scales with the share of the width: 300
            // of 1080 gives 600 × 0.277, about 166 ms. Both are capped at 600.
            duration = 4 * Math.round(1000.f * Math.abs((float) dx / velocity));
        } else {
            duration = (int) (DURATION_MAX * Math.abs((float) dx / mMenuSize));
        }
        mScroller.startScroll(startX, 0, dx, 0, Math.min(duration, DURATION_MAX));
        postOnAnimation(mDragRunnable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The full travel equals the view width, so fully open means an offset equal to the width.
        mMenuSize = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Both containers are measured exactly to the drawer's full size, whatever their content
        // wants.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mContainerA.measure(childWidthSpec, childHeightSpec);
        mContainerB.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int offsetPixels = (int) mOffsetPixels;
        // The overlay is drawn only while the drawer is partly open: offset nonzero and less than
        // the width.
        if (mMenuVisible && mMenuOverlay != null && mMenuSize > 0 && offsetPixels < mMenuSize) {
            drawMenuOverlay(canvas, offsetPixels);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only once a drag has started, so taps and vertical scrolls still reach the
        // children.
        return handleTouch(ev) && mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // Keeps receiving the gesture while a drag is allowed or running.
        return mIsDragAllowed || mIsDragging;
    }

    private boolean handleTouch(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A second DOWN during a drag does not reset the start point.
                if (!mIsDragging) {
                    mVelocityTracker.clear();
                    mInitialMotionX = mLastMotionX = ev.getX();
                    mInitialMotionY = ev.getY();
                    mIsDragAllowed = !isAnimating && onDownAllowDrag(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragAllowed) {
                    break;
                }
                if (!mIsDragging) {
                    float diff = ev.getX() - mInitialMotionX;
                    // Needs horizontal travel beyond the slop and larger than the vertical travel:
                    // with a slop of 16, dx 20 and dy 5 start a drag if the subclass agrees.
                    if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(ev.getY() - mInitialMotionY)
                            && onMoveAllowDrag(ev, diff)) {
                        mIsDragging = true;
                        removeCallbacks(mDragRunnable);
                        mScroller.abortAnimation();
                        // Resetting the last X makes the first onMoveEvent delta count from here,
                        // so the content does not jump by the slop.
                        mLastMotionX = ev.getX();
                    }
                } else {
                    onMoveEvent(ev.getX() - mLastMotionX);
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragAllowed) {
                    // The up event is added before onUpEvent, so the tracker already holds it when
                    // the subclass reads it.
                    mVelocityTracker.addMovement(ev);
                    onUpEvent(ev);
                }
                mIsDragging = false;
                mIsDragAllowed = false;
                // Up and cancel always end the gesture and return false, skipping the addMovement
                // below.
                return false;
        }
        mVelocityTracker.addMovement(ev);
        return mIsDragAllowed;
    }

    /**
     * A container that knows whether it is the one showing the current view.
     */
    protected static class BuildLayerFrameLayout extends FrameLayout {
        /**
         * Only stored here; it is set to true for container A in the drawer's constructor.
         */
        private boolean mAtFront;

        public BuildLayerFrameLayout(Context context) {
            super(context);
        }

        public boolean isAtFront() {
            return mAtFront;
        }

        public void setAtFront(boolean atFront) {
            mAtFront = atFront;
        }
    }
}
