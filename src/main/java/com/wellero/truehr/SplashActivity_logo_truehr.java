/*
 * Decides at launch whether to open the home screen, the chat screen or the login form, using the
 * stored token, the stored login time and the saved username and password. onCreate and the retry
 * key both enter through checkBeforeStart. The paths that succeed go through startHomeActivity,
 * which loads the menu and then opens HomeActivity or ChatActivity. The paths that fail go through
 * startLoginActivity, which wipes local data, slides the logo up and then shows LoginFragment.
 * DELAY is shared between the two: a sign-out launch lowers it to 300 before the check runs, and
 * startLoginActivity reads it when it posts its animation.
 */
package com.wellero.truehr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;
import com.wellero.truehr.listener.OnLoadMenuListener;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import wellero.lib.android.logreport.LogReport;

public class SplashActivity_logo_truehr extends FragmentActivity {

	/**
	 * Launch extra; when it is true, onCreate shortens DELAY before running the check.
	 */
	public static String INTENT_SIGN_OUT = "sign_out";
	/**
	 * Launch extra; when it is true after the menu loads, ChatActivity opens with the launch
	 * intent's extras instead of HomeActivity.
	 */
	public static String INTENT_CHAT = "chat";

	private LoginFragment loginFragment;
	private ImageView logo_splash;
	/**
	 * Milliseconds before the logo animation starts; the value is read when startLoginActivity
	 * posts its runnable.
	 */
	private int DELAY = 500;

	private Intent chatIntent;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears HomeActivity's static lastMenu before any navigation begins.
		HomeActivity.lastMenu = null;

		setContentView(R.layout.activity_splash_logo_truehr);

		this.logo_splash = (ImageView) findViewById(R.id.logo_splash);

		// Kept so that startHomeActivity can later read the chat flag and pass the extras on.
		chatIntent = this.getIntent();

