/*
 * Shows chat groups and their members in an expandable list, through a GroupAdapter built on each
 * onCreateView. A group's option button opens NewGroupActivity in edit mode. A member's menu
 * buttons either open a chat or hand a command or page to the OnCustomUrlListener. That listener
 * is read at click time, but the data-change callback reaches the adapter only when the view is
 * made.
 */
package com.wellero.truehr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.wellero.truehr.ChatActivity;
import com.wellero.truehr.NewGroupActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.adapter.BookmarkContactAdapter;
import com.wellero.truehr.adapter.BookmarkPagerAdapter;
import com.wellero.truehr.adapter.GroupAdapter;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.listener.OnCustomUrlListener;

import java.util.HashMap;

/**
 * The groups page of the contacts tabs: each chat group with its members (GroupAdapter); a
 * member's buttons act as on the bookmarks page, the option button edits the group.
 */
public class FragmentGroup extends BaseFragment {

	public interface OnGroupOptionClickListener {
		void onOptionClick(String groupId, View v);
	}

	/**
	 * Kept from onAttach because the adapter and the click handlers need the activity.
	 */
	private Activity mActivity;
	private GroupAdapter adapter;
	private OnCustomUrlListener mOnCustomUrlListener;
	private BookmarkPagerAdapter.NotifyDataSetChange mNotifyDataSetChange;

	public void setOnCustomUrlListener(OnCustomUrlListener listener) {
		mOnCustomUrlListener = listener;
	}

	public void setNotifyDataSetChange(BookmarkPagerAdapter.NotifyDataSetChange listener) {
		mNotifyDataSetChange = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_group, container, false);
		adapter = new GroupAdapter(mActivity);
		adapter.setNotifyDataSetChange(mNotifyDataSetChange);
		adapter.setOnGroupOptionClickListener(new OnGroupOptionClickListener() {
			@Override
			public void onOptionClick(String groupId, View v) {
				Intent intent = new Intent(mActivity, NewGroupActivity.class);
				intent.putExtra(NewGroupActivity.INTENT_NEW_GROUP_EDIT, true);
				intent.putExtra(NewGroupActivity.INTENT_NEW_GROUP_ID, groupId);
				// Started from the activity, so the result goes to the activity's
				// onActivityResult, not to this fragment.
				mActivity.startActivityForResult(intent, NewGroupActivity.REQ_NEW_GROUP);
				mActivity.overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
			}
		});
		adapter.setOnMenuBookmarkClickListener(new BookmarkContactAdapter.OnMenuBookmarkClickListener() {
			@Override
			public void onMenuBookmarkClick(Contact contact, View v, int position, int id) {
				// Query string for the web pages, for example token=T&myempid=M&other=42 for a
				// contact whose empId is 42; the values are joined as they are.
				String user = "token=" + TrueHrPreference.getToken(mActivity) + "&myempid=" + MyProfile.getInstance(mActivity).myempId
						+ "&other=" + contact.empId;
				// The chat case comes before the listener check, so it works without an
				// OnCustomUrlListener; ids not listed below do nothing.
				if (id == 1011) {
					HashMap<String, String> chatData = new HashMap<String, String>();
					chatData.put("id", contact.empId);
					chatData.put("title", contact.fullName);
					chatData.put("type", "chat");
					Intent intent = new Intent(mActivity, ChatActivity.class);
					// The chat screen gets the contact's id, name and a chat type in a HashMap,
					// which is Serializable as an extra.
					intent.putExtra("chat_id", ChatActivity.FROM_BOOKMARK);
					intent.putExtra("chat_data", chatData);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
				} else if (mOnCustomUrlListener == null) {
					return;
				} else if (id == R.id.imv_profile) {
					mOnCustomUrlListener.onPresent("https://portal.example/home/webview/visitorprofile?" + user, "mainwebview",
							new String[] { "titletext(PROFILE)" });
				} else if (id == R.id.menu_btn_tel) {
					// Each command is a name with its argument in brackets, such as call(number)
					// with the contact's telNumber.
					mOnCustomUrlListener.onNone(null, new String[] { "call(" + contact.telNumber + ")" });
				} else if (id == R.id.menu_btn_sms) {
					mOnCustomUrlListener.onNone(null, new String[] { "sms(" + contact.telNumber + ")" });
				} else if (id == R.id.menu_btn_email) {
					// The email command names the contact as to and the user's own address as cc.
					mOnCustomUrlListener.onNone(null, new String[] { "email(to=" + contact.email + ",cc="
							+ MyProfile.getInstance(mActivity).email_emp + ")" });
				} else if (id == R.id.menu_btn_sticker) {
					// The sticker page gets the size in pixels of the fragment's root at the time
					// of the click.
					mOnCustomUrlListener.onPresent("https://portal.example/home/webview/stickerview?" + user + "&width=" + root.getWidth()
							+ "&height=" + root.getHeight(), "mainwebview", new String[] { "titletext(SEND STICKER)", "pulltorefresh(no)" });
				}
			}
		});
		((ExpandableListView) root.findViewById(R.id.group_list)).setAdapter(adapter);
		return root;
	}

	public void notifyDataSetChanged() {
		// adapter is null until onCreateView, so calls before then are skipped.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
