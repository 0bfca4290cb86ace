/*
 * Login screen shown as a fragment. It reads the username and password, checks that both are
 * filled, and calls TrueHrUtils.doLogin with the stored device id. On success it saves the entered
 * credentials to preferences, renews GroupData and MenuDataManager, starts HomeActivity and
 * finishes the host activity. On failure it shows the returned description in an alert.
 * onCreateView wires a remember-me checkbox and a show-password toggle, and every onStart first
 * clears all stored app data.
 */
package com.wellero.truehr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrimex.tools.util.KarkToolsUtils;
import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.GroupData;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.fragment.BaseFragment;
import com.wellero.truehr.util.TrueHrUtils;

public class LoginFragment extends BaseFragment {
	
	private Activity mActivity;
	
	//------------------------- UI Variables
	private EditText edt_username, edt_password;
	private CheckBox chk_remember;
	private Button btn_signin,btn_login_with_trueid;
	private ImageView btn_showpass;

	//------------------------- Data Variables
	
	private String str_username, str_password;
	private TrueHrRestClient client;
	private boolean bLoginXMPP = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used as the context for preferences, toasts and the login callbacks. It is set here,
		// before onCreateView, which already reads preferences with it.
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_login, container, false);
		
		//------------------------------------------------ init view object
		edt_username = (EditText)v.findViewById(R.id.login_edt_username);
		edt_password = (EditText)v.findViewById(R.id.login_edt_password);
		chk_remember = (CheckBox)v.findViewById(R.id.login_chk_remember);
		btn_signin = (Button)v.findViewById(R.id.login_btn_signin);
		
		btn_signin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only while the fragment is attached to an activity.
				if(mActivity!=null) KarkToolsUtils.hideKeyboard(mActivity);
				onClickSignIn(v);
			}
		});
		
		btn_login_with_trueid = (Button)v.findViewById(R.id.login_btn_trueid);
		btn_login_with_trueid.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Not implemented
			}
		});

		
		//------------------------------------------------ check remember
		String username = TrueHrPreference.getUsernameTmp(mActivity);
		// Pre-fills the username saved after the last successful login, if there is one.
		if(username != null) edt_username.setText(username);
		boolean remember = TrueHrPreference.getRememberMe(mActivity);
		chk_remember.setChecked(remember);
		chk_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
											boolean isChecked) {
				// The remember-me choice is saved on every toggle, not only after a successful
				// login.
				TrueHrPreference.setRememberMe(mActivity, isChecked);
			}
		});

		btn_showpass = (ImageView)v.findViewById(R.id.btn_showpass);
		// The tag holds the drawable id currently shown and is the only record of whether the
		// password is visible. It starts as hidden.
		btn_showpass.setTag(R.drawable.im_hidepassword);
		btn_showpass.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int resId = Integer.parseInt(btn_showpass.getTag().toString());
				// The selection is read before the transformation changes and restored afterwards,
				// so the caret and selection stay where they were.
				int start = edt_password.getSelectionStart();
				int end = edt_password.getSelectionEnd();
				
				if(resId == R.drawable.im_hidepassword){
					btn_showpass.setImageResource(R.drawable.im_showpassword);
					btn_showpass.setTag(R.drawable.im_showpassword);
					// A null transformation shows plain text; the else branch puts the masking
					// back.
					edt_password.setTransformationMethod(null);
					edt_password.setSelection(start, end);
				}else{
					btn_showpass.setImageResource(R.drawable.im_hidepassword);
					btn_showpass.setTag(R.drawable.im_hidepassword);
					edt_password.setTransformationMethod(new PasswordTransformationMethod());
					edt_password.setSelection(start, end);
				}
			}
		});
		
		return v;
	}

	@Override
	public void onStart() {
		// Runs on every start, including a return to this screen, so all stored app data is
		// cleared before each login attempt.
		super.onStart();
		
		// clear data
		TrueHrUtils.clearAllData(mActivity);
	}
	
	/**
	 * Reads both fields into str_username and str_password, which onClickSignIn then sends. The
	 * username is checked first, so with both empty only the username gets focus and the toast.
	 * Any non-empty text passes, including spaces.
	 */
	public boolean checkInputValue(){
		boolean flag = false;
		str_username = edt_username.getText().toString();
		str_password = edt_password.getText().toString();
	
		String message = getString(R.string.error_input);
		if (str_username.length() == 0) {
			edt_username.requestFocus();
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		}else if(str_password.length() == 0){
			edt_password.requestFocus();
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		}
		else flag = true;
		
		return flag;
	}

	public void onClickSignIn(View v) {
		if (checkInputValue())
		{
			// The dialog is hidden in both login callbacks and again in onDestroy.
			showProgressDialog(getString(R.string.dialog_please_wait));
			
			TrueHrUtils.doLogin(
					mActivity, 
					str_username, 
					str_password, 
					TrueHrPreference.getPrefsDeviceId(mActivity),
					new TrueHrUtils.OnLoginListener(){
						@Override
						public void onLoginSuccess() {
							hideProgressDialog();
							
							// The values are read again from the fields, not from the strings
							// sent, so edits made while the request was running are the ones
							// saved.
							TrueHrPreference.setUsernameTmp(mActivity, edt_username.getText().toString());
							TrueHrPreference.setPasswordTmp(mActivity, edt_password.getText().toString());
							
					    	GroupData.newInstance();

							startHomeActivity();
						}
						@Override
						public void onLoginFail(String code, String desc) {
							hideProgressDialog();
							
							ToolAlertDialog.alert(mActivity, desc);
						}
					});
		}
	}
	
	private void startHomeActivity() {
		// MenuDataManager is set up before HomeActivity starts. Finishing the host removes the
		// login screen from the back stack.
		MenuDataManager.newInstance(mActivity);
		
		Intent intent = new Intent(mActivity, HomeActivity.class);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	@Override
	public void onDestroy() {
		// Hiding the dialog here keeps it from outliving the fragment if the fragment is destroyed
		// during a login request.
		hideProgressDialog();
		super.onDestroy();
	}
}
