/*
 * Hosts a two-page ViewPager with a GroupFragment on page 0 and a ContactFragment on page 1, plus
 * two buttons that switch pages and swap their selected and disabled backgrounds. The chosen page
 * is kept in a static index so a rebuilt view reopens on the last page, and each page change is
 * passed to the item listener, which is also handed to each child page.
 */
package com.wellero.android.hrchat.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellero.android.hrchat.R;

public class GroupAndContactFragment extends Fragment {
	
	private Activity mActivity;
	
	private Button bnt_group;
	private Button bnt_contact;
	
	private MainAdapter mainAdapter;
	
	private GroupFragment groupF;
	private ContactFragment contactF;
	
	/**
	 * Static, so the last selected page outlives this fragment instance; it starts at 1, which
	 * opens on the contact page.
	 */
	private static int index_main = 1;
	private ItemListener listener = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View group_contact_layout = inflater.inflate(R.layout.group_and_contact_layout, container, false);
		
		bnt_group = (Button) group_contact_layout.findViewById(R.id.group_and_contact_bnt_group);
		bnt_contact = (Button) group_contact_layout.findViewById(R.id.group_and_contact_bnt_contact);
		// Adapter Group_Contact_Fragment
		mainAdapter = new MainAdapter(getChildFragmentManager());
		// View pager for View Group_Fragment And Contact_Fragment
		final ViewPager pagerMain = (ViewPager) group_contact_layout.findViewById(R.id.group_and_contact_pager_main);
		pagerMain.setAdapter(mainAdapter);
		// Id Select Button
		if(index_main == 0){
			bnt_group.setBackgroundResource(R.drawable.bt_group_select);
			bnt_contact.setBackgroundResource(R.drawable.bt_person_dis);
		}
		else if(index_main == 1){
			bnt_group.setBackgroundResource(R.drawable.bt_group_dis);
			bnt_contact.setBackgroundResource(R.drawable.bt_person_select);
		}
		
		// Select View pager
		pagerMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
			// Update buttons and notify listener of the selected page
			public void onPageSelected(int index) {
				
				index_main = index;
				
				if(index == 0){
					bnt_group.setBackgroundResource(R.drawable.bt_group_select);
					bnt_contact.setBackgroundResource(R.drawable.bt_person_dis);
				}
				else if(index == 1){
					bnt_group.setBackgroundResource(R.drawable.bt_group_dis);
					bnt_contact.setBackgroundResource(R.drawable.bt_person_select);					
				}
				if(listener != null){
					listener.onClickItem(index, null);
				}
			}
		});
		
		
		bnt_group.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only moves the pager; the background swap and the listener call follow from
				// onPageSelected when the page actually changes.
				pagerMain.setCurrentItem(0);
			}
		});
		
		bnt_contact.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pagerMain.setCurrentItem(1);
			}
		});
		// Load View pager by index
		pagerMain.setCurrentItem(index_main);
		
		return group_contact_layout;
	}
	
	/**
	 * Must be set before the pager creates its pages, since getItem copies the current listener
	 * into each child and later changes do not reach them.
	 */
	public void setItemListener(ItemListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		mainAdapter.notifyDataSetChanged();
	}
	/***************************************************************************************/
	// Class Adapter Group_Contact_Fragment
	/***************************************************************************************/
	class MainAdapter extends FragmentPagerAdapter{

		public MainAdapter(FragmentManager fm) {
			super(fm);
		}

		// Get View by index
		@Override
		public Fragment getItem(int index) {
			// Called only when the pager has no fragment for that index yet, so groupF and
			// contactF stay null until their page is built.
			Fragment fragment = null;
			if(index == 0){
				groupF = new GroupFragment();
				groupF.setItemListener(listener);
				fragment = groupF;
			}
			else if(index == 1){
				contactF = new ContactFragment();
				contactF.setItemListener(listener);
				fragment = contactF;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	public ContactFragment getContactFragment(){
		return contactF;
	}
	
	public GroupFragment getGroupFragment(){
		return groupF;
	}
}
