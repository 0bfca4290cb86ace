/*
 * Hosts a stack of screen fragments inside a sliding-menu activity, with an action bar, a
 * connectivity status bar and handlers for the command URLs that web fragments send back.
 * Fragments go onto the back stack through pushFragment or replaceFragment, and a back-stack
 * listener restores the action-bar title from the top entry's name. mOnCustomUrlListener is given
 * to every FragmentWeb built here, so pages it opens route their push, present, replace and none
 * commands back into this activity. onNone parses method strings such as call(...), sms(...),
 * email(...) and chat(...) into dial, SMS, email and chat screens. onResume installs the
 * connectivity callback on a static field of ConnectivityCheckerService and onPause clears it, so
 * only the activity in the foreground receives it.
 */
package com.wellero.truehr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalrimex.tools.connectivity.ConnectivityCheckerUtils;
import com.dalrimex.tools.intent.DialIntent;
import com.dalrimex.tools.intent.SmsIntent;
import com.dalrimex.tools.log.KarkLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.widget.GalleryPlayerIntent;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.connectivity.ConnectivityCheckerService;
import com.wellero.truehr.connectivity.OnConnectivityListener;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.MenuModel;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.email.EmailUtils;
import com.wellero.truehr.fragment.FragmentContactTabs;
import com.wellero.truehr.fragment.FragmentWeb;
import com.wellero.truehr.listener.OnCustomUrlListener;
import com.wellero.truehr.tutorial.BaseTutorial;
import com.wellero.truehr.util.CustomURL;
import com.wellero.truehr.util.TrueHrUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Subclasses reach the fragment stack, action-bar controls, progress dialog and command listener
 * through the protected and public members here; views are looked up in onCreate, so none of the
 * view helpers may run before it.
 */
public class BaseFragmentActivity extends BaseSlidingActivity {
	
	/**
	 * Bundle keys used by onPresent to hand a command to PresentActivity; initBundle reads
	 * INTENT_MODE_SLIDING_MENU back as the swipe touch mode.
	 */
	public static final String INTENT_MODE_SLIDING_MENU = "mode_sliding_menu";
	public static final String INTENT_PAGE = "page";
	public static final String INTENT_METHOD = "method";
	public static final String INTENT_URL = "url";
	public static final String INTENT_ACTION = "action";
	private FragmentManager			mFragmentManager;
	/**
	 * Titles are pushed by addActionBarTitle and cleared by replaceFragment; the text on screen is
	 * restored from back-stack entry names, not from this stack.
	 */
	private Stack<String>			mTitle;
	private RelativeLayout 			status_bar;
	private TextView 				status_bar_text;
	private SlidingMenu				mSlidingMenu;
	/**
	 * Holds a built but uncommitted transaction when push or replace is called with commit false;
	 * it stays pending until commitFragment runs.
	 */
	private FragmentTransaction		mFragmentTransaction;
	private TextView				actionbar_txt_title;
	private ImageButton 			btn_add;
	private RelativeLayout			btn_teamupdate;
	private TextView 				teamupdate_noti;
	private ImageButton 			btn_menu;
	private ToolProgressDialog		mProgressDialogTool;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the find calls below, or every view field would be null.
		setContentView(R.layout.activity_home);

