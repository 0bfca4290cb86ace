package com.wellero.truehr.fragment;

import com.wellero.truehr.R;

/**
 * The first page: a mood, I'm sick, I'm in an emergency, or nope.
 */
public class FragmentUrgentUpdate extends BaseUrgentFragment {

	public FragmentUrgentUpdate() {
		// urgent_new_btn_very must also be in this layout despite its prefix, or onCreateView
		// fails.
		super(R.layout.fragment_urgent_update, R.id.urgent_update_btn_happy, R.id.urgent_update_btn_ok, R.id.urgent_update_btn_sad, R.id.urgent_new_btn_very, R.id.urgent_update_btn_im_sick, R.id.urgent_update_btn_in_emergency, R.id.urgent_update_btn_nope);
	}
}
