/*
 * Builds the side menu from the shared MyProfile data: the display name, a notification badge, the
 * profile image and a list filled by MenuAdapter. Taps on list items, the settings button and the
 * profile area all go to one listener supplied by the host. Settings and profile taps pass
 * position -1 and a null parent, and they differ only in the view passed. The search click
 * listener and the list item listener are read when onCreateView runs, so the host must set them
 * before then. Signing out asks for confirmation, then wipes the stored session and restarts the
 * splash screen.
 */
package com.wellero.truehr.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.truehr.R;
import com.wellero.truehr.SplashActivity_logo_truehr;
import com.wellero.truehr.adapter.MenuAdapter;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.util.TrueHrUtils;

public class MenuFragment extends BaseFragment{
	/**
	 * Set in onAttach and used as the Context everywhere below, so onCreateView and the dialogs
	 * depend on onAttach having run first.
	 */
	private Activity mActivity;

	private LinearLayout menu_profile_layout;
	private ImageButton btn_setting;
	private TextView txt_name;
	private TextView txt_search;
	private Button btn_signout;
	private ListView menu_list;
	private TextView txt_noti;
	private MenuAdapter adapter;
	private ImageView imv_profile;
	
	private AdapterView.OnItemClickListener mItemClickListener;
	private View.OnClickListener mOnClickListener;
	
	private Button btn_build;
	/**
	 * Counts taps on the build button since the last build dialog and goes back to 0 whenever the
	 * dialog is shown.
	 */
	private int click_build_count = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		imv_profile = (ImageView) v.findViewById(R.id.menu_imv_profile);
		menu_profile_layout = (LinearLayout) v.findViewById(R.id.menu_profile_layout);
		txt_name = (TextView) v.findViewById(R.id.menu_txt_name);
		// Adds a salutation prefix only when it is neither null nor the literal text "null"; for
		// example "Mr" and "John Smith" give "Mr John Smith".
		String salutation = (MyProfile.getInstance(mActivity).salutaion_en != null && !MyProfile.getInstance(mActivity).salutaion_en.equals("null")? MyProfile.getInstance(mActivity).salutaion_en + " " :"");
		txt_name.setText(salutation + MyProfile.getInstance(mActivity).fullname_en);
		txt_noti = (TextView) v.findViewById(R.id.menu_profile_noti);
		txt_noti.setText(MyProfile.getInstance(mActivity).notify);

		// A count of "0" hides the badge here; only updateNotify can make it visible again.
		if(MyProfile.getInstance(mActivity).notify.equals("0")){
			txt_noti.setVisibility(View.GONE);
		}
		
		btn_signout = (Button) v.findViewById(R.id.menu_btn_signout);
		
		btn_signout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCreateDialog().show();
			}
		});
		btn_signout.setFocusable(false);
		txt_search  = (TextView) v.findViewById(R.id.menu_txt_search);
		txt_search.setOnClickListener(mOnClickListener);
		
		menu_list = (ListView) v.findViewById(R.id.menu_list);
		menu_list.setOnItemClickListener(mItemClickListener);
		// The empty footer is added before setAdapter because older ListView versions reject
		// footers added after an adapter is set.
		menu_list.addFooterView(new View(mActivity));
		adapter = new MenuAdapter(mActivity);
		menu_list.setAdapter(adapter);
		btn_setting = (ImageButton)v.findViewById(R.id.menu_btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItemClickListener != null){
					// A null parent and position -1 mark this as a tap outside the list; the
					// listener reads it now, not at creation, so later setOnItemClickListener
					// calls still apply.
					mItemClickListener.onItemClick(null, v, -1, 0);
				}
			}
		});
		
		menu_profile_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItemClickListener != null){
					mItemClickListener.onItemClick(null, imv_profile, -1, 0);
				}
			}
		});
		
		String version = null;
        // The version code is turned into text; if the package lookup throws, the app_version
        // string is shown instead.
        try {
            version = "" + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        	version = getString(R.string.app_version);
        }
		btn_build = (Button) v.findViewById(R.id.menu_btn_build);
		btn_build.setText(getString(R.string.app_version) + " (build:" + version + ")");
		btn_build.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// every sixth click shows the build version
				if(click_build_count == 5){
					click_build_count = 0;
					String version = null;
			        try {
			            version = "" + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			        } catch (Exception e) {
			        	version = getString(R.string.app_version);
			        }
			        TrueHrUtils.createDialog(mActivity, "build version : " + version , null);
				}else{
					click_build_count++;
				}
			}
		});
		btn_build.setVisibility(View.GONE);
		return v;
	}
	
	/**
	 * Unlike onCreateView, this sets the badge visibility both ways, so a count that drops to "0"
	 * hides it and a nonzero count shows it again.
	 */
	public void updateNotify() {
		txt_noti.setText(MyProfile.getInstance(mActivity).notify);
		if(MyProfile.getInstance(mActivity).notify.equals("0")){
			txt_noti.setVisibility(View.GONE);
		}else{
			txt_noti.setVisibility(View.VISIBLE);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The image is loaded again on every start, so a changed profile photo shows when the menu
		// returns.
		ImageLoader.getInstance().displayImage(MyProfile.getInstance(mActivity).imageURL, imv_profile);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mItemClickListener = listener;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mOnClickListener = listener;
	}
	
	public void notifyData(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the sign-out confirmation but does not show it; the sign-out button calls show().
	 */
	public Dialog onCreateDialog(){
		View mainView = LayoutInflater.from(mActivity).inflate(R.layout.confirm_dialog_layout, null);
		final Dialog dialog = TrueHrUtils.createDialog(mActivity, mainView, R.drawable.bg_popup_dark);
		TextView txt_message = (TextView) mainView.findViewById(R.id.alert_dialog_txt_message);
		txt_message.setText(getString(R.string.dialog_sign_out));
		Button btn_cancel = (Button) mainView.findViewById(R.id.alert_dialog_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_ok = (Button) mainView.findViewById(R.id.alert_dialog_btn_ok);
		btn_ok.setText(R.string.btn_sign_out);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putBoolean(SplashActivity_logo_truehr.INTENT_SIGN_OUT, true);
				Intent intent = new Intent(mActivity, SplashActivity_logo_truehr.class);
				intent.putExtras(bundle);
				// Push registration, stored data, the temporary password and chat groups are
				// cleared before the splash screen starts with the sign-out flag; finishing the
				// host activity removes it from the back stack.
				TrueHrPreference.setRegisterPush(mActivity, false);
				TrueHrUtils.clearAllData(mActivity);
				TrueHrPreference.setPasswordTmp(mActivity, null);
				ChatDB.getInstance().clearGroup();
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
		
		return dialog;
	}
}