		if (chatIntent != null) {
			android.util.Log.e("Truehr", "chatIntent != null");
			Bundle bundle = chatIntent.getExtras();
			if (bundle != null) {
				android.util.Log.e("Truehr", "bundle != null");
				boolean isSignOut = bundle.getBoolean(INTENT_SIGN_OUT, false);
				boolean isChat = bundle.getBoolean(INTENT_CHAT, false);
				// Every branch calls checkBeforeStart; the sign-out flag only lowers DELAY first.
				if (isSignOut) {
					// Shorter delay after sign out
					DELAY = 300;
					
					checkBeforeStart();
				} else if (isChat) {

					checkBeforeStart();
				} else {
					checkBeforeStart();
				}
			} else {
				checkBeforeStart();
			}
		} else {
			checkBeforeStart();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Routes as follows: a null or empty token goes to login; a token from another day clears data
	 * and logs in again with the saved credentials; a token from the same day goes home if both
	 * credentials are present and otherwise clears data and goes to login. It is public and runs
	 * again on the retry key.
	 */
	public void checkBeforeStart() {

		String token = TrueHrPreference.getToken(getApplicationContext());

		if (token == null || token.length() == 0) {
			startLoginActivity();
		} else {
			/**
			 * check token true or not
			 */
			long login_time = TrueHrPreference.getLoginTime(getApplicationContext());

			Calendar today = Calendar.getInstance();
			Calendar login_date = Calendar.getInstance();
			login_date.setTimeInMillis(login_time);

			// Only the day of the month is compared, so a login on the 5th and today the 5th of
			// the next month count as the same day, while a login on the 31st and today the 1st
			// differ.
			int today_day = today.get(Calendar.DAY_OF_MONTH);
			int login_day = login_date.get(Calendar.DAY_OF_MONTH);

			if (login_day != today_day) {
				// token false
				/**
				 * clear all data
				 */
				TrueHrUtils.clearAllData(getApplicationContext());

				/**
				 * get saved username and password
				 */
				String username = TrueHrPreference.getUsernameTmp(getApplicationContext());
				String password = TrueHrPreference.getPasswordTmp(getApplicationContext());

				/**
				 * if username and password are present, log in and let
				 * onLoginSuccess call startHomeActivity()
				 */
				if (username != null && username.length() != 0 && password != null && password.length() != 0) {
					// doLogin reports through callbacks, so this method returns before either
					// screen starts.
					TrueHrUtils.doLogin(this, username, password, TrueHrPreference.getPrefsDeviceId(this), new TrueHrUtils.OnLoginListener() {

						@Override
						public void onLoginSuccess() {
							startHomeActivity();
						}

						@Override
						public void onLoginFail(String status_code, String status_text) {

							startLoginActivity();

						}
					});
				} else {
					/**
					 * if username or password is missing startLoginActivity
					 */
					startLoginActivity();
				}

			} else {
				// token true
				String username = TrueHrPreference.getUsernameTmp(getApplicationContext());
				String password = TrueHrPreference.getPasswordTmp(getApplicationContext());
				// The same-day path needs both saved values; if either is missing, the session is
				// discarded.
				if (username != null && username.length() != 0 && password != null && password.length() != 0) {
					startHomeActivity();
				} else {
					TrueHrUtils.clearAllData(getApplicationContext());
					startLoginActivity();
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back on the splash screen ends the whole app process.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onBackPressed();
	}

	/**
	 * Loads the menu and continues the same way whether loading succeeds or fails, so a failed
	 * menu load never blocks entry. The chat path calls checkLoginXMPP before it opens
	 * ChatActivity. finish removes the splash screen in every branch.
	 */
	private void startHomeActivity() {

		/**
		 * load menu
		 */
		TrueHrUtils.loadMenu(this, new OnLoadMenuListener() {

			@Override
			public void onSuccess() {
				Log.e("TrueHR", "Load menu");

				MenuDataManager.newInstance(SplashActivity_logo_truehr.this);

				final Intent intent = new Intent(SplashActivity_logo_truehr.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (chatIntent != null) {
					boolean isChat = chatIntent.getBooleanExtra(INTENT_CHAT, false);
					if (isChat) {
						AgentChat.checkLoginXMPP();
						Intent chat_intent = new Intent(SplashActivity_logo_truehr.this, ChatActivity.class);
						Bundle bundle = chatIntent.getExtras();
						// Passes on every launch extra, the chat flag included.
						chat_intent.putExtras(bundle);

						startActivity(chat_intent);
						finish();
					} else {
						startActivity(intent);
						finish();
					}
				} else {
					startActivity(intent);
					finish();
				}

			}

			@Override
			public void onFail() {
				// Same steps as onSuccess.
				MenuDataManager.newInstance(SplashActivity_logo_truehr.this);

				final Intent intent = new Intent(SplashActivity_logo_truehr.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (chatIntent != null) {
					boolean isChat = chatIntent.getBooleanExtra(INTENT_CHAT, false);
					if (isChat) {
						AgentChat.checkLoginXMPP();
						Intent chat_intent = new Intent(SplashActivity_logo_truehr.this, ChatActivity.class);
						Bundle bundle = chatIntent.getExtras();
						chat_intent.putExtras(bundle);

						startActivity(chat_intent);
						finish();
					} else {
						startActivity(intent);
						finish();
					}
				} else {
					startActivity(intent);
					finish();
				}

			}
		});

	}

	/**
	 * Shows the login form: wipes local HR and chat data first, then after DELAY milliseconds
	 * slides the logo up and fades in the login fragment.
	 */
	private void startLoginActivity() {
		// ถ้าเดินออกจากระบบ
		try {
			// Failures here are only printed, so the login form still appears.
			TrueHrDatabase.getInstance(getApplicationContext()).deleteDatabase();
			ChatDB.getInstance().clearGroup();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Posts to the main looper because the runnable changes views and fragments.
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves the logo up by its top offset, so a logo whose top is 400 px ends at the
				// top edge; setFillAfter keeps it there.
				TranslateAnimation ani = new TranslateAnimation(0, 0, 0, logo_splash.getTop() * -1);
				ani.setDuration(700);
				ani.setFillAfter(true);
				ani.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {

						loginFragment = new LoginFragment();
						// The fragment is added only after the animation ends;
						// commitAllowingStateLoss lets the commit go through even after the
						// activity's state has been saved.
						getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.login_fragment_layout, loginFragment).commitAllowingStateLoss();
					}
				});
				logo_splash.startAnimation(ani);
			}
		}, DELAY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The custom retry key runs the whole startup check again.
		if (keyCode == TrueHrUtils.KEY_RETRY) {
			checkBeforeStart();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores a login response: it saves the raw JSON, parses it into the MyProfile singleton,
	 * saves the token, copies the id, avatar and name into the chat preferences, and creates a
	 * LogReport that it hands to the chat agent. Any exception silently drops the steps that
	 * remain.
	 */
	private void parseData(final JSONObject response) {

		try {
			String data = response.toString();

			// Save profile data
			TrueHrPreference.setMyProfile(SplashActivity_logo_truehr.this, data);

			// Parsing
			MyProfile profile = MyProfile.getInstance(SplashActivity_logo_truehr.this);
			profile.parseMyProfileJson(data);

			// Save token
			String token = response.getString("token");
			TrueHrPreference.setToken(SplashActivity_logo_truehr.this, token);

			// Save userid
			ChatPreference.setUserId(MyProfile.getInstance(SplashActivity_logo_truehr.this).myempId);
			ChatPreference.setUserAvatar(MyProfile.getInstance(SplashActivity_logo_truehr.this).imageURL);
			ChatPreference.setUserName(MyProfile.getInstance(SplashActivity_logo_truehr.this).fullname_en);
			
			HrApplication.log_report = new LogReport(SplashActivity_logo_truehr.this, getString(R.string.appId), getString(R.string.app_name), getString(R.string.app_version),TrueHrPreference.getPrefsDeviceId(this),MyProfile.getInstance(SplashActivity_logo_truehr.this).myempId, "android");
			HrApplication.log_report.checkLog();
			ChatApp.agent.setLogReport(HrApplication.log_report);

			// getJSONArray throws if "chief" is absent, and the catch below absorbs that.
			JSONArray chiefArray = response.getJSONArray("chief");

			if (chiefArray != null && chiefArray.length() != 0) {

				// get last array
				JSONObject lastChief = chiefArray.getJSONObject((chiefArray.length() - 1));
				profile.setReportTo(lastChief);
			}

		} catch (Exception e) {
		}

	}
}
