package com.qualalin.truedraganddrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qualalin.truedraganddrop.R;
import com.qualalin.truedraganddrop.listener.SendStickerListener;

/**
 * The row of stickers dropped for sending, in the order they were sent. Each item is tagged with
 * its sticker id and shows a progress bar until the send is confirmed (pollQueue takes the oldest
 * away) or fails (errorQueue marks it, and a tap on it sends it again).
 */
public class DropAreaLayout extends LinearLayout {

	private static final int MARGIN = 10;

	public DropAreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Appends the item; false, and nothing is added, when the row has no room left for it.
	 */
	public boolean addQueue(View item) {
		// Each item is counted as a square of the row's height plus MARGIN. With height 100 and
		// width 560, five items fit (550) and a sixth (660) is refused.
		int slot = getHeight() + MARGIN;
		// Before layout the height is 0, and every item is accepted.
		if (getHeight() > 0 && (getChildCount() + 1) * slot > getWidth()) {
			return false;
		}
		addView(item);
		return true;
	}

	public void pollQueue() {
		if (getChildCount() > 0) {
			// Items are appended at the end, so index 0 is the oldest. Confirmations have to come
			// in send order.
			removeViewAt(0);
		}
	}

	/**
	 * Marks the item of the sticker id, given as "(id)" or id, as failed.
	 */
	public void errorQueue(String id, final SendStickerListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			final View item = getChildAt(i);
			final String tag = String.valueOf(item.getTag());
			// The id and the tag may each carry the brackets or not, so both forms are compared.
			if (tag.equals(id) || ("(" + tag + ")").equals(id)) {
				final View progress = item.findViewById(R.id.sticker_item_progressbar);
				progress.setVisibility(View.GONE);
				item.setAlpha(0.5f);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is cleared first, so a second tap can't send the sticker
						// again while it is pending.
						item.setOnClickListener(null);
						item.setAlpha(1f);
						progress.setVisibility(View.VISIBLE);
						listener.sendSticker("(" + tag + ")");
					}
				});
				// Only the first item that matches is marked.
				return;
			}
		}
	}
}
