package com.wellero.truehr.fragment;

import com.wellero.truehr.R;

/**
 * Stay at home: a message and OK.
 */
public class FragmentStayAtHome extends BaseUrgentFragment {

	/**
	 * OK is the only button, and its click is reported to the activity.
	 */
	public FragmentStayAtHome() {
		super(R.layout.fragment_stay_at_home, R.id.stay_at_home_btn_ok);
	}
}
