package com.wellero.truehr.fragment;

import com.wellero.truehr.R;

/**
 * Go to hospital: a message and OK.
 */
public class FragmentGoToHospital extends BaseUrgentFragment {

	/**
	 * OK is the only button, and its click is reported to the activity.
	 */
	public FragmentGoToHospital() {
		super(R.layout.fragment_go_to_hospital, R.id.go_to_hospital_btn_ok);
	}
}
