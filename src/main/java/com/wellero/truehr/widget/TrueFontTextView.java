/*
 * TextView that loads its typeface from an asset path given by the customFont XML attribute,
 * applied only by the constructor that receives an AttributeSet.
 */
package com.wellero.truehr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrimex.tools.log.KarkLog;
import com.wellero.truehr.R;

public class TrueFontTextView extends TextView {
	private Context mContext;

	public TrueFontTextView(Context context) {
		super(context);

		mContext = context;	
	}

	public TrueFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TrueFont);
		String customFont = ta.getString(R.styleable.TrueFont_customFont);
		setCustomFont(context, customFont);
		ta.recycle();
	}

	/**
	 * Callers can use this directly to change the font later; it returns false and keeps the
	 * current typeface when loading the asset throws.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			KarkLog.d("font error");
			return false;
		}
		setTypeface(tf);
		return true;
	}
}
