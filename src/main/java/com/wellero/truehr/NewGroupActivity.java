/*
 * Builds a screen for creating a chat group or, when opened with the edit extra, for renaming an
 * existing group, inviting more members and leaving it. Members are picked in two sections:
 * bookmarked contacts through ChooseContactActivity and other contacts through GetContactActivity.
 * Each section keeps existing members (the m lists) apart from newly picked ones (the tmp lists),
 * and each picker result replaces the matching tmp list and redraws that section. The OK and leave
 * buttons send requests through ChatApp.agent under a progress dialog, and the agent answers
 * through the GroupListener methods below, which dismiss the dialog and call
 * GroupData.newInstance().
 */
package com.wellero.truehr;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalrimex.tools.log.KarkLog;
import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.GroupListener;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.Group;
import com.wellero.truehr.data.GroupData;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class NewGroupActivity extends BaseFragmentActivity implements GroupListener
{
	/**
	 * Request code for the bookmark picker; onActivityResult tells it apart from
	 * GetContactActivity.REQ_CONTACT_ID.
	 */
	public static final int REQ_BOOKMARK_CONTACT = 1;
	public static final int REQ_NEW_GROUP = 288;
	/**
	 * Boolean extra; when true, onCreate retitles the screen, shows the leave button and makes OK
	 * rename and invite instead of create.
	 */
	public static final String INTENT_NEW_GROUP_EDIT = "new_group_edit";
	/**
	 * String extra with the id of the group to edit, compared against each group's "id" entry in
	 * GroupData.
	 */
	public static final String INTENT_NEW_GROUP_ID = "new_group_id";
	
	private TextView actionbar_txt_title;
	private EditText edt_name;
	private Button btn_ok, btn_leave_group;
	private LinearLayout bookmark_child_layout, search_child_layout;
	private TextView bookmark_txt_title, search_txt_title;
	
	/**
	 * Contacts newly picked from the search picker; each picker result replaces the whole list,
	 * and its entries go into create or invite requests.
	 */
	public Vector<HashMap<String, String>> tmpSearchContact;
	/**
	 * Contacts newly picked from the bookmark picker, handled the same way as tmpSearchContact.
	 */
	public Vector<HashMap<String, String>> tmpBookmarkContact;
	
	/**
	 * Existing members of the edited group that ContactData reports as bookmarked, filled by
	 * initEditGroup; they are shown and passed to the picker but not put in create or invite
	 * requests.
	 */
	public Vector<HashMap<String, String>> mBookmarkContact;
	/**
	 * Existing members that are not bookmarked, also filled by initEditGroup.
	 */
	public Vector<HashMap<String, String>> mSearchContact;
	public Vector<HashMap<String, String>> tmpContactsGroup;
	
	private boolean isEdit;
	private String groupName, groupId;
	
	/**
	 * Set when a request is sent and dismissed by whichever listener callback answers; stays null
	 * if no request was made.
	 */
	private ToolProgressDialog mProgressDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		// sliding menu does not react to swipes on this screen
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		hideButtonAdd();
		hideButtonMenu();
		
		tmpSearchContact = new Vector<HashMap<String,String>>();
		tmpBookmarkContact = new Vector<HashMap<String,String>>();
		
		mBookmarkContact = new Vector<HashMap<String,String>>();
		mSearchContact = new Vector<HashMap<String,String>>();
		tmpContactsGroup = new Vector<HashMap<String,String>>();
		
		actionbar_txt_title = (TextView)findViewById(R.id.actionbar_title);
		
		edt_name = (EditText)findViewById(R.id.new_group_edt_name);
		btn_ok = (Button)findViewById(R.id.new_group_btn_ok);
		btn_leave_group = (Button)findViewById(R.id.new_group_btn_leave_group);
		bookmark_child_layout = (LinearLayout)findViewById(R.id.new_group_bookmark_child_layout);
		bookmark_txt_title = (TextView)findViewById(R.id.new_group_bookmark_txt_title);
		bookmark_txt_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// tmp carries the empIds of the current new picks and booked the empIds of
				// existing members, so the picker receives both sets separately.
				ArrayList<String> tmp = new ArrayList<String>();
				ArrayList<String> booked = new ArrayList<String>();
				if (tmpBookmarkContact != null)
				{
					for (HashMap<String, String> map : tmpBookmarkContact)
					{
						tmp.add(map.get("empId"));
					}
				}
				if (mBookmarkContact != null)
				{
					for (HashMap<String, String> map : mBookmarkContact)
					{
						booked.add(map.get("empId"));
					}
				}
				
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("intent_contact_id", booked);
				bundle.putStringArrayList("intent_marked", tmp);
				Intent bookmarkIntent = new Intent(NewGroupActivity.this, ChooseContactActivity.class);
				bookmarkIntent.putExtras(bundle);
				startActivityForResult(bookmarkIntent, REQ_BOOKMARK_CONTACT);
				overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
			}
		});
		
		search_child_layout = (LinearLayout)findViewById(R.id.new_group_search_child_layout);
		search_txt_title = (TextView)findViewById(R.id.new_group_search_txt_title);
		search_txt_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The maps are flagged in place before being sent, so the "added" and "chat"
				// entries stay on the objects held in the vectors: existing members get added=YES,
				// new picks added=NEW.
				ArrayList<HashMap<String, String>> searchMarked = new ArrayList<HashMap<String,String>>();
				ArrayList<HashMap<String, String>> searchBooked = new ArrayList<HashMap<String,String>>();
				if (mSearchContact != null)
				{
					Iterator<HashMap<String, String>> ite = mSearchContact.iterator();
					while(ite.hasNext())
					{
						HashMap<String, String> contact = ite.next();
						contact.put("added", "YES");
						contact.put("chat", "YES");
						searchBooked.add(contact);
					}
				}
				if (tmpSearchContact != null)
				{
					Iterator<HashMap<String, String>> ite = tmpSearchContact.iterator();
					while(ite.hasNext())
					{
						HashMap<String, String> contact = ite.next();
						contact.put("added", "NEW");
						contact.put("chat", "YES");
						searchMarked.add(contact);
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("marked_contact", searchMarked);
				bundle.putSerializable("booked_contact", searchBooked);
				Intent addContactContent = new Intent(getApplicationContext(), GetContactActivity.class);
				addContactContent.putExtras(bundle);
				startActivityForResult(addContactContent, GetContactActivity.REQ_CONTACT_ID);
				overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
			}
		});
		
		isEdit = false;
		
		// isEdit stays false when the extra is absent, which gives the create flow.
		Intent data = this.getIntent();
		if (data != null)
		{
			isEdit = data.getBooleanExtra(INTENT_NEW_GROUP_EDIT, false);
			groupId = data.getStringExtra(INTENT_NEW_GROUP_ID);
			// The name and member sections are filled whenever a group with this id is found,
			// whether or not the edit flag is set; a null groupId matches no group because
			// equals(null) returns false.
			for (Group group : GroupData.getInstance().group)
			{
				if (group.data.get("id").equals(groupId))
				{
					edt_name.setText(group.data.get("g_name"));
					btn_ok.setText(R.string.txt_done);
					initEditGroup();
					break;
				}
			}
			KarkLog.d("Group id:" + String.valueOf(groupId));
		}
		
		if (isEdit)
		{
			actionbar_txt_title.setText("EDIT GROUP");
			
			btn_leave_group.setVisibility(View.VISIBLE);
			
			btn_leave_group.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ToolAlertDialog.show(NewGroupActivity.this, getString(R.string.dialog_leave_group), new String[]{"Cancel", "Yes"}, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The leave request goes out only on BUTTON_NEGATIVE, with a progress
							// dialog that groupLeave or groupFail dismisses; BUTTON_POSITIVE only
							// closes the dialog.
							switch(which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									mProgressDialog = ToolProgressDialog.show(NewGroupActivity.this, getString(R.string.app_name), getString(R.string.dialog_please_wait));
									ChatApp.agent.leaveGroup(groupId);
									break;
							}
						}
					});
				}
			});
		}
		else
		{
			btn_leave_group.setVisibility(View.GONE);
		}
		
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Create flow: the name must be non-blank after trimming and at least one contact
				// must be picked, otherwise onCreateAlert is called and no request is sent.
				if (isEdit == false)
				{
					String group_name = edt_name.getText().toString();
					group_name = group_name.trim();
					if (group_name.length() == 0)
					{
						onCreateAlert("");
					}
					else
					{
						// Bookmark picks come first, then search picks; for example, 2 bookmark
						// picks and 1 search pick give a 3-entry list for createGroup, whose
						// outcome arrives in groupCreate or groupFail.
						Vector<HashMap<String, String>> tmpCreateGroupContact = new Vector<HashMap<String, String>>();
						tmpCreateGroupContact.addAll(tmpBookmarkContact);
						tmpCreateGroupContact.addAll(tmpSearchContact);
						if (tmpCreateGroupContact.size() == 0)
						{
							onCreateAlert("");
						}
						else
						{
							mProgressDialog = ToolProgressDialog.show(NewGroupActivity.this, "", getString(R.string.dialog_please_wait));
							ChatApp.agent.createGroup(tmpCreateGroupContact, group_name);
						}
					}
				}
				else
				{
					// Edit flow: only the new picks are invited, because existing members live in
					// the m lists.
					Vector<HashMap<String, String>> invite = new Vector<HashMap<String,String>>();
					if (tmpBookmarkContact != null)
					{
						invite.addAll(tmpBookmarkContact);
					}
					if (tmpSearchContact != null)
					{
						invite.addAll(tmpSearchContact);
					}
					String group_name = edt_name.getText().toString();
					group_name = group_name.trim();
					// The rename goes to ChatDB at once, before any invite is sent; a blank name
					// keeps the old one.
					if (group_name.length() != 0)
					{
						ChatDB.getInstance().changeGroupName(groupId, group_name);	
					}
					
					// With no one to invite there is no agent reply to wait for, so the screen
					// closes here; otherwise groupInvite or groupFail closes the wait.
					if (invite.size() == 0)
					{
						GroupData.newInstance();
						finish();
					}
					else
					{
						mProgressDialog = ToolProgressDialog.show(NewGroupActivity.this, "", getString(R.string.dialog_please_wait));
						ChatApp.agent.inviteMembersToGroup(groupId, invite);
					}
				}
			}
		});
		
		// Registered at the end of onCreate, before any button can be tapped, so every agent reply
		// to this screen's requests reaches the callbacks below.
		ChatApp.agent.setGroupListener(this);
	}
	
	
	/**
	 * Clears both sections, then loads the group's members from ChatDB and puts each one in the
	 * bookmark or search section according to isInBookmark. For example, members A (bookmarked)
	 * and B (not) put A into mBookmarkContact and the bookmark layout, and B into mSearchContact
	 * and the search layout.
	 */
	private void initEditGroup()
	{
		if (bookmark_child_layout != null && bookmark_child_layout.getChildCount() != 0)
			bookmark_child_layout.removeAllViews();
		if (search_child_layout != null && search_child_layout.getChildCount() != 0)
			search_child_layout.removeAllViews();
		Vector<HashMap<String, String>> groupContact = ChatDB.getInstance().getGroupMember(groupId);
		Iterator<HashMap<String, String>> iteGroupContact = groupContact.iterator();
		while (iteGroupContact.hasNext())
		{
			HashMap<String, String> contact = iteGroupContact.next();
			TextView txt_name = new TextView(this);
			txt_name.setText(contact.get("fullName"));
			txt_name.setPadding(15, 10, 15, 10);
			txt_name.setTextColor(R.color.gray);
			txt_name.setMaxLines(1);
			txt_name.setLines(1);
			
			txt_name.setTypeface(Typeface.DEFAULT_BOLD);
			if (ContactData.getInstance(getApplicationContext()).isInBookmark(contact.get("empId")))
			{
				mBookmarkContact.add(contact);
				bookmark_child_layout.addView(txt_name);
			}
			else
			{
				mSearchContact.add(contact);
				search_child_layout.addView(txt_name);
			}
		}
	}
	
	/**
	 * Rebuilds the bookmark section from scratch: existing members first, then new picks, one bold
	 * single-line name row each, so repeated calls never duplicate rows.
	 */
	private void initBookmarkLayout()
	{
		if (bookmark_child_layout != null && bookmark_child_layout.getChildCount() != 0)
			bookmark_child_layout.removeAllViews();
		if (mBookmarkContact != null)
		{
			Iterator<HashMap<String, String>> iteBookmark = mBookmarkContact.iterator();
			while(iteBookmark.hasNext())
			{
				HashMap<String, String> contact = iteBookmark.next();
				TextView txt_name = new TextView(this);
				txt_name.setText(contact.get("fullName"));
				txt_name.setPadding(15, 10, 15, 10);
				txt_name.setTextColor(R.color.gray);
				txt_name.setMaxLines(1);
				txt_name.setLines(1);
				
				txt_name.setTypeface(Typeface.DEFAULT_BOLD);
				bookmark_child_layout.addView(txt_name);
			}
		}
		if (tmpBookmarkContact != null)
		{
			Iterator<HashMap<String, String>> iteTmpBookmark = tmpBookmarkContact.iterator();
			while(iteTmpBookmark.hasNext())
			{
				HashMap<String, String> contact = iteTmpBookmark.next();
				TextView txt_name = new TextView(this);
				txt_name.setText(contact.get("fullName"));
				txt_name.setPadding(15, 10, 15, 10);
				txt_name.setTextColor(R.color.gray);
				txt_name.setMaxLines(1);
				txt_name.setLines(1);
				
				txt_name.setTypeface(Typeface.DEFAULT_BOLD);
				bookmark_child_layout.addView(txt_name);
			}
		}
	}
	
	/**
	 * Same rebuild as initBookmarkLayout for the search section: existing members, then new picks.
	 */
	private void initSearchLayout()
	{
		if (search_child_layout != null && search_child_layout.getChildCount() != 0)
			search_child_layout.removeAllViews();
		if (mSearchContact != null)
		{
			Iterator<HashMap<String, String>> iteSearch = mSearchContact.iterator();
			while(iteSearch.hasNext())
			{
				HashMap<String, String> contact = iteSearch.next();
				TextView txt_name = new TextView(this);
				txt_name.setText(contact.get("fullName"));
				txt_name.setPadding(15, 10, 15, 10);
				txt_name.setTextColor(R.color.gray);
				txt_name.setMaxLines(1);
				txt_name.setLines(1);
				
				txt_name.setTypeface(Typeface.DEFAULT_BOLD);
				search_child_layout.addView(txt_name);
			}
		}
		if (tmpSearchContact != null)
		{
			Iterator<HashMap<String, String>> iteTmpSearch = tmpSearchContact.iterator();
			while(iteTmpSearch.hasNext())
			{
				HashMap<String, String> contact = iteTmpSearch.next();
				TextView txt_name = new TextView(this);
				txt_name.setText(contact.get("fullName"));
				txt_name.setPadding(15, 10, 15, 10);
				txt_name.setTextColor(R.color.gray);
				txt_name.setMaxLines(1);
				txt_name.setLines(1);
				
				txt_name.setTypeface(Typeface.DEFAULT_BOLD);
				search_child_layout.addView(txt_name);
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled picker returns a result code other than RESULT_OK, so the current picks and
    	// layouts are kept.
    	if (resultCode == RESULT_OK)
    	{
    		switch(requestCode)
    		{
				case REQ_BOOKMARK_CONTACT:
					// The picker returns only empIds; they are turned back into contact maps below
					// by looking them up in ContactData.
					ArrayList<String> tmpPickBookmark = data.getStringArrayListExtra("intent_contact_id");
					
					if (tmpBookmarkContact != null && tmpBookmarkContact.size() != 0)
					{
						tmpBookmarkContact.clear();
					}
					// Each returned id is matched case-insensitively against ContactData entries,
					// and only the first match is taken because of the break. For example, ids
					// ["e1", "E2"] with contacts "E1" and "e2" give two maps; an id with no
					// matching contact is dropped.
					for (int i = 0; i < tmpPickBookmark.size(); i++)
					{
						for (int j = 0; j < ContactData.getInstance(getApplicationContext()).data.size(); j++)
						{
							Contact contact = ContactData.getInstance(getApplicationContext()).data.get(j);
							if (tmpPickBookmark.get(i).equalsIgnoreCase(contact.empId))
							{
								tmpBookmarkContact.add(TrueHrUtils.convertContact2HashMap(contact));
								break;
							}
						}
					}
					
					tmpPickBookmark.clear();
					initBookmarkLayout();
	    			break;
				case GetContactActivity.REQ_CONTACT_ID:
					// A missing extra leaves the earlier search picks and layout as they were; a
					// present but empty list clears them.
					ArrayList<HashMap<String, String>> tmpSearch = (ArrayList<HashMap<String, String>>)data.getSerializableExtra("marked_contact");
					if (tmpSearch != null)
					{
						tmpSearchContact.clear();
						tmpSearchContact.addAll(tmpSearch);
						initSearchLayout();
					}
					break;
    		}
    	}
    }
	
	public void onClickDelete(View v)
	{
		
	}
	
	/**
	 * Every close of this screen, including those from the listener callbacks, plays this exit
	 * animation.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}


	/**
	 * Opens ChatActivity on the new group with the FROM_NEWGROUP chat type, then closes this
	 * screen so going back from the chat skips it.
	 */
	@Override
	public void groupCreate(String group_id)
	{
		GroupData.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("id", group_id);
		// chat type for group chats
		bundle.putInt("chat_id", ChatActivity.FROM_NEWGROUP);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
		 if (mProgressDialog != null)
			 mProgressDialog.dismiss();
		 finish();
	}


	/**
	 * Invite succeeded: drops the progress dialog and closes the edit screen.
	 */
	@Override
	public void groupInvite(String group_id)
	{
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		GroupData.newInstance();
		finish();
	}


	/**
	 * Leave succeeded: closes the edit screen.
	 */
	@Override
	public void groupLeave(String group_id)
	{
		GroupData.newInstance();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		finish();
	}


	/**
	 * On failure the screen stays open with the name and picks kept, so the user can try again.
	 */
	@Override
	public void groupFail(String type, String group_id)
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
		ToolAlertDialog.alert(this, "Fail");
		GroupData.newInstance();
	}


	@Override
	public void groupSync(boolean sync)
	{
		
	}


	private void onCreateAlert(String message)
	{
	}
}
