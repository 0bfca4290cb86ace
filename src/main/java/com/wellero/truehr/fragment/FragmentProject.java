/*
 * Lists the names of the projects in the ProjectData singleton in a plain one-line list, reading
 * them each time the view is made.
 */
package com.wellero.truehr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellero.truehr.R;
import com.wellero.truehr.data.Project;
import com.wellero.truehr.data.ProjectData;

import java.util.ArrayList;

/**
 * The projects page of the contacts tabs: the names in ProjectData.
 */
public class FragmentProject extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be a ListView, since it is cast and returned as the page.
		ListView list = (ListView) inflater.inflate(R.layout.fragment_project, container, false);
		ArrayList<String> names = new ArrayList<String>();
		for (Project project : ProjectData.getInstance().data) {
			names.add(project.name);
		}
		// Later changes to ProjectData show only when the view is created again.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		return list;
	}
}
