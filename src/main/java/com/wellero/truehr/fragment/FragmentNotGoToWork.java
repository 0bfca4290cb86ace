package com.wellero.truehr.fragment;

import com.wellero.truehr.R;

/**
 * Not go to work: a message and OK.
 */
public class FragmentNotGoToWork extends BaseUrgentFragment {

	/**
	 * OK is the only button, and its click is reported to the activity.
	 */
	public FragmentNotGoToWork() {
		super(R.layout.fragment_not_go_to_work, R.id.not_go_to_work_btn_ok);
	}
}
