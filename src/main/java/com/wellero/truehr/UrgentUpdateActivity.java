/*
 * Shows a top-anchored, full-screen flow of fragments for sending an urgent status. Every fragment
 * reports its button clicks through one shared OnFragmentManager. The activity answers each click
 * by pushing the next fragment onto the back stack, by finishing, or by sending a status id
 * through requestStatus. The CAN_BACK extra decides whether Back works while the first fragment is
 * showing. A progress dialog covers each request and is hidden in every response branch.
 */
package com.wellero.truehr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrimex.tools.log.KarkLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.fragment.FragmentBeLate;
import com.wellero.truehr.fragment.FragmentGoToHospital;
import com.wellero.truehr.fragment.FragmentImInEmergency;
import com.wellero.truehr.fragment.FragmentImSick;
import com.wellero.truehr.fragment.FragmentNotGoToWork;
import com.wellero.truehr.fragment.FragmentStayAtHome;
import com.wellero.truehr.fragment.FragmentUrgentUpdate;
import com.wellero.truehr.util.TrueHrUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class UrgentUpdateActivity extends BaseFragmentActivity {

	/**
	 * Defaults to true; when it is false, Back is ignored while only the first fragment is on the
	 * stack.
	 */
	public static final String CAN_BACK = "can_back";

	/* var section */
	private FragmentManager mFragmentManager;
	private OnFragmentManager mOnFragmentManager;
	private ToolProgressDialog mProgressDialogTool;

	/**
	 * Stored in mFragBeLate when the sick branch opens FragmentBeLate.
	 */
	private final int IM_SICK_BE_LATE = 0;

	/**
	 * Stored in mFragBeLate when the emergency branch opens FragmentBeLate.
	 */
	private final int IM_IN_EMERGENCY_BE_LATE = 1;

	private int mFragBeLate;

	private ImageView imv_profile;
	private boolean mCanBack = true;

	/**
	 * Runs once the window is attached, when the decor view's layout params exist, and stretches
	 * the window to full size anchored at the top.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View decorView = getWindow().getDecorView();
		android.view.WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindowManager().updateViewLayout(decorView, lp);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			mCanBack = intent.getBooleanExtra(CAN_BACK, true);
		}

		// One listener serves every fragment. The switches run one after another on the same id,
		// each grouping the buttons of one screen, and an id that matches no case does nothing.
		mOnFragmentManager = new OnFragmentManager() {

			@Override
			public void onClick(int id) {

				switch (id) {
					case R.id.urgent_update_btn_im_sick:
						FragmentImSick imSick = new FragmentImSick();
						imSick.setOnFragmentManager(mOnFragmentManager);
						startFragment(imSick, "Im Sick");
						break;
					case R.id.urgent_update_btn_in_emergency:
						FragmentImInEmergency imInEmer = new FragmentImInEmergency();
						imInEmer.setOnFragmentManager(mOnFragmentManager);
						startFragment(imInEmer, "Im Emergency");
						break;
					case R.id.urgent_update_btn_nope:
						finish();
						break;
					case R.id.urgent_update_btn_sad:
						// These status buttons send an id, and requestStatus decides when to
						// close.
						requestStatus("9");
						break;
					case R.id.urgent_update_btn_ok:
						requestStatus("8");
						break;
					case R.id.urgent_update_btn_happy:
						requestStatus("7");
						break;
					case R.id.urgent_new_btn_very:
						requestStatus("10");
					default:
						break;
				}

				switch (id) {
					case R.id.im_sick_btn_stay_at_home:
						FragmentStayAtHome stayAtHome = new FragmentStayAtHome();
						stayAtHome.setOnFragmentManager(mOnFragmentManager);
						startFragment(stayAtHome, "Im Sick > Stay at Home");
						break;
					case R.id.im_sick_btn_go_to_hospital:
						FragmentGoToHospital goToHospital = new FragmentGoToHospital();
						goToHospital.setOnFragmentManager(mOnFragmentManager);
						startFragment(goToHospital, "Im Sick > Go to Hospital");
						break;
					case R.id.im_sick_btn_be_late:
						// Both be-late branches reuse FragmentBeLate with their own title,
						// background and status id, "3" for the sick branch and "6" for the
						// emergency branch.
						mFragBeLate = IM_SICK_BE_LATE;
						FragmentBeLate beLate = new FragmentBeLate();
						beLate.setOnFragmentManager(mOnFragmentManager);
						beLate.setTitle(UrgentUpdateActivity.this.getString(R.string.txt_im_sick));
						beLate.setBackgroundResource(R.drawable.popup_darkgrey);
						beLate.setStatusId("3");
						startFragment(beLate, "Im Sick > Be late");
						break;
					case R.id.im_sick_btn_still_go_to_work:
						finish();
						break;
				}

				switch (id) {
					case R.id.im_in_emergency_not_go_to_work:
						FragmentNotGoToWork notGoToWork = new FragmentNotGoToWork();
						notGoToWork.setOnFragmentManager(mOnFragmentManager);
						startFragment(notGoToWork, "Im Emergency > Not go to Work");
						break;
					case R.id.im_in_emergency_be_late:
						mFragBeLate = IM_IN_EMERGENCY_BE_LATE;
						FragmentBeLate beLate = new FragmentBeLate();
						beLate.setOnFragmentManager(mOnFragmentManager);
						beLate.setTitle(UrgentUpdateActivity.this.getString(R.string.txt_in_emergency));
						beLate.setBackgroundResource(R.drawable.popup_red);
						beLate.setStatusId("6");
						startFragment(beLate, "Im Emergency > Be late");
				}

				switch (id) {
					case R.id.stay_at_home_btn_ok:
						finish();
						break;
				}

				switch (id) {
					case R.id.go_to_hospital_btn_ok:
						finish();
						break;
				}

				switch (id) {
					case R.id.not_go_to_work_btn_ok:
						finish();
						break;
				}

				switch (id) {
					case R.id.be_late_btn_ok:
						finish();
						break;
				}

			}

		};

		// The layout must be set before the transactions below, because they target main_layout.
		setContentView(R.layout.fragment_dialog_main);

		mFragmentManager = getSupportFragmentManager();
		mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// look up the latest fragment in the back stack, if any
				int count = mFragmentManager.getBackStackEntryCount();
				if (count > 0) {
					FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count - 1);
					mFragmentManager.findFragmentByTag(entry.getName());
				}
			}

		});
		// load main fargment
		final FragmentUrgentUpdate frag = new FragmentUrgentUpdate();
		frag.setOnFragmentManager(mOnFragmentManager);
		// The main fragment also goes on the back stack, so the count is 1 while it shows, which
		// onBackPressed relies on.
		mFragmentManager.beginTransaction() //
				.setCustomAnimations(R.anim.hold, R.anim.slid_up, R.anim.slid_down, R.anim.slid_up) //
				.replace(R.id.main_layout, frag, "urgent_update") //
				.addToBackStack("urgent_update") //
				.commit();
	}

	@Override
	public void onBackPressed() {
		// A count of 1 means only the main fragment is showing, and Back there works only if
		// mCanBack is true; at deeper levels Back always pops one fragment.
		if (mFragmentManager.getBackStackEntryCount() == 1) {
			if (mCanBack)
				super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The title is used as both the tag and the back-stack name.
	 */
	private void startFragment(Fragment fragment, String title) {
		/* created and insert fragment */
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slid_down, R.anim.slid_up, R.anim.slid_down, R.anim.slid_up);
		transaction.replace(R.id.main_layout, fragment, title);
		transaction.addToBackStack(title);
		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.urgent_update, menu);
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the fade and slide apply to every close, including closes
		// triggered from the fragments and from requestStatus.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slid_up);
	}

	/**
	 * The callback handed to each fragment; it receives the id of the button that was clicked.
	 */
	public interface OnFragmentManager {
		public void onClick(int id);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the chosen status to the team request API and closes the activity whatever the
	 * outcome; non-200 codes show the server text plus a log notice in a dialog, and close it
	 * when the dialog is confirmed.
	 */
	private void requestStatus(String statusid) {

		showProgressDialog(getString(R.string.dialog_please_wait));

		String token = TrueHrPreference.getToken(getApplicationContext());
		MyProfile profile = MyProfile.getInstance(getApplicationContext());
		// The parameters come from the stored token and MyProfile fields; the URL built from the
		// same parameters is used only for logging.
		RequestParams params = TrueHrRestClient.initImStillGoToWorkParams(token, profile.myempId, profile.fullname_en, statusid, profile.reportTo_empId, profile.emplid);
		TrueHrRestClient client = new TrueHrRestClient();
		final String url = TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_TEAM_REQUEST, params);
		client.get(getApplicationContext(), TrueHrRestClient.API_TEAM_REQUEST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				KarkLog.d(json.toString());
				try {
					JSONObject jsonRes = json.getJSONObject("response");
					final String status_code = jsonRes.getString("status_code");
					final String status_txt = jsonRes.getString("status_txt");
					// A status of 200 closes at once. The 301 branch and the catch-all branch are
					// handled the same way: they log through LogReport, show the text and the
					// notice, and close only when the dialog is confirmed.
					if (status_code.equals("200")) {
						hideProgressDialog();
						finish();
					} else if(status_code.equals("301")){
						String log_notice = HrApplication.log_report.Log("D", status_code, "B", url, json.toString());
						TrueHrUtils.createDialog(UrgentUpdateActivity.this, status_txt + "\n"+log_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});

						hideProgressDialog();
					}else{
						String log_notice = HrApplication.log_report.Log("D", status_code, "B", url, json.toString());
						TrueHrUtils.createDialog(UrgentUpdateActivity.this, status_txt + "\n"+ log_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});

						hideProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// update fail
					hideProgressDialog();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				hideProgressDialog();
				finish();
				// The failure is reported after finish has been called, still using this activity
				// as the context.
				TrueHrUtils.onFailure(UrgentUpdateActivity.this, throwable,url, "D", responseString);
			}

		});
	}

	/**
	 * Dismisses any dialog already showing, so repeated requests never stack dialogs.
	 */
	@Override
	protected void showProgressDialog(String message) {
		if (mProgressDialogTool != null) {
			mProgressDialogTool.dismiss();
		}
		mProgressDialogTool = ToolProgressDialog.show(this, "TrueHR", message);
	}

	@Override
	protected void hideProgressDialog() {
		if (mProgressDialogTool != null) {
			mProgressDialogTool.dismiss();
		}
	}
}
