/*
 * Hosts one pushed screen chosen by the "page" extra of the launching intent: a web view for
 * "mainwebview", a one-to-one chat for "chatOneToOne", or only a title for "chatGroup". The
 * "method" extra is an array of call-like strings whose values CustomURL.getMethodValue pulls out
 * to set the title, pull-to-refresh and chat target. The url, page and method fields are kept so
 * the refresh listener can later rebuild the web fragment with a current token. On resume, if the
 * stored login time is on a different day of the month, it logs in again with the saved
 * credentials and refreshes on success. A TOKEN_EXPIRE result from a child activity clears stored
 * data and goes back to the splash screen.
 */
package com.wellero.truehr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellero.android.hrchat.app.ChatFragment;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.fragment.FragmentWeb;
import com.wellero.truehr.util.CustomURL;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.Calendar;
import java.util.Vector;

public class PresentActivity extends BaseFragmentActivity {

	/**
	 * Both come from the intent extras; onRefesh reads them and rewrites url in place, so each
	 * later refresh starts from the last token it put in.
	 */
	private String page,url;
	/**
	 * Set only for "mainwebview"; the chat pages read a local array of the same name, so a refresh
	 * replays only the web page's methods.
	 */
	private String[] method;
	private Intent parentIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds and shows the first fragment from the extras before the action bar buttons are
		// hidden.
		initBundle();
		// Touches are turned off before the fragments are set up and again for any pulltorefresh
		// method.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// set default style action bar add button
		hideButtonAdd();
		hideButtonMenu();
	}

	/**
	 * Reads the "url", "page" and "method" extras and shows the fragment they describe; with no
	 * intent, no extras or no page nothing is shown.
	 */
	private void initBundle()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				String title = "";
				Fragment fragment = null;
				PresentActivity.this.url = bundle.getString("url");
				PresentActivity.this.page = bundle.getString("page");
				if(PresentActivity.this.page!=null)
				{
					if(PresentActivity.this.page.equalsIgnoreCase("mainwebview"))
					{
						FragmentWeb fragmentweb = new FragmentWeb();
						fragmentweb.setUrl(PresentActivity.this.url);
						// The refresh listener lets a pull inside the web fragment call onRefesh,
						// which reloads it with a current token.
						fragmentweb.setOnWebFragmentListener(getOnCustomUrlListener());
						fragmentweb.setOnRefreshListener(mOnRefreshListener);
						fragment = fragmentweb;
						PresentActivity.this.method = bundle.getStringArray("method");
						if (PresentActivity.this.method!=null){
							for(int i =0 ; i< PresentActivity.this.method.length ;i++)
							{
								final String sMethod = PresentActivity.this.method[i];
								// indexOf matches the prefix anywhere in the string, and the tests
								// run in order, so a string that matches "titletext(" never
								// reaches the later ones.
								if(sMethod.indexOf("titletext(")!=-1)
								{
									title = CustomURL.getMethodValue(sMethod);
									PresentActivity.this.addActionBarTitle(title);
								}
								else if(sMethod.indexOf("pulltorefresh(")!=-1)
								{
									String flag = CustomURL.getMethodValue(sMethod);
									// Only the exact value "no" turns pull-to-refresh off; the
									// touch mode below is set whatever the value.
									if(flag.equals("no"))
									{
										fragmentweb.setEnabledPullToRefresh(false);
									}
									getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
								}
								else if(PresentActivity.this.method[i].indexOf("chat(")!=-1)
								{
									String data = CustomURL.getMethodValue(PresentActivity.this.method[i]);
									// The value is split on commas and only the second part is
									// used, e.g. "a,position=3" gives index 3 into ContactData's
									// list; a value with no comma throws
									// ArrayIndexOutOfBoundsException, and a non-numeric index
									// makes parseInt throw NumberFormatException.
									String[] contacts = data.split(",");
									contacts[1] = contacts[1].replace("position=", "");
									Contact contact = ContactData.getInstance(getApplicationContext()).data.get(Integer.parseInt(contacts[1]));
									Vector<String> vContactId = new Vector<String>();
									vContactId.addElement(contact.empId);
									ChatFragment chatF = new ChatFragment();
									chatF.setParams("chat", contact.empId, null, contact.fullName);
									// The chat fragment is pushed inside the loop, before the web
									// fragment is shown by replaceFragment after the loop.
									pushFragment(chatF, "", true);
								}
								else if(sMethod.equalsIgnoreCase("")){
								}
							}
						}
					}
					else if(PresentActivity.this.page.equalsIgnoreCase("chatOneToOne"))
					{
						String[] method = bundle.getStringArray("method");
						if (method!=null){
							for(int i =0 ; i< method.length ;i++)
							{
								final String sMethod = method[i];
								if(sMethod.indexOf("titletext(")!=-1)
								{
									title = CustomURL.getMethodValue(sMethod);
									PresentActivity.this.addActionBarTitle(title);
								}
								else if(method[i].indexOf("contact(")!=-1)
								{
									String data = CustomURL.getMethodValue(method[i]);
									String[] contacts = data.split(",");
									// The prefixes are stripped from the first two parts, e.g.
									// "to=42,name=Ann" gives id "42" and name "Ann"; a name that
									// contains a comma is cut at that comma.
									contacts[0] = contacts[0].replace("to=", "");
									contacts[1] = contacts[1].replace("name=", "");
									ChatFragment chatF = new ChatFragment();
									chatF.setParams("chat", contacts[0], null, contacts[1]);
									// If several contact( methods appear, the last one builds the
									// fragment that is shown.
									fragment = chatF;
								}
								else if(sMethod.equalsIgnoreCase("")){
								}
							}
						}
					}
					else if(PresentActivity.this.page.equalsIgnoreCase("chatGroup"))
					{
						String[] method = bundle.getStringArray("method");
						if (method!=null){
							for(int i =0 ; i< method.length ;i++)
							{
								final String sMethod = method[i];
								if(sMethod.indexOf("groupname(")!=-1)
								{
									title = CustomURL.getMethodValue(sMethod);
									PresentActivity.this.addActionBarTitle(title);
								}
								else if(sMethod.equalsIgnoreCase("")){
								}
							}
						}
					}
				}
				// An unknown page or "chatGroup" makes no fragment and only shows its title. The
				// title passed is the last one any method set, or empty if none did.
				if (fragment != null)
					replaceFragment(fragment, title, true);

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		long login_time = TrueHrPreference.getLoginTime(PresentActivity.this);
		Calendar today = Calendar.getInstance();
		Calendar loginDate = Calendar.getInstance();
		loginDate.setTimeInMillis(login_time);
		// Only the day-of-month fields are compared, so a login on the 5th and a resume on the 5th
		// of a later month count as the same day.
		if(loginDate.get(Calendar.DAY_OF_MONTH)!=today.get(Calendar.DAY_OF_MONTH))
		{
			String username = TrueHrPreference.getUsernameTmp(PresentActivity.this);
			String password = TrueHrPreference.getPasswordTmp(PresentActivity.this);
			// The login is retried only when both saved values are non-empty; a failed login is
			// ignored and the screen stays as it is.
			if(username != null && username.length() != 0
					&& password != null && password.length() != 0)
			{
				TrueHrUtils.doLogin(PresentActivity.this,
						username, password, TrueHrPreference.getPrefsDeviceId(PresentActivity.this), new TrueHrUtils.OnLoginListener() { @Override
				public void onLoginSuccess() { PresentActivity.this.mOnRefreshListener.onRefesh();} @Override
				public void onLoginFail(String errCode, String errDesc) {}});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==HomeActivity.TOKEN_EXPIRE)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean(SplashActivity_logo_truehr.INTENT_SIGN_OUT, true);
			Intent intent = new Intent(PresentActivity.this, SplashActivity.class);
			intent.putExtras(bundle);
			// Stored data is cleared before the splash screen starts, and finish takes this screen
			// off the back stack.
			TrueHrUtils.clearAllData(getApplicationContext());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Rebuilds the screen after a token change; for pages other than "mainwebview" it only updates
	 * the token in url and shows nothing new.
	 */
	private HomeActivity.OnRefreshListener mOnRefreshListener = new HomeActivity.OnRefreshListener() {
		@Override
		public void onRefesh()
		{
			if(PresentActivity.this.url!=null)
			{
				// swap the token value in the url for the current one
				int startPos = PresentActivity.this.url.indexOf("token=")+"token=".length();
				int endPos;
				if (PresentActivity.this.url.indexOf("&",startPos)!=-1){
					endPos=PresentActivity.this.url.indexOf("&",startPos);
				}
				else {
					endPos=PresentActivity.this.url.length();
				}

				// Only the slice at startPos..endPos is swapped; a url without "token=" is kept as
				// it is.
				if (PresentActivity.this.url.indexOf("token=")!=-1)
					PresentActivity.this.url=PresentActivity.this.url.substring(0, startPos)+MyProfile.getInstance(PresentActivity.this.getApplicationContext()).token+PresentActivity.this.url.substring(endPos);
				if(PresentActivity.this.page!=null)
				{
					String title = "";
					if(PresentActivity.this.page.equalsIgnoreCase("mainwebview"))
					{
						FragmentWeb fragmentweb = new FragmentWeb();
						fragmentweb.setUrl(PresentActivity.this.url);
						fragmentweb.setOnWebFragmentListener(getOnCustomUrlListener());
						fragmentweb.setOnRefreshListener(mOnRefreshListener );

						// Replays the same method strings as initBundle, so the title and
						// pull-to-refresh settings carry over, and a chat( method pushes a new
						// chat fragment on every refresh.
						if (PresentActivity.this.method!=null){
							for(int i =0 ; i< PresentActivity.this.method.length ;i++)
							{
								final String sMethod = PresentActivity.this.method[i];
								if(sMethod.indexOf("titletext(")!=-1)
								{
									title = CustomURL.getMethodValue(sMethod);
									PresentActivity.this.addActionBarTitle(title);
								}
								else if(sMethod.indexOf("pulltorefresh(")!=-1)
								{
									String flag = CustomURL.getMethodValue(sMethod);
									if(flag.equals("no"))
									{
										fragmentweb.setEnabledPullToRefresh(false);
									}
									getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
								}
								else if(PresentActivity.this.method[i].indexOf("chat(")!=-1)
								{
									String data = CustomURL.getMethodValue(PresentActivity.this.method[i]);
									String[] contacts = data.split(",");
									contacts[1] = contacts[1].replace("position=", "");
									Contact contact = ContactData.getInstance(getApplicationContext()).data.get(Integer.parseInt(contacts[1]));
									Vector<String> vContactId = new Vector<String>();
									vContactId.addElement(contact.empId);
									ChatFragment chatF = new ChatFragment();
									chatF.setParams("chat", contact.empId, null, contact.fullName);
									pushFragment(chatF, "", true);
								}
								else if(sMethod.equalsIgnoreCase("")){

								}
							}
						}
						// Puts the new web fragment, built on the updated url, in place of the
						// current one.
						PresentActivity.this.replaceFragment(fragmentweb, title,true);
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after super.onBackPressed so that leaving this screen uses these
		// animations.
		overridePendingTransition(R.anim.scale_from_center,R.anim.slide_out_right_t);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
