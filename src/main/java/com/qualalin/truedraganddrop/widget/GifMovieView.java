/*
 * Decodes a sticker GIF from the assets into a Movie and draws one frame of it per onDraw, scaled
 * and centred inside the padding. The frame time comes from mPlaying and mStart, and onDraw keeps
 * invalidating while mPlaying is true. Once the movie's duration has passed, it shows frame 0 and
 * clears mPlaying.
 */
package com.qualalin.truedraganddrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.qualalin.truedraganddrop.util.StickerUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a sticker's GIF from the assets, fitted into the view: its first frame when stopped, and
 * its animation once through after play().
 */
public class GifMovieView extends View {

	private Movie mMovie;
	private boolean mPlaying;
	private long mStart;

	public GifMovieView(Context context, String stickerId) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		onLoadGif(context, stickerId);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Loads the sticker given by its id, or by the id in brackets as a chat message carries it.
	 */
	public void onLoadGif(Context context, String stickerId) {
		mPlaying = false;
		mMovie = null;
		// Removing the brackets makes "(1_05)" and "1_05" both open stickers/1/05.gif.
		String id = stickerId.replace("(", "").replace(")", "");
		try {
			InputStream is = context.getAssets().open(StickerUtils.getFileName(id.split("_"), "gif"));
			mMovie = Movie.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// A missing or unreadable asset leaves mMovie null, and onDraw then draws nothing.
			e.printStackTrace();
		}
		invalidate();
	}

	public void play() {
		mPlaying = true;
		// Zero means the clock starts at the next draw, not at this call.
		mStart = 0;
		invalidate();
	}

	public void stop() {
		mPlaying = false;
		invalidate();
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		int time = 0;
		if (mPlaying) {
			long now = SystemClock.uptimeMillis();
			if (mStart == 0) {
				mStart = now;
			}
			time = (int) (now - mStart);
			// With a 1500 ms GIF, a draw at 1600 ms shows frame 0 and stops the loop.
			if (time >= mMovie.duration()) {
				time = 0;
				mPlaying = false;
			}
		}
		mMovie.setTime(time);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller ratio keeps the whole frame inside: a 200x100 GIF in a 100x100 area gives
		// 0.5, drawn 100x50 and shifted 25 down.
		float scale = Math.min((float) width / mMovie.width(), (float) height / mMovie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (width - mMovie.width() * scale) / 2, getPaddingTop() + (height - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mPlaying) {
			invalidate();
		}
	}
}
