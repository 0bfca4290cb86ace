/*
 * Shows the be-late page with the background and title given before its view is made. Its one
 * button, OK, sends the team request and then reports the click.
 */
package com.wellero.truehr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.wellero.truehr.R;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;

/**
 * Be late (from I'm sick or I'm in an emergency): OK sends the team request with the status id
 * that the activity set, then reports the button.
 */
public class FragmentBeLate extends BaseUrgentFragment {

	/**
	 * Read only in onCreateView, so it must be set before the view is created; left at 0, it
	 * clears the background.
	 */
	private int mBackground;
	private String mStatusId;

	public FragmentBeLate() {
		super(R.layout.fragment_be_late, R.id.be_late_btn_ok);
	}

	public void setBackgroundResource(int resId) {
		mBackground = resId;
	}

	public void setStatusId(String statusId) {
		mStatusId = statusId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundResource(mBackground);
		((TextView) v.findViewById(R.id.be_late_txt_title)).setText(getTitle());
		return v;
	}

	@Override
	public void onClick(View v) {
		MyProfile profile = MyProfile.getInstance(getActivity());
		// The answer and any failure go to an empty handler and are not acted on; the report to
		// the activity follows at once, without waiting for them.
		new TrueHrRestClient().get(getActivity().getApplicationContext(), TrueHrRestClient.API_TEAM_REQUEST,
				TrueHrRestClient.initImStillGoToWorkParams(TrueHrPreference.getToken(getActivity()), profile.myempId,
						profile.fullname_en, mStatusId, profile.reportTo_empId, profile.emplid), new JsonHttpResponseHandler());
		super.onClick(v);
	}
}
