/*
 * Main screen after sign-in: it shows the contacts tabs first, swaps in web, contacts or other
 * screens when entries of the sliding side menu are picked, and offers an add-button popup for
 * search and new groups. onCreate places the contacts fragment, registers chat start-up callbacks,
 * wires the menu listeners, and goes to sign-out when the launch intent says the token expired.
 * The first onResume of each instance runs one-time loading (email, notification counts, menu
 * data, bookmarks, then the daily date check), guarded by isInit; later resumes only poll
 * notification counts and reload the menu. Menu clicks build web URLs with getParams and call
 * replaceFragment, and onClosed calls commitFragment once the sliding menu closes.
 */
package com.wellero.truehr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garvora.tool.extraresource.ExtraResource;
import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.InitListener;
import com.wellero.android.hrchat.NotiListener;
import com.wellero.android.hrchat.ResignListener;
import com.wellero.android.hrchat.connection.Connection;
import com.wellero.android.hrchat.encode.UtilAESEncryption;
import com.wellero.android.hrchat.util.IOUtils;
import com.wellero.truehr.connection.TrueHrConnection;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.GroupData;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.MenuModel;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;
import com.wellero.truehr.fragment.FragmentContactTabs;
import com.wellero.truehr.fragment.FragmentWeb;
import com.wellero.truehr.listener.OnLoadMenuListener;
import com.wellero.truehr.service.NotificationService;
import com.wellero.truehr.util.TrueHrUtils;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity implements SlidingMenu.OnClosedListener, SlidingMenu.OnOpenListener, SlidingMenu.OnOpenedListener {
	
	/**
	 * Single-method refresh callback; onResume fires it after a silent daily re-login succeeds,
	 * and web fragments receive it through setOnRefreshListener, so implementers must keep the
	 * method name exactly as spelled.
	 */
	public interface OnRefreshListener {
		public void onRefesh();
	}
	
	/**
	 * Result code checked in onActivityResult; any child activity that finishes with it signs the
	 * user out, even outside the request codes handled there.
	 */
	public static final int TOKEN_EXPIRE = 10110;
	/**
	 * Intent extra key; a true boolean under it in the launch intent makes onCreate clear all data
	 * and go to the sign-out splash.
	 */
	public static final String API_V9_TOKEN_EXPIRED = "token_expired";
	
	/**
	 * Static, so it outlives this activity instance; set to the clicked view for contacts, team
	 * update and profile, and not read in this class.
	 */
	public static View	lastMenu;
	
	private FragmentManager			mFragmentManager;
	private ListPopupWindow 		mPopupMenu;
	private PopupMenuAdapter		mAdapter;
	private ToolProgressDialog		progressInit;
	
	private ImageButton btn_add;
	private TextView	txt_title;
	
	/**
	 * Stays false until the first onResume has run checkData and loadBookmark; onCreate sets it
	 * false again so each new instance does that loading once.
	 */
	private boolean isInit = false;
	
	/**
	 * A position of -1 marks a fixed view of the menu rather than a list row; those are dispatched
	 * on the view id, and real rows index MenuDataManager's menu list.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			// Read once here and used only by the profile and settings branches.
			String token = TrueHrPreference.getToken(getApplicationContext());
			if(position != -1){
				MenuModel model = MenuDataManager.getInstance(HomeActivity.this).menu.get(position);
				Log.e("Menu", "click model.menuAction.className = "+model.menuAction.className);
				Log.e("Menu", "click model.menuAction.url = "+model.menuAction.url);
				// Rows with a non-empty URL open either an in-app web fragment or the external
				// browser, depending on className; rows without a URL act only for "contacts", and
				// any other pairing does nothing.
				if(model.menuAction.url != null && model.menuAction.url.length() != 0){
					if(model.menuAction.className.equals("webview")
							|| model.menuAction.className.equals("need_approval")
							|| model.menuAction.className.equals("absence_request")
							|| model.menuAction.className.equals("announcement")
							|| model.menuAction.className.equals("my_profile")
							|| model.menuAction.className.equals("my_benefits")){
						Log.e("Menu", "click model.menuAction.enter  = "+model.menuAction.className);
						// Example: url "U" with parameter {id=native_myempid} and myempId 42 gives
						// "U?id=42&"; with no parameter map getParams returns an empty string, so
						// the URL ends in "?".
						String url = model.menuAction.url+"?"+getParams(HomeActivity.this, model.menuAction.parameter);
						btn_add.setVisibility(View.GONE);
						FragmentWeb teamFragment = new FragmentWeb();
						teamFragment.setUrl(url);
						teamFragment.setOnWebFragmentListener(getOnCustomUrlListener());
						teamFragment.setOnRefreshListener(onRefreshListener);
						replaceFragment(teamFragment, ExtraResource.getInstance().getString(model.menuName), false);
						// Clears this entry's badge count before notifyMenuChange redraws the menu
						// and notifyActionbarNotification refreshes the bar.
						model.noti = "0";
						notifyMenuChange();
						notifyActionbarNotification();
						// toggle() flips the sliding menu; when that closes it, onClosed runs
						// commitFragment for the fragment just replaced.
						toggle();
					}else if(model.menuAction.className.equals("browser")){
						String url = model.menuAction.url;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}else if(model.menuAction.className.equals("contacts")){
					btn_add.setVisibility(View.VISIBLE);
					lastMenu = v;
					checkGroup();
					// The back stack is cleared inclusive before the new contacts fragment goes
					// in, so contacts becomes the only screen; if one is already found by this
					// tag, nothing is replaced, but the badge is still cleared.
					if(mFragmentManager.findFragmentByTag(FragmentContactTabs.class.getName())==null){
						mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						FragmentContactTabs contact_fragment = new FragmentContactTabs();
						contact_fragment.setOnCustomUrlListener(getOnCustomUrlListener());
						replaceFragment(contact_fragment, ExtraResource.getInstance().getString(model.menuName), false);
					}
					model.noti = "0";
					notifyMenuChange();
					toggle();
				}
			}else{
				// Ids not listed below fall through and do nothing.
				switch(v.getId()){
				case R.drawable.ic_team_update:{
					btn_add.setVisibility(View.GONE);
					lastMenu = v;
					// Query carries token, myempId and emplid; unlike the team update button set
					// up in onCreate, this path does not reset the "teamupdate" badge.
					String teamUrl = "https://hr.corp.example/home/webview/teamupdate?token="+TrueHrPreference.getToken(getApplicationContext())+"&myempid="+MyProfile.getInstance(getApplicationContext()).myempId+"&emplid="+MyProfile.getInstance(getApplicationContext()).emplid;
					Log.e("Menu", "click model.menuAction.teamUrl");
					FragmentWeb teamFragment = new FragmentWeb();
					teamFragment.setUrl(teamUrl);
					teamFragment.setOnWebFragmentListener(getOnCustomUrlListener());
					teamFragment.setOnRefreshListener(onRefreshListener);
					replaceFragment(teamFragment, "TEAM UPDATE", false);
					notifyMenuChange();
					notifyActionbarNotification();
					toggle();
					break;
				}
				case R.id.menu_imv_profile:{
					lastMenu = v;
					btn_add.setVisibility(View.GONE);
					String profileURL = "https://hr.corp.example/home/webview/myprofile?token="+token+"&myempid="+MyProfile.getInstance(getApplicationContext()).myempId+"&fullname_en="+MyProfile.getInstance(getApplicationContext()).fullname_en+"&position="+MyProfile.getInstance(getApplicationContext()).position;
					FragmentWeb profileFragment = new FragmentWeb();
					profileFragment.setUrl(profileURL);
					// The profile page is shown without pull-to-refresh.
					profileFragment.setEnabledPullToRefresh(false);
					profileFragment.setOnWebFragmentListener(getOnCustomUrlListener());
					profileFragment.setOnRefreshListener(onRefreshListener);
					replaceFragment(profileFragment, "PROFILE", false);
					toggle();
					break;
				}
				// Settings open in a separate PresentActivity rather than a fragment; the bundle
				// carries a sliding-menu touch mode of none, a page name, a method array and the
				// URL.
				case R.id.menu_btn_setting:{
					btn_add.setVisibility(View.GONE);
					String[] method = {"titletext(SETTINGS)"};
					Bundle bundle = new Bundle();
					bundle.putInt("mode_sliding_menu", SlidingMenu.TOUCHMODE_NONE);
					bundle.putString("page", "mainwebview");
					bundle.putStringArray("method", method);
					bundle.putString("url", "https://hr.corp.example/home/webview/setting?token="+token+"&myempid="+MyProfile.getInstance(getApplicationContext()).myempId+"&versionhr=1.5b");
					Intent intent = new Intent(HomeActivity.this, PresentActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
					toggle();
					break;
				}
				}
			}
		}
	};
	
	/**
	 * Search results come back through onActivityResult under REQ_SEARCH_CONTACT.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.menu_txt_search:{
				Intent addContactContent = new Intent(getApplicationContext(), SearchContactActivity.class);
				startActivityForResult(addContactContent, SearchContactActivity.REQ_SEARCH_CONTACT);
				overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
				toggle();
				break;
			}
			}
		}
	};
	
	@SuppressLint("Recycle")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		btn_add		= (ImageButton)findViewById(R.id.btn_add);
		txt_title	= (TextView)findViewById(R.id.actionbar_title);
		
		// Must follow the btn_add lookup above, because initPopupMenu sets btn_add's click
		// listener.
		initPopupMenu();
		mFragmentManager = getSupportFragmentManager();
		/** #Contacts */
		FragmentContactTabs fragment = new FragmentContactTabs();
		fragment.setOnCustomUrlListener(getOnCustomUrlListener());
		replaceFragment(fragment, "CONTACTS", true);
		initBeforeChat();
		
		getSlidingMenu().setOnClosedListener(this);
		getSlidingMenu().setOnOpenListener(this);
		getSlidingMenu().setOnOpenedListener(this);
		setOnItemClickListener(mItemClickListener);
		setOnClickListener(mOnClickListener);
		
		// There is no return in this branch, so the listener setup below still runs on the
		// finishing instance.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			boolean tokenExpired = bundle.getBoolean(HomeActivity.API_V9_TOKEN_EXPIRED,false);
			if(tokenExpired){
				
				Bundle bundle2 = new Bundle();
				bundle2.putBoolean(SplashActivity_logo_truehr.INTENT_SIGN_OUT, true);

				Intent intent = new Intent(this,SplashActivity.class);
				intent.putExtras(bundle2);

				// Data is cleared before the splash starts, so it opens with no stored token.
				TrueHrUtils.clearAllData(getApplicationContext());

				startActivity(intent);
				finish();
				
			}
		}
		
		// This button commits at once with commitFragment instead of waiting for onClosed, and
		// resets the "teamupdate" badge.
		getButtonTeamUpdate().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String teamUrl = "https://hr.corp.example/home/webview/teamupdate?token="+TrueHrPreference.getToken(getApplicationContext())+"&myempid="+MyProfile.getInstance(getApplicationContext()).myempId+"&emplid="+MyProfile.getInstance(getApplicationContext()).emplid;
				
				FragmentWeb teamFragment = new FragmentWeb();
				teamFragment.setUrl(teamUrl);
				teamFragment.setOnWebFragmentListener(getOnCustomUrlListener());
				replaceFragment(teamFragment, "TEAM UPDATE", false);
				
				// The get returns null when no "teamupdate" entry exists; the catch stops that
				// from ending the click.
				try {
					MenuDataManager.getInstance(getApplicationContext()).data.get("teamupdate").noti = "0";
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				notifyMenuChange();
				notifyActionbarNotification();
				
				commitFragment();
			}
		});
		isInit = false;
		
	}
	

	
	public void setActionBarTitle(String title) {
		txt_title.setText(title);
	}
	
	public void setActionBarTitleBack(String title) {
				
	}
	
	/**
	 * With true it registers an empty resign listener on the chat agent and runs
	 * startRequestUpdate(false) through runOnUiThread; with false it does nothing.
	 */
	private void checkShowTeamUpdate(boolean showPopup){
		if(showPopup){
			ChatApp.agent.setResignListener(new ResignListener() {
				@Override
				public void resignSuccess(boolean resign) {
		
				}
			});
			
			runOnUiThread(new Runnable() {
				public void run() {
					startRequestUpdate(false);
				}
			});
		}
	}
	private void initPopupMenu(){
		
		// One popup row per string in R.array.menu; the click handler acts only on positions 0 and
		// 1, so the array's order decides what each row does.
		String[] menus = getResources().getStringArray(R.array.menu);
		PopupMenuItem[] data = new PopupMenuItem[menus.length];
		for(int i=0;i<data.length;i++){
			data[i] = new PopupMenuItem(menus[i]);
		}
		
		mAdapter = new PopupMenuAdapter(this, R.layout.popup_menu_layout, data);
		mPopupMenu = new ListPopupWindow(this);
		mPopupMenu.setAdapter(mAdapter);
		mPopupMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// Modal, so the popup takes all touch and key input while shown.
		mPopupMenu.setModal(true);
		
		mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 opens contact search and 1 opens new group, both for a result; any
				// other row only closes the popup.
				switch(position){
				case 0:{
					Intent addContactContent = new Intent(getApplicationContext(), SearchContactActivity.class);
					startActivityForResult(addContactContent, SearchContactActivity.REQ_SEARCH_CONTACT);
					overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
					break;
				}
				case 1:{
					Intent intent = new Intent(getApplicationContext(), NewGroupActivity.class);
					startActivityForResult(intent, NewGroupActivity.REQ_NEW_GROUP);
					overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
					break;
				}
				}
				
				mPopupMenu.dismiss();
			}
			
		});
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same button opens and closes the popup; it opens at half the screen width,
				// e.g. 1080 px gives 540 px, anchored under btn_add.
				if(mPopupMenu.isShowing()){
					mPopupMenu.dismiss();
				}else{
					int contentWidth = getResources().getDisplayMetrics().widthPixels;
					contentWidth = contentWidth / 2;
					mPopupMenu.setContentWidth(contentWidth);
					mAdapter.notifyDataSetChanged();
					mPopupMenu.setAnchorView(btn_add);
					mPopupMenu.show();
				}
			}
		});
		
	}
	
	/**
	 * Holds one popup row's label text.
	 */
	private static class PopupMenuItem{
		public String txt_menu;
		
		public PopupMenuItem(String text){
			this.txt_menu = text;
		}
	}
	/**
	 * Keeps its own reference to the row array, and getCount reads its length.
	 */
	private class PopupMenuAdapter extends ArrayAdapter<PopupMenuItem>{
		 
	    Context context; 
	    int layoutResourceId;    
	    PopupMenuItem data[] = null;
	   
	    public PopupMenuAdapter(Context context, int layoutResourceId, PopupMenuItem[] data) {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	    }
	

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;

	        // Reuses convertView when given and inflates the row layout only when there is none.
	        if(view == null){
	            // The cast works because the adapter is built with this activity as its context.
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            view = inflater.inflate(layoutResourceId, parent, false);
	        }
	       
	        PopupMenuItem pItem = data[position];
	       
	        TextView text = (TextView) view.findViewById(R.id.txt_menu);
	        text.setText(pItem.txt_menu);
	        
	        // Hides the separator line under the last row only.
	        if(position == getCount()-1){
	        	view.findViewById(R.id.line).setVisibility(View.GONE);
	        }
	       
	        return view;
	    }
	    @Override
		public int getCount() {
			return data.length;
		}
	}
	
	/**
	 * RESULT_OK from search restores the contacts fragment if none is found by its class-name tag;
	 * TOKEN_EXPIRE from any request signs out the same way onCreate does; other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			
			case SearchContactActivity.REQ_SEARCH_CONTACT:{
				if(mFragmentManager.findFragmentByTag(FragmentContactTabs.class.getName())==null){
					FragmentContactTabs contact_fragment = new FragmentContactTabs();
					contact_fragment.setOnCustomUrlListener(getOnCustomUrlListener());
					replaceFragment(contact_fragment, "CONTACTS", true);
				}
				break;
			}
			}
		} else if(resultCode == HomeActivity.TOKEN_EXPIRE){
			Bundle bundle = new Bundle();
			bundle.putBoolean(SplashActivity_logo_truehr.INTENT_SIGN_OUT, true);

			Intent intent = new Intent(this,SplashActivity.class);
			intent.putExtras(bundle);

			TrueHrUtils.clearAllData(getApplicationContext());

			startActivity(intent);
			finish();

		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Has the public View-argument form that a layout's android:onClick needs; it only flips the
	 * sliding menu.
	 */
	public void onClickShowMenu(View v){
		toggle();
	}

	/**
	 * Inflates R.menu.home into a popup with no item click listener set.
	 */
	@SuppressLint("NewApi")
	public void showPopup(View v) {
	    PopupMenu popup = new PopupMenu(this, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.home, popup.getMenu());
	    popup.show();
	}

	@Override
	public void onResume() {
		super.onResume();

				// Uses the package versionCode, falling back to the R.string.app_version resource
				// if the lookup throws; the stored version is only ever raised, never lowered.
				int version = 0;
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (Exception e1) {
					version =  Integer.parseInt(getString(R.string.app_version));
				}
				if(TrueHrPreference.getVersion(getApplicationContext())<version){
					TrueHrPreference.setVersion(getApplicationContext(), version);
				}
		
		long login_time = TrueHrPreference.getLoginTime(this);
		Calendar today = Calendar.getInstance();
		Calendar loginDate = Calendar.getInstance();
		loginDate.setTimeInMillis(login_time);

		// Only the day-of-month fields are compared, e.g. a login on the 5th seen on the 6th
		// triggers a silent re-login with the stored temporary credentials.
		if (loginDate.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
			final String username	= TrueHrPreference.getUsernameTmp(this);
			final String password	= TrueHrPreference.getPasswordTmp(this);
			// No stored username or password means no re-login is tried.
			if(username==null || username.length()==0 
					|| password==null || password.length()==0){
				// don't relogin
			}else{
				// Success fires onRefreshListener so open screens reload with the new session;
				// failure is ignored.
				TrueHrUtils.doLogin(this, username, password, TrueHrPreference.getPrefsDeviceId(this), 
						new TrueHrUtils.OnLoginListener() {
							
							@Override
							public void onLoginSuccess() {
								onRefreshListener.onRefesh();
							}
							@Override
							public void onLoginFail(String code, String desc) {
							}
						});
			}
		}
		// Later resumes poll notification counts 300 ms later on the main looper and reload the
		// menu; both redraw the menu when they finish.
		if(isInit){
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Without a stored token the poll is skipped.
					if(TrueHrPreference.getToken(getApplicationContext())!=null){
						TrueHrConnection.checkNotify(getApplicationContext(), TrueHrPreference.getToken(getApplicationContext()), MyProfile.getInstance(getApplicationContext()).myempId, MyProfile.getInstance(getApplicationContext()).emplid, 
								new TrueHrConnection.OnTrueHrConnectionListener() {
									@Override
									public void onSuccess() {
										notifyMenuChange();
										notifyActionbarNotification();
									}
									@Override
									public void onFailure() {}
									
									@Override
									public void onFailure(String status_code, String status_text) {}
								});
					}
				}
			}, 300);
			
			TrueHrUtils.loadMenu(this, new OnLoadMenuListener() {

				@Override
				public void onSuccess() {
					// Both outcomes post the redraw to the UI thread, since the callback thread is
					// not known here.
					runOnUiThread(new Runnable() {
						public void run() {
							notifyMenuChange();
						}
					});
				}

				@Override
				public void onFail() {
					runOnUiThread(new Runnable() {
						public void run() {
							notifyMenuChange();
						}
					});
				}
			});
		}
		
		// First resume of this instance: load data and bookmarks once, then mark it done.
		if(!isInit){
			checkData();
			loadBookmark();
			isInit = true;

		}
		
	}
	
	// Builds the query string, replacing native_* placeholders with the user's own values.
	private String getParams(Context context, HashMap<String, String> params){
		
		// A null map gives an empty string; pairs come out in HashMap iteration order, not in any
		// set order.
		String paramsStr = "";
		if(params != null){
			Iterator<String> keys = params.keySet().iterator();
			
			while(keys.hasNext()) {
				String key = keys.next();
				String value = params.get(key);
				
				paramsStr += key + "=";
				
				 // Example: {t=native_token, e=native_emplid} with token "abc" and emplid "7"
				 // gives "t=abc&e=7&" (or the reverse order).
				 if(value.equals("native_token")){
					paramsStr += TrueHrPreference.getToken(context);
				}else if(value.equals("native_myempid")){
					paramsStr += MyProfile.getInstance(context).myempId;
				}else if(value.equals("native_emplid")){
					paramsStr += MyProfile.getInstance(context).emplid;
				}else if(value.equals("native_fullname_en")){
					paramsStr += MyProfile.getInstance(context).fullname_en;
				}else if(value.equals("native_position")){
					paramsStr += MyProfile.getInstance(context).position;
				}
				// Every pair ends with "&", so any non-empty result ends with one.
				paramsStr += "&";
			}
		}
		
		return paramsStr;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The database is closed on every pause.
		TrueHrDatabase.closeDatabase();
	}

	private void checkGroup(){
	}
	@Override
	public void onClosed() {
		// Commits the fragment replaced by a menu click once the sliding menu has closed.
		commitFragment();
	}

	@Override
	public void onOpen() {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Started on every onStart; the chat listener below sends each incoming notice to this
		// same service as intent extras.
		startService(new Intent(getApplicationContext(),NotificationService.class));
		// A chat message that comes while its chat is not open shows as the service's banner.
		ChatApp.agent.setNotiListener(new NotiListener() {
			@Override
			public void onNotiListener(String type, String id, String icon, String title, String desc) {
				Intent noti = new Intent(getApplicationContext(), NotificationService.class);
				noti.putExtra(NotificationService.NOTIFICATION_CHAT_TYPE, type);
				noti.putExtra(NotificationService.NOTIFICATION_ID, id);
				noti.putExtra(NotificationService.NOTIFICATION_ICON, icon);
				noti.putExtra(NotificationService.NOTIFICATION_TITLE, title);
				noti.putExtra(NotificationService.NOTIFICATION_DESC, desc);
				startService(noti);
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onOpened() {
		
	}
	
	private void activateChat(){
		String url = "http://api.chat.example/rest/?method=activateChat&device=android&format=json&user_id="+MyProfile.getInstance(getApplicationContext()).myempId+"&udid="+AgentChat.UDID;
		Connection conn = new Connection(getApplicationContext(), url);
		
		
		conn.setConnectionListener(new Connection.ConnectionListener() {			
			@Override
			public void onConnected(InputStream in) {
				String response = IOUtils.readStringFromInputStream(in);
				
				try {
					String code = new JSONObject(response).getString("code");					
					if(!code.equals("200")) {
						HrApplication.log_report.Log("J", code, "B", url, response);
					}					
				} catch (Exception e) {
					HrApplication.log_report.Log("J", "200", "A", url, response);
				}
				
			}
			
			@Override
			public void onConnectFailed(int errorCode, String error) {				
				HrApplication.log_report.Log("J", ""+errorCode, "H", url, error);
			}
		});
		conn.connect();
	}
	
	
	/**
	 * Passes the employee id and an encrypted form of it to the chat agent, and registers
	 * callbacks of which only initCheckedGroup acts.
	 */
	private void initBeforeChat() {
		String user_id = MyProfile.getInstance(getApplicationContext()).myempId;
		
		String password = user_id;
		try {
			password = UtilAESEncryption.getEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", password);
		} catch(Exception e) { }
		
		ChatApp.agent.setInitListener(new InitListener() {
			
			@Override
			public void initLoginXMPP(boolean check_login) {
				
			
			}
			
			@Override
			public void initFail(String type) {
				
			
			}
			
			// Runs on the UI thread because it touches fragments; it refreshes the contacts tab
			// found by the "CONTACTS" tag with argument 1, if that fragment exists.
			@Override
			public void initCheckedGroup(boolean checked) {
				runOnUiThread(new Runnable() {
					public void run() {
						FragmentContactTabs fragment = (FragmentContactTabs) getSupportFragmentManager().findFragmentByTag("CONTACTS");
						if(fragment!=null) {
							fragment.notifyDataSetChange(1);
						}
					}
				});
			}
			
			@Override
			public void initCheckedDevice(boolean checked) {
				
							
			}
		}, user_id, password);	
	}
	

	/**
	 * Shows a wait dialog and first loads bookmarks from the database; if that fails it falls back
	 * to ContactData.loadBookmark, and only a second failure shows a time-out alert with the
	 * message.
	 */
	private void loadBookmark(){
		
		showProgressDialog(getString(R.string.dialog_please_wait));
		
		ContactData.getInstance(getApplicationContext()).loadBookmarkFromDB(getApplicationContext(),
				new ContactData.OnLoadBookmarkListener() {
					@Override
					public void onSuccess() {
						
						try{
							GroupData.newInstance();
							// The contacts fragment is refreshed only when the back stack is not
							// empty; GroupData is reset first in both success paths.
							int count = getSupportFragmentManager().getBackStackEntryCount();
							
							if(count!=0){
								FragmentContactTabs fragment = (FragmentContactTabs) getSupportFragmentManager().findFragmentByTag("CONTACTS");
								if(fragment!=null){
									fragment.notifyDataSetChanged();
								}
							}
							
							hideProgressDialog();
							checkDate();
						}catch(Exception e){
							// Any exception in the success path still hides the dialog, but then
							// checkDate is skipped.
							hideProgressDialog();
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(String message) {
						ContactData.getInstance(getApplicationContext()).loadBookmark(getApplicationContext(),
								new ContactData.OnLoadBookmarkListener() {
									@Override
									public void onSuccess() {
										
										GroupData.newInstance();
										int count = getSupportFragmentManager().getBackStackEntryCount();
										
										if(count!=0){
											FragmentContactTabs fragment = (FragmentContactTabs) getSupportFragmentManager().findFragmentByTag("CONTACTS");
											if(fragment!=null){
												fragment.notifyDataSetChanged();
											}
										}
										
										hideProgressDialog();
										checkDate();
										
									}
									@Override
									public void onFailure(String message) {
										Log.d("Truehr", "loadBook Fail:"+message);
										hideProgressDialog();
										// The alert text is the time-out string, a line break,
										// then the failure message.
										ToolAlertDialog.alert(HomeActivity.this, getString(R.string.dialog_time_out)+"\n"+message);
									}
								});
					}
				});
	}
	
	
	/**
	 * Starts the email and notification requests, then calls MenuDataManager.newInstance straight
	 * away, without waiting for either reply.
	 */
	private void checkData() {
		TrueHrConnection.getEmail(getApplicationContext(),TrueHrPreference.getToken(this),MyProfile.getInstance(this).myempId,new TrueHrConnection.OnTrueHrConnectionListener() {
			@Override
			public void onSuccess() {}
			
			@Override
			public void onFailure() {}
			@Override
			public void onFailure(String status_code, String status_text) {}
		});
		
		TrueHrConnection.checkNotify(getApplicationContext(), TrueHrPreference.getToken(this), MyProfile.getInstance(this).myempId, MyProfile.getInstance(this).emplid, 
				new TrueHrConnection.OnTrueHrConnectionListener() {
					@Override
					public void onSuccess() {
						notifyMenuChange();
						notifyActionbarNotification();
					}
					
					@Override
					public void onFailure() {}
					
					@Override
					public void onFailure(String status_code, String status_text) {}
				});
		
		MenuDataManager.newInstance(this);
		
		
	}
	
	/**
	 * Saving the current time as login time here stops the day-change checks, here and in
	 * onResume, from repeating on later resumes the same day.
	 */
	private void checkDate() {
		long login_time = TrueHrPreference.getLoginTime(getApplicationContext());
		Calendar today = Calendar.getInstance();
		Calendar loginDate = Calendar.getInstance();
		loginDate.setTimeInMillis(login_time);
		
		if (loginDate.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
			checkShowTeamUpdate(true);
			TrueHrPreference.setLoginTime(getApplicationContext(), System.currentTimeMillis());
		}else{
			checkShowTeamUpdate(false);
		}
		
	}
	
	/**
	 * Both sign-out paths end in finish, so each logs out of XMPP before the activity closes.
	 */
	@Override
	public void finish() {
		// disconnect XMPP
		AgentChat.logoutXMPP();
		
		super.finish();
	}
	
	
}
