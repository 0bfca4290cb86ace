/*
 * Subclasses give the layout and the ids of its buttons to the constructor. onCreateView inflates
 * the layout and sets this fragment as each button's click listener, and onClick passes the
 * clicked view's id to the activity's OnFragmentManager.
 */
package com.wellero.truehr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellero.truehr.UrgentUpdateActivity;

/**
 * A page of the daily status dialog: shows its layout and reports each of its buttons to the
 * activity by id.
 */
abstract class BaseUrgentFragment extends BaseFragment implements View.OnClickListener {

	private final int mLayout;
	private final int[] mButtons;
	private UrgentUpdateActivity.OnFragmentManager mOnFragmentManager;

	BaseUrgentFragment(int layout, int... buttons) {
		mLayout = layout;
		mButtons = buttons;
	}

	public void setOnFragmentManager(UrgentUpdateActivity.OnFragmentManager onFragmentManager) {
		mOnFragmentManager = onFragmentManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(mLayout, container, false);
		for (int id : mButtons) {
			// Each id must be in the layout, or findViewById returns null and this line throws.
			v.findViewById(id).setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Before a manager is set, clicks do nothing.
		if (mOnFragmentManager != null) {
			mOnFragmentManager.onClick(v.getId());
		}
	}
}
