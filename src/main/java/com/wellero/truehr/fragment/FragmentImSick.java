package com.wellero.truehr.fragment;

import com.wellero.truehr.R;

/**
 * I'm sick: stay at home, go to hospital, be late or still go to work.
 */
public class FragmentImSick extends BaseUrgentFragment {

	/**
	 * Four choices, and each button's id is reported to the activity's OnFragmentManager.
	 */
	public FragmentImSick() {
		super(R.layout.fragment_im_sick, R.id.im_sick_btn_stay_at_home, R.id.im_sick_btn_go_to_hospital, R.id.im_sick_btn_be_late, R.id.im_sick_btn_still_go_to_work);
	}
}
