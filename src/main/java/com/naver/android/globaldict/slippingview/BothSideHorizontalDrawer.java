/*
 * Pages through a history of views using two stacked containers, A and B: the one marked at front
 * shows the current view, and the other holds the neighbour being revealed or slid in.
 * addViewToContainerAndCacheList appends views to mViewCacheList, trimming forward history and
 * capping its length. An edge drag or goBack changes the offset, and onOffsetPixelsChanged slides
 * a container, then swaps which one is at front and moves currentViewIndex by one when the slide
 * reaches its end. An optional handler is messaged after each offset change.
 */
package com.naver.android.globaldict.slippingview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.hybrid.HybridWebView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BothSideHorizontalDrawer extends HorizontalDrawer {

    /**
     * Back-to-front history; index 0 is the root view, and the removal at the cap never touches
     * it.
     */
    private ArrayList<View> mViewCacheList = new ArrayList<View>();
    private int currentViewIndex = 0;
    /**
     * -1 means no index recorded; trimming forward history resets it to this value.
     */
    private int mLatestIndexFromAutocomplete = -1;
    private WeakHandler mHandler;
    private int mHistoryMaxCount = 20;

    /**
     * Direction of the current gesture, fixed by the first non-zero move and kept until onUpEvent
     * clears the confirmed flag; goBack also sets it to rightward.
     */
    boolean isDraggingToRight = false;
    boolean isDraggintDirectionComfirmed = false;

    BothSideHorizontalDrawer(Activity activity) {
        super(activity);
    }

    public BothSideHorizontalDrawer(Context context) {
        super(context);
    }

    public BothSideHorizontalDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BothSideHorizontalDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addViewToContainerAndCacheList(final View childView, boolean isRootView) {
        // Clearing leaves currentViewIndex as it was; the index is set again after the add below.
        if (isRootView && mViewCacheList.size() > 0) {
            mViewCacheList.clear();
        }
        if (currentViewIndex < mViewCacheList.size() - 1) { // 이전 검색 카드로 back했다가 새로운 카드 만들었을 때 삭제된 카드 캐시 리스트에서 삭제
            mLatestIndexFromAutocomplete = -1; // 자동검색어에서 클릭시 not depend topview를 false로 변경해야하는데 그 역할을 수행
            int webViewListSize = mViewCacheList.size();
            // Removes from the end down to just after the current index and hands each removed
            // view to HybridWebviewFactory; e.g. size 5 at index 2 removes indices 4 and 3.
            for (int i = webViewListSize - 1; i > currentViewIndex; i--) {
                View recycleView = mViewCacheList.remove(i);
                HybridWebviewFactory.addRecycleViewToList(recycleView);
            }
        }
        // At the cap the oldest non-root entry (index 1) goes and the index shifts down to stay on
        // the same view; with the default 20, a full list at index 19 drops one entry, then the
        // add restores size 20 at index 19.
        if (mViewCacheList.size() >= mHistoryMaxCount) {
            View recycleView = mViewCacheList.remove(1);
            HybridWebviewFactory.addRecycleViewToList(recycleView);
            currentViewIndex -= 1;
        }
        mViewCacheList.add(childView);
        currentViewIndex = mViewCacheList.size() - 1;

        // The container already at front stays there and receives the new view, while the other is
        // loaded with the previous entry so a back drag can reveal it at once.
        if (mViewCacheList.size() > 1) {
            if (!mContainerA.isAtFront()) {
                mContainerB.setAtFront(true);
                mContainerA.setAtFront(false);
                setViewToContainerB(childView);
                setViewToContainerA(mViewCacheList.get(mViewCacheList.size() - 2));
            } else {
                mContainerA.setAtFront(true);
                mContainerB.setAtFront(false);
                setViewToContainerA(childView);
                setViewToContainerB(mViewCacheList.get(mViewCacheList.size() - 2));
            }
        } else {
            if (!mContainerA.isAtFront()) {
                mContainerB.setAtFront(true);
                mContainerA.setAtFront(false);
                setViewToContainerB(childView);
            } else {
                mContainerA.setAtFront(true);
                mContainerB.setAtFront(false);
                setViewToContainerA(childView);
            }
        }
    }


    @Override
    public void openMenu(boolean animate) {
        animateOffsetTo(mMenuSize, 0, animate);
    }

    @Override
    public void closeMenu(boolean animate) {
        animateOffsetTo(0, 0, animate);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = r - l;
        int height = b - t;
        int offsetPixels = (int) mOffsetPixels;

        // Without translations, containers are moved with offsetLeftAndRight during a slide, so
        // they are laid out again only when the offset rests at 0 or the full width; otherwise a
        // layout pass would snap them back mid-slide.
        if (USE_TRANSLATIONS) {
            mContainerA.layout(0, 0, width, height);
            mContainerB.layout(0, 0, width, height);
        } else {
            if (offsetPixels == 0 || offsetPixels == width) {
                mContainerA.layout(0, 0, width, height);
                mContainerB.layout(0, 0, width, height);
            }
        }
    }

    private void offsetMenu(int offsetPixels, BuildLayerFrameLayout containerView) {
        // shifts the container behind the sliding one by a quarter of its width
        if (mOffsetMenu && mMenuSize != 0) {
            int menuWidth = mMenuSize;
            // openRatio falls from 1 at offset 0 to 0 at offset mMenuSize; e.g. mMenuSize 400 and
            // offset 100 give 0.75 and a left position of -75.
            float openRatio = ((float) menuWidth - offsetPixels) / menuWidth;
            if (USE_TRANSLATIONS) {
                if (offsetPixels > 0 || offsetPixels < mMenuSize) {
                    int menuLeft = (int) (-openRatio * menuWidth * .25f);
                    containerView.setTranslationX(menuLeft);
                } else {
                    if (offsetPixels <= 0) {
                        containerView.setTranslationX(mMenuSize);
                        invalidate();
                    }
                    if (offsetPixels >= mMenuSize) {
                        containerView.setTranslationX(-mMenuSize);
                        invalidate();
                    }
                }
            } else {
                int oldMenuLeft = containerView.getLeft();
                int dx = (int) (-openRatio * menuWidth * .25f) - oldMenuLeft;
                containerView.offsetLeftAndRight(dx);
                invalidate();
            }
        }
    }

    @Override
    protected void drawMenuOverlay(Canvas canvas, int offsetPixels) {
        final int height = getHeight();
        // The overlay covers 0 to offsetPixels and fades as the offset grows: mMenuSize 400 and
        // offset 100 give ratio 0.25 and alpha (int)(255 * 0.75) = 191, reaching 0 at the full
        // size.
        final float openRatio = ((float) offsetPixels / mMenuSize);
        mMenuOverlay.setBounds(0, 0, offsetPixels, height);
        if (openRatio == 1) {
            mMenuOverlay.setAlpha(0);
        } else {
            mMenuOverlay.setAlpha((int) (0xFF * (1 - openRatio)));
        }
        mMenuOverlay.draw(canvas);
    }

    @Override
    protected void initPeekScroller() {
        final int dx = mMenuSize / 3;
        mPeekScroller.startScroll(0, 0, dx, 0, 5000);
    }

    @Override
    protected void onOffsetPixelsChanged(int offsetPixels) {
        // Dragging left brings the container behind, loaded with the next view, over the current
        // one and slides it to offsetPixels; dragging right slides the front container itself to
        // reveal the previous view already held behind it. The other container gets the parallax
        // shift in both cases.
        if (mContainerB.isAtFront()) {
            if (!isDraggingToRight) {
                if (currentViewIndex < mViewCacheList.size() - 1) {
                    setViewToContainerA(mViewCacheList.get(currentViewIndex + 1));
                    mContainerA.bringToFront();
                    offsetMenu(offsetPixels, mContainerB);
                    if (USE_TRANSLATIONS) {
                        mContainerA.setTranslationX(offsetPixels);
                    } else {
                        mContainerA.offsetLeftAndRight(offsetPixels - mContainerA.getLeft());
                    }
                }
            } else {
                mContainerB.bringToFront();
                offsetMenu(offsetPixels, mContainerA);
                if (USE_TRANSLATIONS) {
                    mContainerB.setTranslationX(offsetPixels);
                } else {
                    mContainerB.offsetLeftAndRight(offsetPixels - mContainerB.getLeft());
                }
            }
        } else {
            if (!isDraggingToRight) {
                if (currentViewIndex < mViewCacheList.size() - 1) {
                    setViewToContainerB(mViewCacheList.get(currentViewIndex + 1));
                    mContainerB.bringToFront();
                    offsetMenu(offsetPixels, mContainerA);
                    if (USE_TRANSLATIONS) {
                        mContainerB.setTranslationX(offsetPixels);
                    } else {
                        mContainerB.offsetLeftAndRight(offsetPixels - mContainerB.getLeft());
                    }
                }
            } else {
                mContainerA.bringToFront();
                offsetMenu(offsetPixels, mContainerB);
                if (USE_TRANSLATIONS) {
                    mContainerA.setTranslationX(offsetPixels);
                } else {
                    mContainerA.offsetLeftAndRight(offsetPixels - mContainerA.getLeft());
                }
            }
        }

        invalidate();

        // At the end of a slide the container that was behind becomes the front one and
        // currentViewIndex moves by one; after a back step the freed container is preloaded with
        // the entry before the new current one, unless the index is 0.
        if ((offsetPixels == getWidth() && isDraggingToRight) || (offsetPixels == 0 && !isDraggingToRight)) {
            if (mContainerB.isAtFront()) {
                mContainerA.bringToFront();
                mContainerA.setAtFront(true);
                mContainerB.setAtFront(false);

                if (isDraggingToRight) {
                    currentViewIndex--;
                    if (currentViewIndex > 0) {
                        setViewToContainerB(mViewCacheList.get(currentViewIndex - 1));
                    }
                } else {
                    currentViewIndex++;
                }
            } else {
                mContainerB.bringToFront();
                mContainerA.setAtFront(false);
                mContainerB.setAtFront(true);
                if (isDraggingToRight) {
                    currentViewIndex--;
                    if (currentViewIndex > 0) {
                        setViewToContainerA(mViewCacheList.get(currentViewIndex - 1));
                    }
                } else {
                    currentViewIndex++;
                }
            }
            isAnimating = false;
        }

        // 1: slide finished, 2: slide in progress
        if (mHandler != null && (offsetPixels == getWidth() || offsetPixels == 0)) {
            // Ends are tested against getWidth() regardless of direction, unlike the completion
            // test above, so a slide that returns to its start also reports 1.
            mHandler.sendEmptyMessage(1);
        } else if (mHandler != null) {
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected boolean isContentTouch(MotionEvent ev) {
        return ev.getX() > mOffsetPixels;
    }

    @Override
    protected boolean onDownAllowDrag(MotionEvent ev) {
        // A drag may start only at an edge with somewhere to go: e.g. width 1080 and mTouchSize 40
        // accept x ≤ 40 when a previous view exists or x ≥ 1040 when a next view exists.
        boolean isCanGoBack = currentViewIndex > 0;
        boolean hasNextView = mViewCacheList.size() - 1 > currentViewIndex;
        int width = getWidth();
        return (((int) mInitialMotionX <= mTouchSize && isCanGoBack)
                || ((int) mInitialMotionX >= width - mTouchSize) && hasNextView);
    }

    @Override
    protected boolean onMoveAllowDrag(MotionEvent ev, float diff) {
        // Adds direction to the edge test: a left-edge drag must move right (diff > 0) and a
        // right-edge drag must move left (diff < 0).
        boolean isCanGoBack = currentViewIndex > 0;
        boolean hasNextView = mViewCacheList.size() - 1 > currentViewIndex;
        int width = getWidth();
        return (((int) mInitialMotionX <= mTouchSize && diff > 0 && isCanGoBack)
                || ((int) mInitialMotionX >= width - mTouchSize && diff < 0 && hasNextView));
    }

    @Override
    protected void onMoveEvent(float dx) {
        if (dx != 0 && !isDraggintDirectionComfirmed) {
            isDraggintDirectionComfirmed = true;
            isDraggingToRight = dx > 0;
        }
        if (dx > 0) {
            if (mOffsetPixels >= mMenuSize) {
                mOffsetPixels -= mMenuSize;
            }
            setOffsetPixels(mOffsetPixels + dx);
        }
        if (dx < 0) {
            // A leftward drag from 0 restarts at mMenuSize so the next view enters from the right;
            // e.g. mMenuSize 1080, offset 0 and dx -30 give 1080, then 1050.
            if (mOffsetPixels <= 0) {
                mOffsetPixels = mMenuSize + mOffsetPixels;
            }
            setOffsetPixels(mOffsetPixels + dx);
        }
    }

    @Override
    protected void onUpEvent(MotionEvent ev) {
        final int offsetPixels = (int) mOffsetPixels;
        isDraggintDirectionComfirmed = false;
        if (offsetPixels > 0 && offsetPixels < getWidth()) {
            if (mIsDragging) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                final int initialVelocity = (int) mVelocityTracker.getXVelocity();
                mLastMotionX = ev.getX();
                // Velocity is in pixels per second, capped at mMaxVelocity; a positive velocity
                // finishes at mMenuSize, any other returns the offset to 0.
                animateOffsetTo(mVelocityTracker.getXVelocity() > 0 ? mMenuSize : 0, initialVelocity, true);
            } else {
                if (mMenuVisible && ev.getX() > offsetPixels) {
                    closeMenu();
                }
            }
        }
    }

    /**
     * An empty front container also ends in the thrown Exception, since instanceof is false for
     * null.
     */
    public HybridWebView getCurrentShownWebview() throws Exception {
        View currentView;
        if (mContainerA.isAtFront()) {
            currentView = mContainerA.getChildAt(0);
        } else {
            currentView = mContainerB.getChildAt(0);
        }
        if (currentView instanceof HybridWebView) {
            return (HybridWebView) currentView;
        } else {
            throw new Exception("current view is not a instance of HybridWebview");
        }
    }

    public void goBack() {
        // isAnimating blocks another goBack until onOffsetPixelsChanged sees the offset reach
        // getWidth() and clears it; starting from offset 0 rightward makes the animation run the
        // same back slide as a drag.
        if (isCanGoBack() && !isAnimating) {
            isAnimating = true;
            mOffsetPixels = 0;
            isDraggingToRight = true;
            animateOffsetTo(mMenuSize, 0, true);
        }
    }

    public boolean isCanGoBack() {
        return currentViewIndex > 0;
    }

    public boolean isShowingUppermostWebview() {
        return mViewCacheList.size()-1 == currentViewIndex;
    }

    public void updateLatestIndexFromAutoComplete() {
        mLatestIndexFromAutocomplete = currentViewIndex;
    }

    public int getLatestIndexFromAutoComplete() {
        return mLatestIndexFromAutocomplete;
    }

    public int getCurrentIndex() {
        return currentViewIndex;
    }

    public void setHandler(WeakHandler handler) {
        mHandler = handler;
    }

    /**
     * Applied at the next add; a longer list is not cut down, that add only removes one entry.
     */
    public void setHistoryMaxCount(int historyMaxCount) {
        mHistoryMaxCount = historyMaxCount;
    }

    /**
     * Returns the live list, not a copy, so caller changes alter the history that currentViewIndex
     * points into.
     */
    public ArrayList<View> getHistoryViews() {
        return mViewCacheList;
    }
}
