package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served by any
 * registry): a content pane with a menu pane that slides in over it from the left (or the right in
 * mode 1), opened by toggle() or by a swipe that the touch mode allows, closed by toggle() or a tap
 * beside the menu. Only the members that the app calls.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mMode = 0;
	private boolean mOpen;
	private float mDownX = -1;
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	/** The menu pane gets menuId, so that a fragment can be put into it. */
	public SlidingMenu(Context context, int menuId) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenu = new FrameLayout(context);
		mMenu.setId(menuId);
		mMenu.setClickable(true);
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, new LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Any mode but 1 puts the menu on the left in this stub, where the library throws for modes
	 * other than LEFT, RIGHT and LEFT_RIGHT and can hold menus on both sides in LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		mMode = mode;
		((LayoutParams) mMenu.getLayoutParams()).gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
		mMenu.requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void toggle() {
		int width = mMenu.getLayoutParams().width * (mMode == 1 ? 1 : -1);
		mOpen = !mOpen;
		mMenu.animate().cancel();
		if (mOpen) {
			if (mOpenListener != null)
				mOpenListener.onOpen();
			mMenu.setTranslationX(width);
			mMenu.setVisibility(View.VISIBLE);
			mMenu.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
				public void run() {
					if (mOpenedListener != null)
						mOpenedListener.onOpened();
				}
			});
		} else {
			mMenu.animate().translationX(width).setDuration(250).withEndAction(new Runnable() {
				public void run() {
					mMenu.setVisibility(View.INVISIBLE);
					if (mClosedListener != null)
						mClosedListener.onClosed();
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			boolean fromEdge = mMode == 1 ? ev.getX() > getWidth() - getWidth() / 10 : ev.getX() < getWidth() / 10;
			mDownX = !mOpen && (mTouchModeAbove == TOUCHMODE_FULLSCREEN || mTouchModeAbove == TOUCHMODE_MARGIN && fromEdge) ? ev.getX() : -1;
			// a tap beside the open menu closes it
			if (mOpen && (ev.getX() < mMenu.getLeft() || ev.getX() > mMenu.getRight())) {
				toggle();
				return true;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX >= 0
				&& (ev.getX() - mDownX) * (mMode == 1 ? -1 : 1) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mDownX = -1;
			toggle();
			return true;
		}
		return false;
	}
}
