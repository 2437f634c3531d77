/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout), which no registry serves here.
 * A FrameLayout whose surface view (its last child) slides left under a horizontal drag and pulls
 * out the bottom view given to addDrag from the right edge; releasing past half its width opens
 * the row, otherwise it closes. With clickToClose, a tap on the surface of an open row closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Right }

    /** PullOut, the only mode used: the bottom view moves out together with the surface. */
    public enum ShowMode { PullOut }

    /** Told when the row becomes fully open or closed (used by the adapter's item manager). */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private View bottomView;
    private SwipeListener swipeListener;
    private boolean clickToClose;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge edge, View child) {
        bottomView = child;
        requestLayout();
    }

    public void setShowMode(ShowMode mode) {
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean smooth) {
        moveTo(true, smooth);
    }

    public void close(boolean smooth) {
        moveTo(false, smooth);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bottomView == null) {
            return;
        }
        // The bottom view waits just past the right edge; translation brings it in with the surface.
        int x = getWidth() - getPaddingRight();
        bottomView.layout(x, bottomView.getTop(), x + bottomView.getMeasuredWidth(), bottomView.getBottom());
        if (changed && !dragging) {
            setOffset(open ? -bottomView.getWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bottomView == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            // A tap on the surface of an open row is taken here so that it closes the row.
            return clickToClose && open
                    && ev.getX() < getSurfaceView().getRight() + getSurfaceView().getTranslationX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE ? startDrag(ev) : dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (bottomView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    setOffset(Math.max(-bottomView.getWidth(), Math.min(0, startOffset + ev.getX() - downX)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    moveTo(getSurfaceView().getTranslationX() < -bottomView.getWidth() / 2f, true);
                } else if (clickToClose && open) {
                    close(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moveTo(open, true);
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        startOffset = getSurfaceView().getTranslationX();
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            getSurfaceView().animate().cancel();
            bottomView.animate().cancel();
        }
        return dragging;
    }

    private void setOffset(float offset) {
        getSurfaceView().setTranslationX(offset);
        bottomView.setTranslationX(offset);
    }

    private void moveTo(boolean open, boolean smooth) {
        if (bottomView != null) {
            float offset = open ? -bottomView.getWidth() : 0;
            if (smooth) {
                getSurfaceView().animate().translationX(offset);
                bottomView.animate().translationX(offset);
            } else {
                getSurfaceView().animate().cancel();
                bottomView.animate().cancel();
                setOffset(offset);
            }
        }
        if (open != this.open) {
            this.open = open;
            if (swipeListener != null) {
                if (open) {
                    swipeListener.onOpen(this);
                } else {
                    swipeListener.onClose(this);
                }
            }
        }
    }
}
