/*
 * Shows a splash image, fades the screen in over three seconds, then moves on to
 * AccessBlockingActivity. The Ribbin instance decides whether there is a splash image; without
 * one, gotoNext runs straight from onCreate. The activity is its own animation listener, so the
 * end of fadeIn triggers gotoNext, which starts the next screen and finishes this one so that back
 * does not return here.
 */
package com.wellero.truehr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanrevia.ribbon.Ribbin;

public class SplashActivity extends Activity implements View.OnClickListener, Animation.AnimationListener{

	private Animation fadeIn;
	private Animation fadeOut;
	private ImageView img_king;
	private View mainView;
	private final int START_ANIMATION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mainView = findViewById(R.id.splashscreen_relativelayout_main);
		img_king = (ImageView) findViewById(R.id.img_king);

		loadKingSplash();

		fadeIn = AnimationUtils.loadAnimation(this ,android.R.anim.fade_in);
		fadeIn.setDuration(3000);
		fadeIn.setFillAfter(true);
		fadeIn.setAnimationListener(this);

		fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeOut.setDuration(1500);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(this);

		mainView.startAnimation(fadeIn);
	}

	private void loadKingSplash() {
		if (Ribbin.getInstance(this).isShowSplash()) {
			BitmapDrawable king = Ribbin.getInstance(this).loadSplashImage();
			mainView.setBackgroundColor(Color.BLACK);
			img_king.setVisibility(View.VISIBLE);
			img_king.setImageDrawable(king);
		} else {
			 gotoNext();
		}
	}

	@Override
	public void onClick(View v) {
		// Cancelling an animation reports its end to any listener it still has, so without the
		// detach a tap would call gotoNext anyway; with it, the navigation done in onAnimationEnd
		// does not happen.
		if(! fadeIn.hasEnded()){
			// detach the listener before cancelling the fade-in
			fadeIn.setAnimationListener(null);
			fadeIn.cancel();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		gotoNext();
	}

	private void gotoNext() {
		Intent intent = new Intent(SplashActivity.this, AccessBlockingActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}


}
