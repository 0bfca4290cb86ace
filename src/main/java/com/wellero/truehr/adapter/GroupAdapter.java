/*
 * Feeds an expandable list from the GroupData singleton: each group is a header row and each of
 * its contacts a child row. Counts and items are read from the singleton at call time, so the list
 * shows whatever it holds when redrawn. Header rows open a chat for the group or pass the group id
 * to the option listener; child rows pass contact actions to the bookmark menu listener with the
 * id of the pressed button. Adding a bookmark goes through the REST client, reloads bookmarks,
 * then runs the pager's refresh callback, with a progress dialog shown meanwhile.
 */
package com.wellero.truehr.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrimex.tools.log.KarkLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wellero.truehr.ChatActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.Group;
import com.wellero.truehr.data.GroupData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.fragment.FragmentGroup;
import com.wellero.truehr.util.TrueHrUtils;


import org.apache.http.Header;
import org.json.JSONObject;

public class GroupAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Set from outside; run after a bookmark is added so the pages redraw with the new bookmark
	 * list.
	 */
	private BookmarkPagerAdapter.NotifyDataSetChange mNotifyDataSetChange;
	private BookmarkContactAdapter.OnMenuBookmarkClickListener listener;
	private FragmentGroup.OnGroupOptionClickListener mGroupOptionClickListener;
	/**
	 * Made once in the constructor and shared by every add-bookmark request from any row.
	 */
	private ProgressDialog mProgressDialog;
	private DisplayImageOptions options;
	private int width, height;
	private LayoutInflater inflate;
	public void setOnGroupOptionClickListener (FragmentGroup.OnGroupOptionClickListener onGroupOptionClickListener) {
		this.mGroupOptionClickListener = onGroupOptionClickListener;
	}
	
	public void setNotifyDataSetChange(BookmarkPagerAdapter.NotifyDataSetChange notifyDataSetChange) {
		this.mNotifyDataSetChange = notifyDataSetChange;
	}

	public GroupAdapter (Context c) {
		this.mContext = c;

		// Images show the placeholder while loading and for an empty URL, fade in over 300 ms, are
		// cached in memory and on disc, and are decoded as RGB_565, two bytes a pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.profile_pic_list)
				.showStubImage(R.drawable.profile_pic_list)
				.displayer(new FadeInBitmapDisplayer(300))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		inflate = LayoutInflater.from(mContext);

		// The thumb drawable is decoded only to read its size, which every profile image is then
		// set to; recycling frees the bitmap at once.
		Bitmap thumb = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_thumb);
		width = thumb.getWidth();
		height = thumb.getHeight();
		thumb.recycle();
		// The dialog can be cancelled with back, so a request may still finish after it is gone;
		// hideProgressDialog checks isShowing first, so a late response then does nothing.
		mProgressDialog = new ProgressDialog(mContext, R.style.CustomProgressDialog);
		mProgressDialog.setMessage(mContext.getString(R.string.dialog_please_wait));
		mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mProgressDialog.setCancelable(true);
	}
	
	/**
	 * When the dialog is already up, it is dismissed and the method runs again, so the new message
	 * is set before it is shown.
	 */
	private void showProgressDialog(String message) {
		if(mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
			showProgressDialog(message);
		}
	}
	
	private void hideProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	
	public void setOnMenuBookmarkClickListener (BookmarkContactAdapter.OnMenuBookmarkClickListener listener) {
		this.listener = listener;		
	}
	
	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		// Throws if either position is past the singleton's current lists, so the list has to be
		// refreshed after GroupData changes.
		return GroupData.getInstance().group.get(groupPosition).contact.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets the enabled state, image and listener of
		// each button again; otherwise a row would keep the state of the contact it showed before.
		final Contact contact = getChild(groupPosition, childPosition);
        ViewHolder holder;

		// Only the text and image views are cached in the holder; the menu buttons are looked up
		// on every call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_contact, null);

            /* ----- Holder Pattern Implementation ----- */
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.txt_crop = (TextView) convertView.findViewById(R.id.list_item_txt_crop);
            holder.txt_position = (TextView) convertView.findViewById(R.id.list_item_txt_position);
            holder.imv_profile = (ImageView) convertView.findViewById(R.id.list_item_imv_profile);

            // Sizing happens only when the row is first inflated; recycled rows keep their size.
            ViewGroup.LayoutParams params = holder.imv_profile.getLayoutParams();
			params.height = height;
			params.width = width;
			holder.imv_profile.setLayoutParams(params);

            convertView.setTag(holder);
            /* ----- End of Holder Pattern Implementation ----- */
		} else {
            /* ----- Holder Pattern Implementation ----- */
            holder = (ViewHolder) convertView.getTag();
            /* ----- End of Holder Pattern Implementation ----- */
        }

		ImageLoader.getInstance().displayImage(contact.imageURL, holder.imv_profile, options);

		// The listener decides what a tap on the picture does; the adapter passes only the
		// contact, a position and the button id.
		holder.imv_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onMenuBookmarkClick(contact, null, groupPosition, R.id.imv_profile);
			}
		});

		// initialize the button state
		if(contact.telNumber.length() != 0) {
			convertView.findViewById(R.id.menu_btn_tel).setEnabled(true);
			((ImageView)convertView.findViewById(R.id.menu_btn_tel)).setImageResource(R.drawable.btn_p_tel);
			convertView.findViewById(R.id.menu_btn_tel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onMenuBookmarkClick(contact, null, childPosition, R.id.menu_btn_tel);
				}
			});

			// numbers not starting with 08/09 are counted as home numbers
			String[] smsNum = contact.telNumber.split(",");
			// telNumber is a comma-separated list; for example "021234567, 0812345678" gives two
			// entries: the first starts with 02 and counts as home, the second starts with 08 and
			// does not, so homeCount ends at 1.
			int telLength = smsNum.length;
			int homeCount = 0;
			for (int i = 0; i < telLength; i++) {
				KarkLog.d("tel:" + smsNum[i]);
				if (smsNum[i].trim().length() != 0) {
					// The first two characters are read after trim(), so leading spaces don't count
					// toward them; a one-character entry is read whole.
					String first = smsNum[i].trim().substring(0, Math.min(2, smsNum[i].trim().length()));
					KarkLog.d("first:" + first);
					if (!(first.equals("08") || first.equals("09"))) {
						homeCount++;
					}
				}
			}
			// The flag is false only when every entry counts as home, and true if any entry starts
			// with 08 or 09 or is blank, because a blank entry is in telLength but never in
			// homeCount; in the example above 2 differs from 1, so the dialog offers SMS. Both
			// branches enable the same button and differ only in that flag.
			if (telLength == homeCount) {
				((ImageView) convertView.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms);
				convertView.findViewById(R.id.menu_btn_sms).setEnabled(true);
				convertView.findViewById(R.id.menu_btn_sms).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCreateListDialog(false, contact);
					}
				});
			} else {
				convertView.findViewById(R.id.menu_btn_sms).setEnabled(true);
				((ImageView)convertView.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms);
				convertView.findViewById(R.id.menu_btn_sms).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCreateListDialog(true, contact);
					}
				});
			}
		} else {
			// With no number, calling is disabled, but the SMS button still opens the dialog,
			// without its SMS choice.
			convertView.findViewById(R.id.menu_btn_tel).setEnabled(false);
			((ImageView)convertView.findViewById(R.id.menu_btn_tel)).setImageResource(R.drawable.btn_p_tel_dis);
			convertView.findViewById(R.id.menu_btn_sms).setEnabled(true);
			((ImageView)convertView.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms);
			convertView.findViewById(R.id.menu_btn_sms).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCreateListDialog(false, contact);
				}
			});
		}

		convertView.findViewById(R.id.menu_btn_email).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onMenuBookmarkClick(contact, null, groupPosition, R.id.menu_btn_email);
			}
		});

		convertView.findViewById(R.id.menu_btn_sticker).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onMenuBookmarkClick(contact, null, groupPosition, R.id.menu_btn_sticker);
			}
		});

		// A contact already bookmarked gets a disabled add button with its listener cleared, so a
		// recycled row cannot add it again.
		if(!ContactData.getInstance(mContext).isInBookmark(contact.empId)) {
			convertView.findViewById(R.id.menu_btn_add).setEnabled(true);
			((ImageButton)convertView.findViewById(R.id.menu_btn_add)).setImageResource(R.drawable.btn_p_add);
			convertView.findViewById(R.id.menu_btn_add).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays up until the request and the bookmark reload both end; the
					// callbacks in addContactToBookmark hide it.
					showProgressDialog(mContext.getString(R.string.dialog_please_wait));
					addContactToBookmark(contact.empId);
				}
			});
		} else {
			convertView.findViewById(R.id.menu_btn_add).setEnabled(false);
			((ImageButton)convertView.findViewById(R.id.menu_btn_add)).setImageResource(R.drawable.btn_p_add_dis);
			convertView.findViewById(R.id.menu_btn_add).setOnClickListener(null);
		}

		// A salutation stored as the text "null" is treated as missing; for example "Mr" and "John
		// Smith" show "Mr John Smith", and a missing one shows the name alone.
		String salutation = "";
		if(contact.salutaion_en != null && !contact.salutaion_en.equalsIgnoreCase("null")) {
			salutation = contact.salutaion_en + " ";
		}

        holder.txt_name.setText(salutation + contact.fullName);
        holder.txt_crop.setText(contact.company);
        holder.txt_position.setText(contact.position);
        
        // The bottom line is drawn only under the last contact of a group.
        if(isLastChild) {
    		convertView.findViewById(R.id.list_item_bottom_line).setVisibility(View.VISIBLE);
    	} else {
    		convertView.findViewById(R.id.list_item_bottom_line).setVisibility(View.GONE);
    	}

		return convertView;
	}

	/**
	 * Sends the add-bookmark request with the stored token and the user's own employee id; on
	 * success the bookmarks are reloaded before the pages are refreshed, so they see the new
	 * entry, and the dialog is hidden when that reload ends either way.
	 */
	private void addContactToBookmark(String empId) {
		String token = TrueHrPreference.getToken(mContext);
		String myEmpId = MyProfile.getInstance(mContext).myempId;
		RequestParams params = TrueHrRestClient.initAddBookmarkParams(token, myEmpId, empId);

		TrueHrRestClient client = new TrueHrRestClient();
		client.get(mContext, TrueHrRestClient.API_ADD_BOOKMARK, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				ContactData.getInstance(mContext).loadBookmark(mContext, new ContactData.OnLoadBookmarkListener() {
					@Override
					public void onSuccess() {
						if (mNotifyDataSetChange != null)
							mNotifyDataSetChange.onNotifyDataSetChange();

						hideProgressDialog();
					}

					@Override
					public void onFailure(String e) {
						hideProgressDialog();
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				hideProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON error overload turns the error body into a string and goes through the
				// string overload, so both failure paths end with the dialog hidden.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});
	}

	/**
	 * Offers up to two actions for a contact; with hasSms false the first button is hidden,
	 * leaving only the second one and cancel.
	 */
	private void onCreateListDialog(boolean hasSms, final Contact contact) {
		View view = inflate.inflate(R.layout.list_dialog_layout, null);
		final Dialog listDialog = TrueHrUtils.createDialog(mContext, view, R.drawable.bg_popup_dark);

		listDialog.setCanceledOnTouchOutside(true);

		Button btn1 = (Button)view.findViewById(R.id.list_dialog_btn_1);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onMenuBookmarkClick(contact, null, -1, R.id.menu_btn_sms);
				listDialog.dismiss();
			}
		});

		if (!hasSms)
			btn1.setVisibility(View.GONE);

		Button btn2 = (Button)view.findViewById(R.id.list_dialog_btn_2);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second choice passes the fixed code 1011 as the action instead of a view id.
				if(listener != null)
					listener.onMenuBookmarkClick(contact, null, -1, 1011);
				listDialog.dismiss();
			}
		});

		Button btn_cancel = (Button)view.findViewById(R.id.list_dialog_btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog.dismiss();
			}
		});

		listDialog.show();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return GroupData.getInstance().group.get(groupPosition).contact.size();
	}

	@Override
	public Group getGroup(int groupPosition) {
		return GroupData.getInstance().group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return GroupData.getInstance().group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		// Header rows have no holder, so their views are found again on each call.
		final Group group = getGroup(groupPosition);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_expand_header, null);
		}

		ImageView imv_group_indicator = ((ImageView) view.findViewById(R.id.list_expand_header_imv_icon));
		TextView tv = ((TextView) view.findViewById(R.id.list_expand_header_txt_name));

		// The header shows the group's g_name entry; the edit button passes its id entry to the
		// option listener.
		tv.setText(group.data.get("g_name"));

		ImageButton btn_edit = (ImageButton) view.findViewById(R.id.list_expand_header_btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGroupOptionClickListener != null)
					mGroupOptionClickListener.onOptionClick(group.data.get("id"), v);
			}
		});
		// Buttons inside a list row are made non-focusable so the header row itself still takes
		// the tap that expands or collapses the group.
		btn_edit.setFocusable(false);

		final ImageButton btn_chat = (ImageButton) view.findViewById(R.id.list_expand_header_btn_chat);
		btn_chat.setFocusable(false);
		btn_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole group data map goes to the chat screen, with the group element's chat
				// button id as chat_id; the cast below needs the adapter to have been made with an
				// Activity.
				Bundle bundle = new Bundle();
				bundle.putInt("chat_id", R.id.group_element_imv_chat);
				bundle.putSerializable("chat_data", group.data);
				Intent chatIntent = new Intent(mContext, ChatActivity.class);
				chatIntent.putExtras(bundle);
				mContext.startActivity(chatIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_right_t,
						R.anim.scale_to_center);
			}
		});

		if(isExpanded)
			imv_group_indicator.setImageResource(R.drawable.ic_arrow_gray_expand);
		else
			imv_group_indicator.setImageResource(R.drawable.ic_arrow_gray_colapse);

		// The divider shows only under the last group and only while it is collapsed; for example
		// with three groups, position 2 shows it when collapsed and hides it when expanded.
		if(groupPosition == getGroupCount() - 1) {
			if(isExpanded)
				view.findViewById(R.id.divider_view).setVisibility(View.INVISIBLE);
			else
				view.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.divider_view).setVisibility(View.INVISIBLE);

		return view;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions returned by getGroupId and getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Caches the three text views and the image view of a contact row in the row's tag.
     */
    static class ViewHolder {
        TextView txt_name;
        TextView txt_crop;
        TextView txt_position;
        ImageView imv_profile;
    }

}
