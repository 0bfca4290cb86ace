package com.wellero.americano.plimagepreview.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wellero.americano.plimagepreview.touchgallery.TouchView.TouchImageView;

/**
 * ViewPager that only pages when the current TouchImageView allows it: freely when
 * pagerCanScroll() is true, or when the image is already at an edge and the drag pushes further
 * past it. mCurrentView must be set before any touch arrives.
 */
public class GalleryViewPager extends ViewPager {

    /**
     * First-pointer position from the last ACTION_DOWN, used as the origin for drag deltas.
     */
    PointF last;
    public TouchImageView mCurrentView;
    public GalleryViewPager(Context context) {
        super(context);
    }
    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns {dx, dy} of the first pointer since ACTION_DOWN for MOVE and UP, else null. Example:
     * down at (100,50), move to (80,55) gives {-20,5}.
     */
    private float[] handleMotionEvent(MotionEvent event) {
        PointF curr;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                curr = new PointF(event.getX(0), event.getY(0));
                // Relies on an earlier ACTION_DOWN having set last.
                return new float[]{curr.x - last.x, curr.y - last.y};
        }
        return null;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP is always passed to the pager first so it can finish or settle a drag, even if
        // the checks below return false.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        float[] delta = handleMotionEvent(event);
        if (mCurrentView.pagerCanScroll())
            return super.onTouchEvent(event);

        // Check if we are dragging towards the right side after already reaching the right side
        if (delta != null && mCurrentView.onRightSide && delta[0] < 0)
            return super.onTouchEvent(event);

        // Check if we are dragging towards the left side after already reaching the left side
        else if (delta != null && mCurrentView.onLeftSide && delta[0] > 0)
            return super.onTouchEvent(event);

            // Check also if delta is null and we are on the left or right side permit interception based
            // on which side we are on.
        else if (delta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
            return super.onTouchEvent(event);

        // Image is zoomed and not at the edge in the drag direction, so the pager ignores the
        // event and the image handles panning.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Same rule as in onTouchEvent: the pager always sees ACTION_UP.
        if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }
        float[] delta = handleMotionEvent(event);
        if (mCurrentView.pagerCanScroll())
            return super.onInterceptTouchEvent(event);
        // Check if we are dragging towards the right side after already reaching the right side
        if (delta != null && mCurrentView.onRightSide && delta[0] < 0)
            return super.onInterceptTouchEvent(event);
        // Check if we are dragging towards the left side after already reaching the left side
        else if (delta != null && mCurrentView.onLeftSide && delta[0] > 0)
            return super.onInterceptTouchEvent(event);
        // Check also if delta is null and we are on the left or right side permit interception based
        // on which side we are on.
        else if (delta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
            return super.onInterceptTouchEvent(event);
        // Not intercepting leaves the gesture to the zoomed child image.
        return false;
    }
}
