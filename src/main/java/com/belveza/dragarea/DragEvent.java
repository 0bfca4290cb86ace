package com.belveza.dragarea;

import android.os.Bundle;

/**
 * An event of a drag run by DragArea. The actions are numbered as the platform's; ACTION_DROP is
 * delivered to the target under the finger when it is lifted.
 */
public class DragEvent {

	/**
	 * The only action DragArea creates; the bundle is whatever startDrag was given, possibly null.
	 */
	public static final int ACTION_DROP = 3;

	private final int mAction;
	private final Bundle mBundle;

	public DragEvent(int action, Bundle bundle) {
		mAction = action;
		mBundle = bundle;
	}

	public int getAction() {
		return mAction;
	}

	/**
	 * The data given to DragArea.startDrag.
	 */
	public Bundle getBundle() {
		return mBundle;
	}
}
