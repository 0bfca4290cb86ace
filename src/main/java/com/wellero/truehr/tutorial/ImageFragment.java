/*
 * Shows one tutorial image page with a close button and an optional command button. The image and
 * command setters store their values and also apply them to the views if those exist already,
 * while onCreateView applies whatever was stored. So those calls may come before or after the view
 * is built. The close listener is the exception: it is only read when the view is created.
 */
package com.wellero.truehr.tutorial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.wellero.truehr.R;

public class ImageFragment extends Fragment {
	private ImageView mImageView;
	private ImageButton btn_close;
	private Button btn_start_command;
	/**
	 * -1 means unset. In onCreateView a set resource id takes precedence over a bitmap.
	 */
	private int imageResourceId = -1;
	private Bitmap mBitmap = null;
	private OnClickListener mOnClickListener; 
	private boolean enabled_command = false;
	private OnClickListener mOnCommandClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View v = inflater.inflate(R.layout.fragment_tutorial_image, container, false);
		mImageView = (ImageView) v.findViewById(R.id.tutorial_imv_tut);
		if(imageResourceId != -1) {
			mImageView.setImageResource(imageResourceId);
		} else if(mBitmap != null) {
			mImageView.setImageBitmap(mBitmap);
		}
		
		btn_close = (ImageButton)v.findViewById(R.id.tutorial_btn_close);
		// The close listener is read only here, so it must be set before the view is built.
		btn_close.setOnClickListener(mOnClickListener);
		
		btn_start_command = (Button)v.findViewById(R.id.tutorial_btn_start_command);
		if(enabled_command) {
			btn_start_command.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no space.
			btn_start_command.setVisibility(View.GONE);
		}
		btn_start_command.setOnClickListener(mOnCommandClickListener);
		
		return v;
	}
	
	public void setOnCloseClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	public void setImageResourceId(int resId) {
		this.imageResourceId = resId;
		if(mImageView != null) {
			mImageView.setImageResource(imageResourceId);
		}
	}
	
	/**
	 * The listener is stored but only attached to the button in onCreateView. The visibility
	 * change applies at once if the view exists.
	 */
	public void setEnableCommand(boolean enable, OnClickListener listener) {
		mOnCommandClickListener = listener;
		this.enabled_command = enable;
		if(btn_start_command != null) {
			if(enabled_command) {
				btn_start_command.setVisibility(View.VISIBLE);
			} else {
				btn_start_command.setVisibility(View.GONE);
			}
		}
	}
	
	public void setImageBitmap(Bitmap bmp) {
		this.mBitmap = bmp;
		if(mImageView != null) {
			mImageView.setImageBitmap(bmp);
		}
	}

}