		mTitle = new Stack<String>();
		// The menu and the fragment manager are fetched before initBundle and
		// setOnBackStackListener, because both use them.
		mSlidingMenu = getSlidingMenu();
		mFragmentManager = getSupportFragmentManager();
		initActionBarView();
		initStatusBar();
		setOnBackStackListener();
		initBundle();
	}
	
	private void initStatusBar() {
		status_bar = (RelativeLayout) findViewById(R.id.status_bar);
		status_bar_text = (TextView) findViewById(R.id.status_bar_text);
	}

	private void initActionBarView() {
		actionbar_txt_title = (TextView) findViewById(R.id.actionbar_title);
		btn_add = (ImageButton) findViewById(R.id.btn_add);
		btn_menu = (ImageButton) findViewById(R.id.btn_menu);
		btn_teamupdate = (RelativeLayout) findViewById(R.id.actionbar_btn_teamupdate);
		teamupdate_noti = (TextView) findViewById(R.id.actionbar_team_update_noti);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public View getButtonTeamUpdate() {
		return btn_teamupdate;
	}
	
	public void hideButtonAdd() {
		if (btn_add != null) {
			btn_add.setVisibility(View.GONE);
		}
	}
	
	public void hideButtonMenu() {
		if (btn_menu != null) {
			btn_menu.setVisibility(View.GONE);
		}
		hideTeamupdate();
	}
	
	public void hideTeamupdate() {
		if (btn_teamupdate != null) {
			btn_teamupdate.setVisibility(View.GONE);
		}
	}
	
	public void showTeamUpdate() {
		if (btn_teamupdate != null) {
			btn_teamupdate.setVisibility(View.VISIBLE);
		}
	}
	
	public void notifyActionbarNotification() {
		// Only managers get the team-update button; the badge text comes from the "teamupdate"
		// entry of MenuDataManager. Null, empty or "0" hides both the button and the badge. "5"
		// shows the button with "5" on it.
		if (MyProfile.getInstance(this).manager) {
			MenuModel data = MenuDataManager.getInstance(getApplicationContext()).data.get("teamupdate");
			String noti = data.noti;
			if (noti == null || noti.length() == 0 || noti.equals("0")) {
				hideTeamupdate();
				teamupdate_noti.setVisibility(View.INVISIBLE);
			} else {
				showTeamUpdate();
				teamupdate_noti.setVisibility(View.VISIBLE);
				teamupdate_noti.setText(noti);
			}
		} else {
			hideTeamupdate();
			teamupdate_noti.setVisibility(View.INVISIBLE);
		}
	}
	
	public void addActionBarTitle(String title) {
		
		// The title is pushed even when it is empty, but the label then keeps its old text because
		// setActionBarTitle skips null and empty strings.
		mTitle.push(title);
		setActionBarTitle(title);
	}
	
	private void setActionBarTitle(String title) {
		// A single space passes this check, so callers can pass " " to blank the title.
		if (title != null && title.length() != 0) {
			actionbar_txt_title.setText(title);
		}
	}
	
	private void initBundle() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Defaults to 0 when the extra is missing, and the int is used directly as a
				// SlidingMenu touch mode. onPresent sets TOUCHMODE_NONE here so the presented
				// screen cannot be swiped.
				int enable_sliding_menu = bundle.getInt(INTENT_MODE_SLIDING_MENU, 0);
				mSlidingMenu.setTouchModeAbove(enable_sliding_menu);
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
        
		// The listener sits in a static field, so this assignment replaces whatever another
		// activity installed; onPause sets it back to null.
		ConnectivityCheckerService.mOnConnectivityListener = mOnConnectivityListener;

		// Sets the bar from the current status at once instead of waiting for the next
		// connectivity callback.
		if (ConnectivityCheckerUtils.getConnectivityStatus(this)) {
			hideStatusBar();
		} else {
			showStatusBar();
		}
		
		// Sends a cache request with the stored token and employee id on every resume; the handler
		// only calls super, so the response is not used.
		RequestParams params = TrueHrRestClient.initCacheParams(TrueHrPreference.getToken(this), MyProfile.getInstance(getApplicationContext()).myempId);
		TrueHrRestClient client = new TrueHrRestClient();
		client.get(this, TrueHrRestClient.API_SET_CACHE, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		ConnectivityCheckerService.mOnConnectivityListener = null;
	}
    
	@Override
	protected void onStop() {
		super.onStop();
	}
    
    protected void setOnBackStackListener() {
    	mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Runs after each push, replace or pop. The entry name equals the tag given in
				// pushFragment and replaceFragment, so the fragment found by that tag shows its
				// own title again. For example, pushing "B" over "A" and then pressing back shows
				// "A". When the stack becomes empty, nothing changes.
				int fragment_count = mFragmentManager.getBackStackEntryCount();
				if (fragment_count > 0) {
					FragmentManager.BackStackEntry backstack = mFragmentManager.getBackStackEntryAt((fragment_count - 1));
					Fragment fragment = mFragmentManager.findFragmentByTag(backstack.getName());
					setActionBarTitle(fragment.getTag());
					FragmentManager.BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(fragment_count - 1);
					// A top entry named "CHAT" in any letter case locks the action-bar buttons and
					// the swipe menu; any other name unlocks them.
					if (backStackEntry.getName().equalsIgnoreCase("CHAT")) {
						setEnableActionBar(false);
					} else {
						setEnableActionBar(true);
					}
				}
			}
		});
    }
    
    // -6 means no touch mode has been saved yet
    private int TEMP_TOUCHMODE = -6;
    
    private void setEnableActionBar(boolean enabled) {
    	if (enabled == false) {
    		// The current touch mode is saved before it is forced to TOUCHMODE_NONE, so enabling
    		// again restores it. For example, mode 1, then disable (saves 1 and sets NONE), then
    		// enable sets 1 again. If enable runs before any disable, the sentinel stays in place
    		// and the mode is left alone.
    		TEMP_TOUCHMODE = mSlidingMenu.getTouchModeAbove();
    	}
    	if (btn_add != null) {
    		btn_add.setEnabled(enabled);
    	}
    	if (btn_teamupdate != null) {
    		btn_teamupdate.setEnabled(enabled);
    	}
    	if (btn_menu != null) {
    		btn_menu.setEnabled(enabled);
    	}
    	if (enabled) {
    		if (TEMP_TOUCHMODE != -6) {
    			mSlidingMenu.setTouchModeAbove(TEMP_TOUCHMODE);
    		}
    	} else {
    		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    	}
    }
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
	
	@Override
	public void onBackPressed() {
		// With one entry left, popping it would empty the content container, so the activity is
		// finished instead; super.onBackPressed still runs after finish.
		if (mFragmentManager.getBackStackEntryCount() == 1) {
			finish();
		}
		super.onBackPressed();
	}
    
    protected void showStatusBar() {
    	// Called from onResume and from the connectivity callbacks; status_bar is only set once
    	// onCreate has run.
    	status_bar.setVisibility(View.VISIBLE);
    }
    
    protected void hideStatusBar() {
    	status_bar.setVisibility(View.GONE);
    }
    
    protected void setSlidingMenuMode(int mode) {
    	mSlidingMenu.setMode(mode);
    }
    
    protected void setSlidingMenuTouchMode(int mode) {
    	mSlidingMenu.setTouchModeAbove(mode);
    }
    
    /**
     * The id of the container that replaceFragment fills; pushFragment uses the same id directly.
     */
    public int getMainViewId() {
    	return R.id.home_fragment_layout;
    }
    
    public void pushFragment(Fragment fragment, String title, boolean commit) {
    	// Adds the fragment over the current one rather than replacing it, so the one below stays
    	// in the container. The four animations are enter, exit, pop-enter and pop-exit: slide in
    	// from the right, fade the old one out, fade it back in on back, and slide the top one out
    	// to the right.
    	mFragmentTransaction = mFragmentManager.beginTransaction();
    				
    	mFragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	mFragmentTransaction.setCustomAnimations(
				R.anim.slide_in_right,
				android.R.anim.fade_out,
				android.R.anim.fade_in, 
				R.anim.slide_out_right);
    	mFragmentTransaction = mFragmentTransaction.add(R.id.home_fragment_layout, fragment, title);
    	mFragmentTransaction = mFragmentTransaction.show(fragment);
        // The back-stack name is the same title used as the tag, and the back-stack listener
        // relies on this to find the fragment and restore its title.
        mFragmentTransaction = mFragmentTransaction.addToBackStack(title);
        if (commit) {
        	commitFragment();
        }
    }
    
    public void replaceFragment(Fragment fragment, String title, boolean commit) {
    	// Pops every entry, then adds the new fragment as the only one, so onBackPressed sees a
    	// count of one and finishes. mTitle is cleared to match.
    	mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	mTitle.clear();
    	mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(getMainViewId(), fragment, title)
        	.addToBackStack(title);
        if (commit) {
        	commitFragment();
        }
    }
    
    protected void commitFragment() {
    	// Clearing the field after commit makes a second call a no-op, so callers may call this
    	// even when nothing is pending, as the contacts refresh does.
    	if (mFragmentTransaction != null) {
    		mFragmentTransaction.commit();
    		mFragmentTransaction = null;
    	}
    }

	public OnCustomUrlListener getOnCustomUrlListener() {
		return mOnCustomUrlListener;
	}

	protected void startRequestUpdate() {
		Intent intent = new Intent(this, UrgentUpdateActivity.class);
		startActivity(intent);
	    overridePendingTransition(R.anim.slid_down, android.R.anim.fade_out);
	}
	
	protected void startRequestUpdate(boolean can_back) {
		Intent intent = new Intent(this, UrgentUpdateActivity.class);
		// The flag goes to UrgentUpdateActivity as the "can_back" extra; the other overload sends
		// no extra.
		intent.putExtra("can_back", can_back);
		startActivity(intent);
	    overridePendingTransition(R.anim.slid_down, android.R.anim.fade_out);
	}
	
	protected void startTutorial() {
		// Touching outside does not close the dialog, so it is dismissed through the close button
		// or back. The user-guide button picks the manager or user tutorial mode from
		// MyProfile.manager. The chat button always uses the chat mode.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tutorial_dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		
		Button btn_userguide = (Button) dialog.findViewById(R.id.tutorial_dialog_btn_userguide);
		btn_userguide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), BaseTutorial.class);
				if (MyProfile.getInstance(getApplicationContext()).manager) {
					intent.putExtra("tutorial_mode", "mode_manager");
				} else {
					intent.putExtra("tutorial_mode", "mode_user");
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button btn_chat_and_talk = (Button) dialog.findViewById(R.id.tutorial_dialog_btn_chat_and_talk);
		btn_chat_and_talk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), BaseTutorial.class);
				intent.putExtra("tutorial_mode", "mode_chat_and_talk");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.tutorial_dialog_btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The dismiss listener is set after show(), which still works because it only fires on a
		// later dismiss. On the first dismiss, while the "tut_new" preference is false, a one-time
		// alert is shown and the preference is set to true; later dismisses show nothing.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (TrueHrPreference.getTuturial(BaseFragmentActivity.this, "tut_new") == false) {
					ToolAlertDialog.show(BaseFragmentActivity.this,
							getString(R.string.tut_exit_dialog), 
							0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
					});
					TrueHrPreference.setTuturial(BaseFragmentActivity.this, "tut_new", true);
				} else {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Receives the navigation commands raised by web and contact fragments. The page name picks
	 * the screen type, and the method array carries extra instructions such as a title.
	 */
	private OnCustomUrlListener mOnCustomUrlListener = new OnCustomUrlListener() {
		@Override
		public void onPush(String url, String page, String[] method) {
			FragmentWeb fragment = null;
			String title = "";
			// Only the "mainwebview" page builds a FragmentWeb. The new fragment gets this same
			// listener, so links inside it are handled here too.
			if (page.equalsIgnoreCase("mainwebview")) {
				fragment = new FragmentWeb();
				fragment.setUrl(url);
				fragment.setOnWebFragmentListener(mOnCustomUrlListener);
				fragment.setOnRefreshListener(onRefreshListener);
			}
			
			for (int i = 0; i < method.length; i++) {
				String sMethod = method[i];
				
				if (sMethod.indexOf("titletext(") != -1) {
					// The value of a titletext method is URL-decoded as UTF-8, so %20 becomes a
					// space. If decoding throws, the raw value is kept. The result becomes both
					// the action-bar title and the fragment's tag and back-stack name.
					title = CustomURL.getMethodValue(sMethod);
					try {
						title = URLDecoder.decode(title, "UTF-8");
					} catch (Exception e) {
					}
					addActionBarTitle(title);
				} else if (sMethod.equalsIgnoreCase("")) {
					
				}
			}
			pushFragment(fragment, title, true);
		}
		
		@Override
		public void onPresent(String url, String page, String[] method) {
			Bundle bundle = new Bundle();
			// Swipe is disabled in the presented activity; the page, methods and URL are passed
			// through unchanged for it to handle.
			bundle.putInt(INTENT_MODE_SLIDING_MENU, SlidingMenu.TOUCHMODE_NONE);
			bundle.putString(INTENT_PAGE, page);
			bundle.putStringArray(INTENT_METHOD, method);
			bundle.putString(INTENT_URL, url);
			Intent intent = new Intent(BaseFragmentActivity.this, PresentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
		}
		
		@Override
		public void onReplace(String url, String page, String[] method) {
			FragmentWeb fragment = null;
			String title = "";
			// Builds the same fragment as onPush, but the title is not URL-decoded, and
			// replaceFragment clears the title stack right after addActionBarTitle pushed onto it;
			// only the label text remains.
			if (page.equalsIgnoreCase("mainwebview")) {
				fragment = new FragmentWeb();
				fragment.setUrl(url);
				fragment.setOnWebFragmentListener(mOnCustomUrlListener);
				fragment.setOnRefreshListener(onRefreshListener);
			}
			
			for (int i = 0; i < method.length; i++) {
				String sMethod = method[i];
				
				if (sMethod.indexOf("titletext(") != -1) {
					title = CustomURL.getMethodValue(sMethod);
					addActionBarTitle(title);
				} else if (sMethod.equalsIgnoreCase("")) {
					
				}
			}
			replaceFragment(fragment, title, true);
		}
    	
		@Override
		public void onNone(String page, String[] method) {
			// A named page is handled by its own branch, which returns. A null or empty page, as
			// sent by onCreateTelDialog, goes to the general method loop below.
			if (page != null && page.length() != 0) {
				if (page.equalsIgnoreCase("profilechat")) {
					final String TAG_SMS = "sms(";
					final String TAG_CHAT = "chat(";
					String[] number = new String[0];
					String data = null;
					for (int i = 0; i < method.length; i++) {
						// Numbers come as a comma-separated list in sms(...). After the filter,
						// more than one number opens a chooser, one sends at once, and none does
						// nothing.
						if (method[i].indexOf(TAG_SMS) != -1) {
							String phone_number = CustomURL.getMethodValue(method[i]);
							String[] tmp = phone_number.split(",");
							
							ArrayList<String> aTmp = new ArrayList<String>();
							if (tmp != null && tmp.length != 0) {
								for (int t = 0; t < tmp.length; t++) {
									// numbers starting with 02 are left out of the SMS list
									String tel = tmp[t].substring(0, 2);
									if (tel.equalsIgnoreCase("02") == false) {
										aTmp.add(tmp[t]);
									}
								}
							}
							number = new String[aTmp.size()];
							aTmp.toArray(number);
							aTmp.clear();
						} else if (method[i].indexOf(TAG_CHAT) != -1) {
							data = CustomURL.getMethodValue(method[i]);
							data.split(",");
						}
					}
					
					if (number.length > 1) {
						final String[] n = number;
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this);
						builder.setTitle(R.string.dialog_select_sms_number).setItems(number, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   SmsIntent.startSmsIntent(BaseFragmentActivity.this, "", n[which].toString());
						           }
						    });
						builder.create().show();
					} else if (number.length == 1) {
						SmsIntent.startSmsIntent(BaseFragmentActivity.this, "", number[0]);
					}
					return;
				} else if (page.equalsIgnoreCase("saveimage")) {
					// saveimage and vdo read only the first method, whose value is the media URL.
					// An empty array or an empty URL does nothing. The video case also sets
					// extras_download to false.
					if (method.length == 0) {
						return;
					}
					String url = CustomURL.getMethodValue(method[0]);
					if (url != null && url.length() != 0) {
						Intent intent = new Intent(getApplicationContext(), GalleryPlayerIntent.class);
						intent.putExtra("extras_url", url);
						intent.putExtra("extras_type", GalleryPlayerIntent.TYPE_IMAGE);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
					}
					return;
				} else if (page.equalsIgnoreCase("vdo")) {
					if (method.length == 0) {
						return;
					}
					String url = CustomURL.getMethodValue(method[0]);
					if (url != null && url.length() != 0) {
						Intent intent = new Intent(getApplicationContext(), GalleryPlayerIntent.class);
						intent.putExtra("extras_url", url);
						intent.putExtra("extras_type", GalleryPlayerIntent.TYPE_VIDEO);
						intent.putExtra("extras_download", false);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
					}
					return;
				}
			}
			
			// Every method string is checked in turn, so one command can start several actions;
			// within one string the first matching branch wins, checked by substring.
			for (int i = 0; i < method.length; i++) {
				if (method[i].indexOf("call(") != -1) {
					String phone_number = CustomURL.getMethodValue(method[i]);
					// The comma-separated numbers are passed through TrueHrUtils.plus66 before
					// dialing. More than one result opens a chooser; otherwise the first one is
					// dialed.
					String[] number = TrueHrUtils.plus66(phone_number.split(","));
					
					if (number.length > 1) {
					    final String[] n = number;
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this);
						builder.setTitle(R.string.dialog_select_phone_number).setItems(number, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   DialIntent.startDialIntent(BaseFragmentActivity.this, n[which].toString());
				           }
				    });
					builder.create().show();
					} else {
						DialIntent.startDialIntent(BaseFragmentActivity.this, number[0]);
					}
				} else if (method[i].indexOf("sms(") != -1) {
					String phone_number = CustomURL.getMethodValue(method[i]);
					String[] tmp = phone_number.split(",");
					
					ArrayList<String> aTmp = new ArrayList<String>();
					if (tmp != null && tmp.length != 0) {
						for (int t = 0; t < tmp.length; t++) {
							// The same "02" filter as in the profilechat branch: only numbers that
							// do not begin with "02" are offered for SMS.
							String tel = tmp[t].substring(0, 2);
							if (tel.equalsIgnoreCase("02") == false) {
								aTmp.add(tmp[t]);
							}
						}
					}
					
					String[] number = new String[aTmp.size()];
					aTmp.toArray(number);
					aTmp.clear();
					if (number.length > 1) {
						final String[] n = number;
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this);
						builder.setTitle(R.string.dialog_select_sms_number).setItems(number, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   SmsIntent.startSmsIntent(BaseFragmentActivity.this, "", n[which].toString());
						           }
						    });
						builder.create().show();
					} else if (number.length == 1) {
						SmsIntent.startSmsIntent(BaseFragmentActivity.this, "", number[0]);
					}
					
				} else if (method[i].indexOf("reqteamupdate") != -1) {
					// reqteamupdate and tutorial are matched without parentheses, so a method
					// string that merely contains either word triggers them.
					startRequestUpdate();
				} else if (method[i].indexOf("tutorial") != -1) {
					startTutorial();
				} else if (method[i].indexOf("email(") != -1) {
					String email = CustomURL.getMethodValue(method[i]);
					// Each comma-separated entry must carry a to= or cc= marker, which is removed;
					// entries with neither are dropped. For example, "to=a,cc=b,c" gives to [a]
					// and cc [b].
					String[] contacts = email.split(",");
					
					ArrayList<String> aSendTo = new ArrayList<String>();
					ArrayList<String> aCC = new ArrayList<String>();
					for (String contact : contacts) {
						if (contact.indexOf("cc=") != -1) {
							contact = contact.replace("cc=", "");
							aCC.add(contact);
						} else if (contact.indexOf("to=") != -1) {
							contact = contact.replace("to=", "");
							aSendTo.add(contact);
						}
					}
					
					String[] to = new String[aSendTo.size()];
					String[] cc = new String[aCC.size()];
					aSendTo.toArray(to);
					aCC.toArray(cc);
					
					Bundle bundle = new Bundle();
					bundle.putStringArray("send_to", to);
					bundle.putStringArray("cc", cc);
					EmailUtils.startEmailIntent(BaseFragmentActivity.this, bundle);
				} else if (method[i].indexOf("reloadprevious(") != -1) {
					
					// Asks for confirmation first. On OK a progress dialog covers the bookmark
					// reload. Success returns to HomeActivity with CLEAR_TOP and SINGLE_TOP;
					// failure only hides the progress dialog.
					TrueHrUtils.createDialog(BaseFragmentActivity.this,
							getString(R.string.dialog_reloadprevious),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								    showProgressDialog(getString(R.string.dialog_please_wait));
								    
								    ContactData.getInstance(getApplicationContext()).loadBookmark(getApplicationContext(),
								    	new ContactData.OnLoadBookmarkListener() {
											@Override
											public void onSuccess() {
												hideProgressDialog();
												Intent intent = new Intent(BaseFragmentActivity.this, HomeActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(intent);
												overridePendingTransition(
														R.anim.scale_from_center, 
														R.anim.slide_out_right_t);
											}
											@Override
											public void onFailure(String message) {
												hideProgressDialog();
											}
										});
									
								}
					});
		     	} else if (method[i].indexOf("chat(") != -1) {
					// The value is read positionally: the first field is the employee id and the
					// second is the full name, sent to ChatActivity with the FROM_WEB id.
					String data = CustomURL.getMethodValue(method[i]);
					String[] contacts = data.split(",");
					
					if (contacts.length != 0) {
						HashMap<String, String> chat_data = new HashMap<String, String>();
						/*
						 * ***************************
						 * data structure *************************** 
						 * MODE CHAT
						 * emp id 			: empId
						 * fullname 		: fullName
						 * data type 		: type, chat
						 * 
						 */
						
						chat_data.put("empId", contacts[0]);
						chat_data.put("fullName", contacts[1]);
						chat_data.put("type", "chat");
						Bundle bundle = new Bundle();
						bundle.putInt("chat_id", ChatActivity.FROM_WEB);
						bundle.putSerializable("chat_data", chat_data);
					
						Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
					}
				}
			}
		}
	};
	protected void showProgressDialog(String message) {
		// Any earlier progress dialog is dismissed first, so at most one is ever shown.
		if (mProgressDialogTool != null) {
			mProgressDialogTool.dismiss();
		}
		mProgressDialogTool = ToolProgressDialog.show(BaseFragmentActivity.this, "TrueHR", message);
    }
    
	protected void hideProgressDialog() {
		// The reference is kept after dismissal; the next showProgressDialog replaces it.
		if (mProgressDialogTool != null) {
			mProgressDialogTool.dismiss();
		}
    }
	
	/**
	 * Builds a number chooser for the menu's call or SMS button. The chosen number is wrapped as
	 * call(n) or sms(n) and passed to onNone with a null page, so it follows the same path as a
	 * web command; for example, picking 123 with the call button sends "call(123)". When get is
	 * neither button id, the title is the SMS one and a choice does nothing.
	 */
	public Dialog onCreateTelDialog(final int get, final String[] telNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (get == R.id.menu_btn_tel) {
		builder.setTitle(getString(R.string.dialog_select_phone_number));
		} else {
			builder.setTitle(getString(R.string.dialog_select_sms_number));
		}
		
		builder.setItems(telNumber, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if (get == R.id.menu_btn_tel) {
		    		String[] method = new String[] {
			    		"call(" + telNumber[which] + ")"
			    	};
			    	mOnCustomUrlListener.onNone(null, method);
		    	} else if (get == R.id.menu_btn_sms) {
		    		String[] method = new String[] {
				    		"sms(" + telNumber[which] + ")"
		    		};
		    		mOnCustomUrlListener.onNone(null, method);
		    	}
		   }
		});
		
		return builder.create();
	}

    /**
     * Public so it can be installed on the service's static field in onResume.
     */
    public OnConnectivityListener mOnConnectivityListener = new OnConnectivityListener() {
		@Override
		public void onDisconnected() {
			showStatusBar();
		}
		@Override
		public void onConnected() {
			hideStatusBar();
		}
	};
	
	/**
	 * Rebuilds the root screen for the menu item stored in HomeActivity.lastMenu; nothing happens
	 * when it is null. Each case replaces with commit false, resets that menu's notification count
	 * to "0" and calls notifyMenuChange, then commits.
	 */
	public HomeActivity.OnRefreshListener onRefreshListener = new HomeActivity.OnRefreshListener() {
		@Override
		public void onRefesh() {
			if (HomeActivity.lastMenu != null) {
				String token = TrueHrPreference.getToken(getApplicationContext());
				switch (HomeActivity.lastMenu.getId()) {
					case R.id.menu_imv_profile: {
							String profileURL = 
									"https://hr-portal.example/home/webview/myprofile?token=" + token +
											"&myempid=" +
											MyProfile.getInstance(getApplicationContext()).myempId +
											"&fullname_en=" + 
											MyProfile.getInstance(getApplicationContext()).fullname_en +
											"&position=" + 
											MyProfile.getInstance(getApplicationContext()).position;
							FragmentWeb profileFragment = new FragmentWeb();
							profileFragment.setUrl(profileURL);
							profileFragment.setEnabledPullToRefresh(false);
							profileFragment.setOnWebFragmentListener(getOnCustomUrlListener());
							profileFragment.setOnRefreshListener(onRefreshListener);
							// A single-space title blanks the action-bar label, since
							// setActionBarTitle only skips empty strings.
							replaceFragment(profileFragment, " ", false);
							commitFragment();
							break;
						}
					case R.drawable.ic_team_update: {
							String teamUrl = "https://hr-portal.example/home/webview/teamupdate?token=" +
									TrueHrPreference.getToken(getApplicationContext()) +
										"&myempid=" + MyProfile.getInstance(getApplicationContext()).myempId +
										"&emplid=" + MyProfile.getInstance(getApplicationContext()).emplid;
							
							FragmentWeb teamFragment = new FragmentWeb();
							teamFragment.setUrl(teamUrl);
							teamFragment.setOnWebFragmentListener(getOnCustomUrlListener());
							teamFragment.setOnRefreshListener(onRefreshListener);
							replaceFragment(teamFragment, "TEAM UPDATE", false);
							MenuDataManager.getInstance(getApplicationContext()).data.get("teamupdate").noti = "0";
							notifyMenuChange();
							// After the team-update count is reset to "0", this call also hides
							// the action-bar badge and button.
							notifyActionbarNotification();
							commitFragment();
							break;
						}
					case R.drawable.ic_contact:
						// The contacts screen is only rebuilt when no fragment carries that tag;
						// otherwise only the notification count is reset, and commitFragment finds
						// nothing pending.
						if (mFragmentManager.findFragmentByTag(FragmentContactTabs.class.getName()) == null) {
							mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentContactTabs contact_fragment = new FragmentContactTabs();
							contact_fragment.setOnCustomUrlListener(getOnCustomUrlListener());
							replaceFragment(contact_fragment, "CONTACTS", false);
						}
						MenuDataManager.getInstance(getApplicationContext()).data.get("contact").noti = "0";
						notifyMenuChange();
						commitFragment();
						break;
					case R.drawable.ic_absence_req: {
							String absenceUrl = "http://hr-portal.example/home/webview/absence?token=" +
									TrueHrPreference.getToken(getApplicationContext()) +
										"&myempid=" + MyProfile.getInstance(getApplicationContext()).myempId +
										"&emplid=" + MyProfile.getInstance(getApplicationContext()).emplid;
							
							FragmentWeb absenceFragment = new FragmentWeb();
							absenceFragment.setUrl(absenceUrl);
							absenceFragment.setEnabledPullToRefresh(false);
							absenceFragment.setOnWebFragmentListener(getOnCustomUrlListener());
							absenceFragment.setOnRefreshListener(onRefreshListener);
							replaceFragment(absenceFragment, "ABSENCE REQUEST", false);
							MenuDataManager.getInstance(getApplicationContext()).data.get("absence").noti = "0";
							notifyMenuChange();
							commitFragment();
							break;
						}
					case R.drawable.ic_announcement: {
							String annouceUrl = "http://hr-portal.example/home/webview/announcement?token=" +
									token + "&myempid=" + MyProfile.getInstance(getApplicationContext()).myempId;
							
							FragmentWeb announcementFragment = new FragmentWeb();
							announcementFragment.setUrl(annouceUrl);
							announcementFragment.setOnWebFragmentListener(getOnCustomUrlListener());
							announcementFragment.setOnRefreshListener(onRefreshListener);
							replaceFragment(announcementFragment, "ANNOUNCEMENT", false);
							MenuDataManager.getInstance(getApplicationContext()).data.get("announce").noti = "0";
							notifyMenuChange();
							commitFragment();
							break;
						}
					case R.drawable.ic_need_approval: {
							String approvalUrl = "http://hr-portal.example/home/webview/approval?token=" +
									TrueHrPreference.getToken(getApplicationContext()) +
										"&myempid=" + MyProfile.getInstance(getApplicationContext()).myempId +
										"&emplid=" + MyProfile.getInstance(getApplicationContext()).emplid;
							
							FragmentWeb needFragment = new FragmentWeb();
							needFragment.setUrl(approvalUrl);
							needFragment.setOnWebFragmentListener(getOnCustomUrlListener());
							needFragment.setOnRefreshListener(onRefreshListener);
							replaceFragment(needFragment, "NEED APPROVAL", false);
							MenuDataManager.getInstance(getApplicationContext()).data.get("needapproval").noti = "0";
							notifyMenuChange();
							commitFragment();
							break;
						}
					default:
						break;
				}
			}
		}
	};
	
	/**
	 * Shows a small dialog with SMS, chat and cancel buttons. The SMS button works like the sms
	 * command, a chooser for several numbers and a direct send for one, and closes this dialog
	 * after the send. It is hidden only when phone_number and number are both null. The chat
	 * button is hidden when contacts is null.
	 */
	private void onCreateListDialog(final String phone_number, final String[] number, final String[] contacts) {
		 View view = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.list_dialog_layout, null);
		 final Dialog listDialog = TrueHrUtils.createDialog(BaseFragmentActivity.this, view, R.drawable.bg_popup_dark);
		 listDialog.setCanceledOnTouchOutside(true);
		 
		 Button btn1 = (Button) view.findViewById(R.id.list_dialog_btn_1);
		 btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (number.length > 1) {
				    final String[] n = number;
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this);
					builder.setTitle(R.string.dialog_select_sms_number).setItems(number, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   SmsIntent.startSmsIntent(BaseFragmentActivity.this, "", n[which].toString());
			        	   listDialog.dismiss();
			           }
			    });
					builder.create().show();
				} else {
					SmsIntent.startSmsIntent(BaseFragmentActivity.this, "", number[0]);
					listDialog.dismiss();
				}
			}
		 });
		 if (phone_number == null && number == null) {
			 btn1.setVisibility(View.GONE);
		 }
		 
		 Button btn2 = (Button) view.findViewById(R.id.list_dialog_btn_2);
		 btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contacts.length != 0) {
					HashMap<String, String> chat_data = new HashMap<String, String>();
					/*
					 * ***************************
					 * data structure *************************** 
					 * MODE CHAT
					 * emp id 			: empId
					 * fullname 		: fullName
					 * data type 		: type, chat
					 * 
					 */
					
					chat_data.put("empId", contacts[0]);
					chat_data.put("fullName", contacts[1]);
					chat_data.put("type", "chat");
					Bundle bundle = new Bundle();
					bundle.putInt("chat_id", ChatActivity.FROM_WEB);
					bundle.putSerializable("chat_data", chat_data);
					KarkLog.d("profilechat");
					Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
					// NEW_TASK is set here, unlike the chat command in onNone; the list dialog is
					// dismissed whether or not a chat was started.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
				}
				listDialog.dismiss();
			}
		 });
		 if (contacts == null) {
			 btn2.setVisibility(View.GONE);
		 }
		 
		 Button btn_cancel = (Button) view.findViewById(R.id.list_dialog_btn_cancel);
		 btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog.dismiss();
			}
		 });
		 
		 listDialog.show();
	}
}
