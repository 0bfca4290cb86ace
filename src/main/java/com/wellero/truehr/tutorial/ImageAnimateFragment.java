/*
 * Plays a short frame-by-frame image sequence inside a pager page and, when the sequence finishes,
 * shows a command button if a click listener was supplied. The host must call setImageList, and
 * setOnClickCommandListener if wanted, before the view is created, because onCreateView shows the
 * first frame and wires the button then. startAnimation resets to the first frame and starts a
 * chain of delayed callbacks, each showing the next frame and posting another while isPlaying
 * stays true. stopAnimation and onStop clear that flag so the chain ends on its next tick. The
 * frame list survives recreation through the saved instance state.
 */
package com.wellero.truehr.tutorial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.wellero.truehr.R;

public class ImageAnimateFragment extends  Fragment {
	private Activity mActivity;
	
	private int[] image_list;
	
	private int imageResourceId = -1;
	private ImageView mImageView;
	private Bitmap mBitmap = null;
	private Button btn_start_command;
	private OnClickListener mOnClickListener;
	
	private ImageSwitcher imv_switcher;
	/**
	 * Position of the frame currently shown. It is reset to 0 both when the view is built and when
	 * a run starts.
	 */
	private int index;
	private int DELAY_TIME = 50;//ms
	/**
	 * True from startAnimation until the last frame is reached or the run is stopped. The pager
	 * host checks it to avoid restarting a run in progress.
	 */
	private boolean isPlaying = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a fragment that the system restores gets no setImageList call
		if (savedInstanceState != null)
			image_list = savedInstanceState.getIntArray("image_list");
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray("image_list", image_list);
	}
	
	public void startAnimation() {
		isPlaying = true;
		index = 0;
		animateImage();
	}
	
	public void stopAnimation() {
		isPlaying = false;
	}
	
	public void setOnClickCommandListener(OnClickListener onClick) {
		this.mOnClickListener = onClick;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		Log.d("TrueHr", "create view");
		index = 0;
		View v = inflater.inflate( R.layout.fragment_tutorial_animate, container, false );
		
		imv_switcher = (ImageSwitcher)v.findViewById(R.id.tutorial_ims_tut);
		imv_switcher.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return imageView;
			}
		});
		
		btn_start_command = (Button)v.findViewById(R.id.tutorial_btn_start_command);
		// Read only here, so a listener set after the view exists does not reach the button.
		btn_start_command.setOnClickListener(mOnClickListener);
		
		Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		in.setDuration(50);
		
		// Keeps the outgoing image fully opaque for the same 50 ms while the new one fades in over
		// it, so the background does not show between frames.
		AlphaAnimation hold = new AlphaAnimation(1.0f, 1.0f);
		hold.setDuration(in.getDuration());
		
		imv_switcher.setInAnimation(in);
		imv_switcher.setOutAnimation(hold);
		// image_list must be set (or restored) before the view is built; an empty array throws here.
		imv_switcher.setImageResource(image_list[index]);
		
		return v;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void animateImage() {
		// Shows the next frame every DELAY_TIME ms; after the last frame the command button appears
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Each tick runs on the looper of the thread that called startAnimation, since the
				// Handler is created there. Example: with the nine chat frames, ticks 1 to 8 show
				// frames 1 to 8 at 50 ms steps, and tick 9 ends the run after about 450 ms.
				index++;
				if(index < image_list.length) {
					imv_switcher.setImageResource(image_list[index]);
					// A stop between ticks still lets this tick show its frame but schedules no
					// more. The end branch is then never reached, so the button stays hidden.
					if (isPlaying) {
						animateImage();
					}
				} else {
					isPlaying = false;
					if(mOnClickListener != null) {
						btn_start_command.setVisibility(View.VISIBLE);
					}
				}
			}
		}, DELAY_TIME);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the frame chain when the page leaves the screen. The host can start it again later.
		isPlaying = false;
	}
	
	public void setImageList(int[] img_list) {
		this.image_list = img_list;
	}
	
	public void setImageBitmap(Bitmap bmp) {
		mBitmap = bmp;
		if(mImageView != null) {
			mImageView.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Shows each image in turn with a 100 ms fade-in followed by a 100 ms fade-out. The
	 * animation's end callback starts the next image and wraps to the first one when forever is
	 * true.
	 */
	private void animate(ImageView imageView, int[] images, int imageIndex, boolean forever) {

	    //imageView <-- The View which displays the images
	    //images[] <-- Holds R references to the images to display
	    //imageIndex is the index of the first image to show in images[]
	    //forever <-- If equals true then after the last image it starts all over again with the first image resulting in an infinite loop.

	    int fadeInDuration = 100; // Configure time values here
	    int fadeOutDuration = 100;

	    imageView.setVisibility(View.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
	    imageView.setImageResource(images[imageIndex]);

	    Animation fadeIn = new AlphaAnimation(0, 1);
	    fadeIn.setInterpolator(new DecelerateInterpolator());
	    fadeIn.setDuration(fadeInDuration);

	    Animation fadeOut = new AlphaAnimation(1, 0);
	    fadeOut.setInterpolator(new AccelerateInterpolator());
	    // The fade-out waits for the fade-in to finish, since both this offset and the fade-in
	    // last 100 ms.
	    fadeOut.setStartOffset(100);
	    fadeOut.setDuration(fadeOutDuration);

	    AnimationSet animation = new AnimationSet(false);
	    animation.addAnimation(fadeIn);
	    animation.addAnimation(fadeOut);
	    animation.setRepeatCount(1);
	    imageView.setAnimation(animation);

	    animation.setAnimationListener(new AnimationListener() {
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }

	        @Override
	        public void onAnimationStart(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	
	            if (images.length - 1 > imageIndex) {
	                animate(imageView, images, imageIndex + 1,forever);
	            } else {
	                if (forever == true) {
	                    animate(imageView, images, 0, forever);            
	                } 
	            }
	        }
	    });
	}
}
