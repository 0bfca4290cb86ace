/*
 * Shows in-app banners in an overlay window above other apps, one at a time, and queues requests
 * that arrive while a banner is up. onStartCommand either shows the banner from the intent extras
 * or copies them into a queue, choosing by the isIdle flag. setNotification inflates a fresh
 * layout, adds it to the window manager, slides it in after 200 ms and starts sliding it out 3 s
 * later. When the slide-out ends, the listener set in onCreate removes the window and shows the
 * next queued entry, or marks the service idle. Tapping a banner that carries a chat type opens
 * ChatActivity.
 */
package com.wellero.truehr.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrimex.tools.log.KarkLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.truehr.ChatActivity;
import com.wellero.truehr.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationService extends Service {

	/**
	 * FIFO queue of extras maps keyed by the NOTIFICATION_* constants: added at the tail in
	 * onStartCommand and taken from the head when a banner has gone.
	 */
	private ArrayList<HashMap<String, String>> mNotificationQueue;
	private View root;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	/**
	 * True when no banner is showing or scheduled; it is set false before a banner is shown and
	 * set true again only when there is nothing left to show.
	 */
	private boolean isIdle;
	private Animation expandAnimation, collapseAnimation;
	private LayoutInflater inflate;
	private LinearLayout noti_layout;
	
	/**
	 * These keys name both the intent extras and the entries of each queued map.
	 */
	public static final String NOTIFICATION_ICON = "noti_icon";
	public static final String NOTIFICATION_TITLE = "noti_title";
	public static final String NOTIFICATION_DESC = "noti_desc";
	public static final String NOTIFICATION_ID = "noti_id";
	public static final String NOTIFICATION_CHAT_TYPE = "noti_chat_type";
	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service, so binding returns no interface.
		return null;
	}

	class ViewHolder{
		public TextView txt_title;
		public TextView txt_desc;
		public ImageView imv_icon;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();

		isIdle = true;
		mNotificationQueue = new ArrayList<HashMap<String, String>>();
		expandAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_top);
		collapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_top);

		// Keeps the layout at its slid-out position after the animation, so it does not jump back
		// into view before the window is removed.
		collapseAnimation.setFillAfter(true);
		collapseAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Removes the window that setNotification added; root always refers to the view
				// inflated for the latest banner.
				windowManager.removeView(root);
				
				// Takes the oldest queued banner; an entry with a null or empty id is dropped, and
				// the service goes idle, so the next start command shows its banner at once.
				if(mNotificationQueue.size() != 0){
					HashMap<String, String> hData = mNotificationQueue.remove(0);
					KarkLog.d("R==========================" + mNotificationQueue.size() );
					if(hData != null && hData.get(NOTIFICATION_ID) != null && hData.get(NOTIFICATION_ID).length() != 0){
						setNotification(hData.get(NOTIFICATION_ID), hData.get(NOTIFICATION_TITLE), hData.get(NOTIFICATION_DESC), hData.get(NOTIFICATION_ICON), hData.get(NOTIFICATION_CHAT_TYPE));
					}else{
						isIdle = true;
					}
				}else{
					isIdle = true;
				}
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		inflate = LayoutInflater.from(getApplicationContext());

		// Inflated but not added to the window, so root is non-null and setNotification's guard
		// lets it run.
		root = inflate.inflate(R.layout.noti_head_layout, null);
		noti_layout = (LinearLayout) root.findViewById(R.id.noti_layout);
		

		// A TYPE_PHONE overlay needs the overlay-window permission. Not-focusable leaves key input
		// with the app below, and not-touch-modal passes touches outside the banner through to the
		// windows behind.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT
				);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		
		

	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		if(root != null){
			try{
				// removeView throws if root is not attached, for example the view from onCreate
				// that was never added, so the exception is ignored here.
				windowManager.removeView(root);
			}catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Shows one banner with the given text and icon URL; id and type are passed on to ChatActivity
	 * when the banner is tapped.
	 */
	private void setNotification(final String id, String title, String desc, String icon, String type){
		
		// Set first so that start commands arriving while this banner runs are queued, not shown
		// over it.
		isIdle = false;

		if(root != null){
			
			// A fresh view for each banner, since the previous one has been removed, and each gets
			// its own listener and visibility state.
			root = inflate.inflate(R.layout.noti_head_layout, null);

			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT
					);
			
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = 0;
			params.y = 0;
			
			
			windowManager.addView(root, params);
			
			
			// ChatActivity gets this map under the keys "id", "type" and "title" as a serializable
			// extra.
			final HashMap<String, String> chatData = new HashMap<String, String>();
			chatData.put("id", id);
			chatData.put("type", type);
			chatData.put("title", title);
			noti_layout = (LinearLayout) root.findViewById(R.id.noti_layout);
			// Taps open a chat only when type is non-empty and not the text "null"; otherwise the
			// banner ignores taps.
			if(type != null && type.length() != 0 && !type.equals("null")){
				noti_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Bundle bundle = new Bundle();
						bundle.putInt("chat_id", ChatActivity.FROM_NOTI);
						bundle.putSerializable("chat_data", chatData);

						Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
						// NEW_TASK is needed to start an activity from a non-activity context;
						// NO_HISTORY keeps the chat off the back stack once the user leaves it.
						chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_NO_HISTORY);
						chatIntent.putExtras(bundle);
						
						getApplicationContext().startActivity(chatIntent);
					}
				});
			}
			TextView txt_title = (TextView) noti_layout.findViewById(R.id.noti_head_txt_title);
			TextView txt_desc = (TextView) noti_layout.findViewById(R.id.noti_head_txt_desc);
			ImageView imv_icon = (ImageView) noti_layout.findViewById(R.id.noti_head_imv_icon);

			txt_title.setText(title);
			txt_desc.setText(desc);
			
			// ImageLoader loads the icon asynchronously; an empty or "null" (any case) icon leaves
			// the layout's default image.
			if(icon != null && icon.length() != 0 && !icon.equalsIgnoreCase("null")){
				ImageLoader.getInstance().displayImage(icon,imv_icon);
			}
			
			
			// Hidden until the expand animation starts 200 ms after the window is added.
			noti_layout.setVisibility(View.GONE);
			new Handler(getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					
					// Cancels any animation still attached before the view slides in.
					noti_layout.clearAnimation();
					noti_layout.startAnimation(expandAnimation);
					noti_layout.setVisibility(View.VISIBLE);

					new Handler(getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {

							// After 3000 ms visible, the slide-out starts; its end listener
							// removes the window and shows the next entry.
							noti_layout.clearAnimation();
							noti_layout.startAnimation(collapseAnimation);
							
							// Moves the window 200 pixels above the top edge while it slides out.
							params.y = -200;
							
							windowManager.updateViewLayout(root, params);
						}
					}, 3000); 
				}
			}, 200); 
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Marks the service idle when the task is removed and no banner is showing, so the next
		// request is shown instead of queued; a showing banner takes the next one off the queue
		// when it has gone.
		if(root == null || root.getWindowToken() == null){
			isIdle = true;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Idle means show this request now; busy means queue its extras until the current banner
		// has gone.
		if(isIdle){
			isIdle = false;
			
			KarkLog.d("S==========================");
			if(intent != null){
				// A request with no title is not shown and leaves the service idle.
				if(intent.getStringExtra(NOTIFICATION_TITLE) != null){
					setNotification(intent.getStringExtra(NOTIFICATION_ID),intent.getStringExtra(NOTIFICATION_TITLE)
							, intent.getStringExtra(NOTIFICATION_DESC)
							, intent.getStringExtra(NOTIFICATION_ICON)
							, intent.getStringExtra(NOTIFICATION_CHAT_TYPE));
				}else{
					isIdle = true;
				}
			}else{
				isIdle = true;
			}
		}else{
			KarkLog.d("Q==========================");
			HashMap<String, String> hData = new HashMap<String, String>();
			// The id is not checked here; an entry with no id is dropped when it is taken off the
			// queue.
			hData.put(NOTIFICATION_TITLE, intent.getStringExtra(NOTIFICATION_TITLE));
			hData.put(NOTIFICATION_DESC, intent.getStringExtra(NOTIFICATION_DESC));
			hData.put(NOTIFICATION_ICON, intent.getStringExtra(NOTIFICATION_ICON));
			hData.put(NOTIFICATION_ID, intent.getStringExtra(NOTIFICATION_ID));
			hData.put(NOTIFICATION_CHAT_TYPE, intent.getStringExtra(NOTIFICATION_CHAT_TYPE));
	
			mNotificationQueue.add(hData);
		}
		// START_STICKY lets the system restart the service after it is killed; the restart can
		// deliver a null intent, which the idle branch handles by staying idle.
		return START_STICKY;
	}
}
