/*
 * Lets the user pick chat groups to add one contact to, then sends the invitations and waits for
 * every reply. The contact's employee id arrives as an intent extra. GroupAdapter lists the groups
 * held by GroupData, disables rows where the contact is already a member, and keeps the ids of
 * checked groups in vGroupId. doDone sends one invite per selected id through ChatApp.agent. The
 * groupInvite and groupFail callbacks remove each answered id and dismiss the progress dialog once
 * none are left; that dismissal renews GroupData and closes the screen.
 */
package com.wellero.truehr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.GroupListener;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.Group;
import com.wellero.truehr.data.GroupData;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.HashMap;
import java.util.Vector;

public class CheckGroupActivity extends Activity implements GroupListener {
	
	public static final String CONTACT_ID = "contact_id";
	
	private RelativeLayout content_layout;
	private ListView listViewGroup;
	private GroupAdapter adapter;
	private Context mContext;
	private Intent parentIntent;
	private ToolProgressDialog mProgressDialog;
	
	//Data-----------------------------------------------
	private String mContactId = "";
	/**
	 * Ids of the groups currently checked. The row checkboxes fill it and the invite callbacks
	 * drain it, so after doDone its size is the number of replies still pending.
	 */
	private Vector<String> vGroupId;
	/**
	 * Outcome counters, reset to zero at the start of each doDone that has a selection.
	 */
	private int iSuccess, iFail;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		vGroupId = new Vector<String>();
		setContentView(R.layout.activity_check_group);

		initBundle();
		
		adapter = new GroupAdapter();
		
		content_layout = (RelativeLayout)findViewById(R.id.content_layout);
		listViewGroup = (ListView)findViewById(R.id.listViewGroup);
		
		GroupData.newInstance();
		listViewGroup.setAdapter(adapter);

		listViewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				CheckBox btn_add = (CheckBox)view.findViewById(R.id.list_item_btn_add);
				// Tapping anywhere on a row toggles its checkbox. Disabled rows, whose group
				// already contains the contact, ignore the tap.
				if(btn_add.isEnabled()) btn_add.setChecked(!btn_add.isChecked());
			}
		});
		
		// Registers this activity for the group callbacks below, so invite results reach
		// groupInvite and groupFail.
		ChatApp.agent.setGroupListener(this);
	}
	

	public void doDone(View v){
		// With nothing selected there is nothing to send, so the screen just closes.
		if(vGroupId.size() == 0){
			finish();
		}else{
			iFail = 0;
			iSuccess = 0;
			HashMap<String, String> contact = ContactData.getInstance(getApplicationContext()).getContactByEmpId(mContactId);
			// If no contact matches mContactId, no dialog is shown, no invites are sent and the
			// screen stays open.
			if(contact != null){
				mProgressDialog = ToolProgressDialog.show(this, "", getString(R.string.dialog_please_wait));
				// The callbacks dismiss the dialog once every invite has an answer; this listener
				// then renews GroupData and closes the screen.
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						GroupData.newInstance();
						finish();
					}
				});
				Vector<HashMap<String, String>> vData = new Vector<HashMap<String,String>>();
				vData.add(contact);
				// Sends one invite per selected group, each with the same single-contact list.
				// Replies arrive later through the listener callbacks.
				for(int i=0; i<vGroupId.size(); i++){
					ChatApp.agent.inviteMembersToGroup(vGroupId.get(i), vData);
				}
			}
		}
	}

	private void initBundle(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// Stays at the empty default when there are no extras. If extras exist without the
				// key, getString returns null, and isMember then matches nobody because
				// equalsIgnoreCase(null) is false.
				mContactId = bundle.getString(CONTACT_ID);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An expired token clears all stored data and restarts the app at the splash screen with
		// the sign-out flag set.
		if(resultCode == HomeActivity.TOKEN_EXPIRE){
			// intent to splash activity
			Bundle bundle = new Bundle();
			bundle.putBoolean(SplashActivity_logo_truehr.INTENT_SIGN_OUT, true);
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtras(bundle);
			TrueHrUtils.clearAllData(getApplicationContext());
			startActivity(intent);
			finish();
		}
	}
	
	class ViewHolder{
		public TextView list_item_name;
		public CheckBox list_item_btn_check;
	}

	class GroupAdapter extends BaseAdapter {

		LayoutInflater inflate;

		public GroupAdapter() {

			inflate = LayoutInflater.from(mContext);
			
		}

		@Override
		public int getCount() {
			return GroupData.getInstance().group.size();
		}

		@Override
		public Group getItem(int position) {
			return GroupData.getInstance().group.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Group group  = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.list_item_check_group, null);
				holder = new ViewHolder();
				holder.list_item_name = (TextView)convertView.findViewById(R.id.list_item_name);
				holder.list_item_btn_check= (CheckBox)convertView.findViewById(R.id.list_item_btn_add);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			
			holder.list_item_name.setText(group.data.get("g_name"));
			holder.list_item_btn_check.setButtonDrawable(R.drawable.check_add);
			holder.list_item_btn_check.setEnabled(true);
			// The listener is replaced before the setChecked call below because row views are
			// recycled; an old listener would add or remove the id of the group the view showed
			// before. With the new listener, setChecked(contains) only re-adds an id already
			// present or removes one already absent, so vGroupId does not change.
			holder.list_item_btn_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						// The contains check keeps each group id in the vector at most once.
						if(!vGroupId.contains(group.data.get("id")))
							vGroupId.add(group.data.get("id"));
					}else
						vGroupId.remove(group.data.get("id"));
				}
				
			});
			
			// Members get a disabled checkbox with the added icon, and their checked state is left
			// untouched.
			if(isMember(group.contact, mContactId)){
					holder.list_item_btn_check.setEnabled(false);
					holder.list_item_btn_check.setButtonDrawable(R.drawable.ic_added2);
			}	else
				holder.list_item_btn_check.setChecked(vGroupId.contains(group.data.get("id")));
			
			return convertView;
		}
		

		/**
		 * Linear, case-insensitive scan of the group's contacts by employee id. An empty vector
		 * gives false.
		 */
		private boolean isMember(Vector<Contact> contacts, String empId){
			boolean bFlag = false;
			for(int i=0; i<contacts.size(); i++){
				if(contacts.get(i).empId.equalsIgnoreCase(empId)){
					bFlag = true;
					break;
				}
			}
			return bFlag;
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.slide_in_right_t, 
									R.anim.scale_to_center);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void groupCreate(String group_id) {
		
		
	}


	@Override
	public void groupLeave(String group_id) {
		
	}


	@Override
	public void groupInvite(String group_id) {
		// Each successful reply removes its group id. When the last pending id goes, the dialog is
		// dismissed, which runs the close path set up in doDone.
		iSuccess ++;
		vGroupId.remove(group_id);
		if(vGroupId.size() == 0){
			if (mProgressDialog != null) mProgressDialog.dismiss();
		}
	}


	@Override
	public void groupSync(boolean sync_success) {
		
		
	}


	@Override
	public void groupFail(String reason, String group_id) {
		// A failure counts toward completion just like a success: the id leaves the pending set,
		// so the screen still closes after the final reply.
		iFail++;
		vGroupId.remove(group_id);
		if(vGroupId.size() == 0){
			if (mProgressDialog != null) mProgressDialog.dismiss();
		}
	}
}
