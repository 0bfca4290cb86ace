package com.wellero.truehr.fragment;

import com.wellero.truehr.R;

/**
 * I'm in an emergency: not go to work or be late.
 */
public class FragmentImInEmergency extends BaseUrgentFragment {

	/**
	 * Two buttons, not go to work and be late, each reported to the activity by id.
	 */
	public FragmentImInEmergency() {
		super(R.layout.fragment_im_in_emergency, R.id.im_in_emergency_not_go_to_work, R.id.im_in_emergency_be_late);
	}
}
