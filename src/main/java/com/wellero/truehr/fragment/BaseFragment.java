/*
 * Keeps a page title for subclasses and at most one wait dialog at a time, titled TrueHR.
 */
package com.wellero.truehr.fragment;

import android.support.v4.app.Fragment;

import com.wellero.android.dialog.ToolProgressDialog;

/**
 * A support fragment with a page title and one "please wait" dialog.
 */
public class BaseFragment extends Fragment {

	private String mTitle;
	private ToolProgressDialog mProgressDialog;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	protected void showProgressDialog(String message) {
		// Any dialog still open is dismissed first, so repeated calls don't stack dialogs.
		hideProgressDialog();
		mProgressDialog = ToolProgressDialog.show(getActivity(), "TrueHR", message);
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
