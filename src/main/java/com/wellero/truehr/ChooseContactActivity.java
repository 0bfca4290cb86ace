/*
 * Shows a contact picker fragment preloaded with already chosen contacts and returns the final
 * choice to the caller. The launching intent supplies either a list of emails or, for a new group,
 * booked ids plus marked ids. The matching Contact objects are looked up in ContactData and passed
 * to FragmentEmailContact. On confirm or back, the current contacts are turned back into emails or
 * ids, in the same mode they came in, and placed on the launching intent as the result.
 */
package com.wellero.truehr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;

import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.fragment.FragmentEmailContact;

import java.util.ArrayList;
import java.util.Vector;

public class ChooseContactActivity extends FragmentActivity {
	private FragmentEmailContact bookmarkFragment;

	public static final String INTENT_MARKED = "intent_marked";
	public static final String INTENT_BOOKED = "intent_booked";
	public static final String INTENT_CONTACT = "intent_contact";
	public static final String INTENT_CONTACT_ID = "intent_contact_id";
	
	private boolean isNewGroup = false;
	private ArrayList<String> email;
	private ArrayList<String> markId, bookId;
	private Vector<Contact> contacts = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_contact_email);
		
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				email = bundle.getStringArrayList(INTENT_CONTACT);
				bookId = bundle.getStringArrayList(INTENT_CONTACT_ID);
				markId = bundle.getStringArrayList(INTENT_MARKED);
				// Email mode wins when both lists are present; the id lists are used only when no
				// email list was passed.
				if(email != null) initEmail();
				else if(bookId != null){
					isNewGroup = true;
					initID();
				}
			}
		}
		
		bookmarkFragment = new FragmentEmailContact();
		// contacts stays null when neither list was supplied, and the fragment then gets no marked
		// contacts.
		if(contacts != null) bookmarkFragment.setMarkedContact(contacts);
		bookmarkFragment.setBookedContact(bookId);
		bookmarkFragment.setIsNewGroup(isNewGroup);
		
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.bookmark_layout, bookmarkFragment)
		.commit();
	}
	
	/**
	 * Keeps the order of the email list. Each email takes the first contact whose email matches
	 * ignoring case, and emails with no match are dropped; for example, emails [a, x] with only a
	 * known give one contact.
	 */
	private void initEmail(){
		contacts = new Vector<Contact>();
		int length = email.size();
		for(int i = 0; i < length; i++) {
			int bookmark_length = ContactData.getInstance(getApplicationContext()).data.size();
			for(int j = 0; j < bookmark_length; j++) {
				Contact contact = ContactData.getInstance(getApplicationContext()).data.get(j);
				if(email.get(i).equalsIgnoreCase(contact.email)) {
					contacts.add(contact);
					break;
				}
			}
		}
	}
	
	/**
	 * Same lookup as initEmail, but matches markId against employee ids. It reads markId, so it
	 * expects INTENT_MARKED whenever INTENT_CONTACT_ID is present.
	 */
	private void initID() {
		contacts = new Vector<Contact>();
		int length = markId.size();
		for(int i = 0; i < length; i++) {
			int bookmark_length = ContactData.getInstance(getApplicationContext()).data.size();
			for(int j = 0; j < bookmark_length; j++) {
				Contact contact = ContactData.getInstance(getApplicationContext()).data.get(j);
				if(markId.get(i).equalsIgnoreCase(contact.empId)) {
					contacts.add(contact);
					break;
				}
			}
		}
	}
	
	/**
	 * Called only in email mode, where initEmail has already created contacts; getIDs likewise
	 * runs only after initID.
	 */
	private ArrayList<String> getEmails(){
		int length = contacts.size();
		ArrayList<String> tmp = new ArrayList<String>();
		for(int i=0; i<length; i++){
			Contact contact = contacts.get(i);
			tmp.add(contact.email);
		}
		return tmp;
	}
	
	private ArrayList<String> getIDs(){
		int length = contacts.size();
		ArrayList<String> tmp = new ArrayList<String>();
		for(int i=0; i<length; i++){
			Contact contact = contacts.get(i);
			tmp.add(contact.empId);
		}
		return tmp;
	}
	
	/**
	 * Returns RESULT_OK and reuses the launching intent as the result, so the caller also gets
	 * back its own extras. When the activity is hosted inside a parent, the result is set on the
	 * parent instead.
	 */
	public void addContact(View v){
		Intent parent = getIntent();
		if(email != null)
			parent.putExtra(INTENT_CONTACT, getEmails());
		else if(bookId != null)
			parent.putExtra(INTENT_CONTACT_ID, getIDs());
		
		if(getParent() == null) setResult(RESULT_OK, parent);
		else getParent().setResult(RESULT_OK, parent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back still returns the current list, but under RESULT_CANCELED instead of RESULT_OK.
		Intent parent = getIntent();
		if(email != null)
			parent.putExtra(INTENT_CONTACT, getEmails());
		else if(bookId != null)
			parent.putExtra(INTENT_CONTACT_ID, getIDs());
		
		if(getParent() == null) setResult(RESULT_CANCELED, parent);
		else getParent().setResult(RESULT_CANCELED, parent);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		// addContact closes through this override, so it gets the same exit animation as back.
		overridePendingTransition(R.anim.scale_from_center, 
									R.anim.slide_out_right_t);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bookmark, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
