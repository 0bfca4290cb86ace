/*
 * Hosts every screen in one container, starts with the stream list, and acts as the ItemListener
 * for the fragments it creates. onClickItem picks the next screen from the clicked view's id,
 * reads its keys from the data map, and replaces the container with a chat or sub-group fragment.
 * Each replacement goes on the back stack, so Back returns to the previous list. The options menu
 * opens a dialog where a user id can be typed to start a direct chat.
 */
package com.wellero.android.hrchat.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellero.android.hrchat.R;

import java.util.HashMap;
import java.util.Vector;

public class MainFragmentActivity extends FragmentActivity implements ItemListener {
	private FragmentManager mFragmentManager;
	
	private boolean bFirst = true;
	private ContactFragment contactF = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
		
		mFragmentManager = getSupportFragmentManager();
		
		StreamFragment streamF = new StreamFragment();
		streamF.setItemListener(this);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The first fragment stays off the back stack, so Back from the stream leaves the activity.
		ft.add(R.id.main_fragment_layout, streamF);
		
		ft.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are not passed to super, so fragments never see cancelled
		// or failed results.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClickItem(int id, HashMap<String, String> hData) {
		// The pop is queued before the replace below, so Back from the new chat skips the screen
		// that sent the click.
		if (id == R.id.contact_element_id) {
			mFragmentManager.popBackStack();
			
			// Contact clicks carry the user under the key user, while group-list member rows use
			// user_id.
			String user = hData.get("user");
			
			ChatFragment chatF = new ChatFragment();
			chatF.setParams("chat",user, null, "Friend");
			
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment_layout, chatF);
			ft.addToBackStack(null);
			ft.commit();
			
		} else if (id == R.id.stream_element_id) {
			
			String fromId = hData.get("from_id");
			String to_id = hData.get("to_id");
			
			// The stream item's type becomes the chat mode, and to_id becomes its target.
			String stream_type = hData.get("type");
			
			ChatFragment chatF = new ChatFragment();
			chatF.setParams(stream_type,to_id, null, "Group");
			
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment_layout, chatF);
			ft.addToBackStack(null);
			ft.commit();
			
		} else if (id == R.id.group_element_txt_group_name) {
			// Opens another GroupSubFragment one level down, wired back to this activity, so the
			// hierarchy can be browsed to any depth with each level on the back stack.
			String sub_id = hData.get("hgroup_id");
			
			GroupSubFragment groupF = new GroupSubFragment();
			groupF.setItemListener(this);
			groupF.setSubGroup(sub_id);
			
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment_layout, groupF);
			ft.addToBackStack(null);
			ft.commit();
			
		} else if(id == R.id.group_element_imv_chat) {
			// The chat icon on a group row opens that group's chat instead.
			String sub_id = hData.get("hgroup_id");
			
			ChatFragment chatF = new ChatFragment();
			chatF.setParams("chatgroup", sub_id, null, "Group");
			
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment_layout, chatF);
			ft.addToBackStack(null);
			ft.commit();
			
		} else if(id == R.id.group_element_layout_contact) {
			// Member rows open a direct chat with that user.
			String user_id = hData.get("user_id");
			
			ChatFragment chatF = new ChatFragment();
			chatF.setParams("chat", user_id, null, "Friend");
			
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment_layout, chatF);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only item id 0 is added here, while onOptionsItemSelected handles ids 0, 1 and 2.
		menu.add(Menu.NONE, 0, Menu.NONE, "Contacts").setIcon(R.drawable.default_user);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 View v = LayoutInflater.from(this).inflate(R.layout.input_friend, null, false);
			 builder.setView(v);
			 final AlertDialog dialog = builder.create();
			 // Touching outside the dialog closes it without opening a chat.
			 dialog.setCanceledOnTouchOutside(true);
			 dialog.show();
			 
			final EditText edt_user_id = (EditText) v.findViewById(R.id.friend_edt_user_id);
			Button bnt_ok = (Button)v.findViewById(R.id.friend_bnt_ok);
			bnt_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Input that is only whitespace trims to empty, so nothing happens and the
					// dialog stays open.
					String user_id = edt_user_id.getText().toString().trim();
					
					if (!user_id.equals("")) {
						Vector<String> vContactId = new Vector<String>();
						
						vContactId.addElement(user_id);
						
						ChatFragment chatF = new ChatFragment();
						chatF.setParams("chat", vContactId.elementAt(0), null, "Friend");
						
						FragmentTransaction ft = mFragmentManager.beginTransaction();
						ft.replace(R.id.main_fragment_layout, chatF);
						ft.addToBackStack(null);
						ft.commit();
						
						if(dialog != null) {
							dialog.dismiss();
						}
					}
				}
			});
	
		} else if (item.getItemId() == 1) {
			// Opens the combined group and contact list, routing its clicks back to onClickItem.
			GroupAndContactFragment group_contactF = new GroupAndContactFragment();
			group_contactF.setItemListener(this);
			
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment_layout, group_contactF);
			ft.addToBackStack(null);
			ft.commit();
			
		} else if (item.getItemId() == 2) {
			// Builds a one-entry contact list; with exactly one entry, the chat opens directly.
			Vector<HashMap<String, String>> vContact = new Vector<HashMap<String,String>>();
			
			HashMap<String, String> hContact = new HashMap<String, String>();
			hContact.put("empId", "00012345");
			hContact.put("fullName", "Alex");
			
			vContact.addElement(hContact);
			
			if(vContact.size() == 1) {
				
				ChatFragment chatF = new ChatFragment();
				chatF.setParams("chat", "00012345", null, "Friend");
				
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.replace(R.id.main_fragment_layout, chatF);
				ft.addToBackStack(null);
				ft.commit();
				
			} else if(vContact.size() > 1){
				
			}
		}

		// Defers to super whichever branch ran.
		return super.onOptionsItemSelected(item);
	}
	
}
