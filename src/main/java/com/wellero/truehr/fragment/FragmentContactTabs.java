package com.wellero.truehr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.InitListener;
import com.wellero.android.hrchat.MessageCountListener;
import com.wellero.android.hrchat.app.ItemListener;
import com.wellero.android.hrchat.app.StreamFragment;
import com.wellero.truehr.ChatActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.adapter.BookmarkPagerAdapter;
import com.wellero.truehr.adapter.FixedTabsAdapter;
import com.wellero.truehr.adapter.TabsAdapter;
import com.wellero.truehr.listener.OnCustomUrlListener;
import com.wellero.truehr.viewpager.FixedTabsView;

import java.util.HashMap;

/**
 * Hosts the bookmark pager with fixed tabs, plus a chat button that opens or closes a
 * StreamFragment inside stream_layout. The fragment is tracked on the back stack under the name
 * "CHAT".
 */
public class FragmentContactTabs extends BaseFragment{
	
	private Activity mActivity;
	private BookmarkPagerAdapter mPagerAdapter;
	private TabsAdapter mFixedTabsAdapter;
	private ViewPager mPager;
	private FixedTabsView mFixedTabs;
	private OnCustomUrlListener mOnCustomUrlListener;
	
	private RelativeLayout stream_layout;
	private ImageButton btn_chat_noti;
	private TextView txt_chat_noti;

	public void setOnCustomUrlListener(OnCustomUrlListener a_listener) {
		mOnCustomUrlListener = a_listener;
	}
	
	/**
	 * Opens ChatActivity for a tapped stream item. The item's map goes under "chat_data", and the
	 * fixed "chat_id" value is handed on unchanged.
	 */
	private ItemListener mOnStreamItemClickListener = new ItemListener() {
		
		@Override
		public void onClickItem(int id, HashMap<String, String> hData) {
			
			Bundle bundle = new Bundle();
			bundle.putInt("chat_id", ChatActivity.FROM_STREAM);
			bundle.putSerializable("chat_data", hData);
			Intent chatIntent = new Intent(mActivity, ChatActivity.class);
			chatIntent.putExtras(bundle);
			mActivity.startActivity(chatIntent);
			
		}
	};
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_contact_tabs, container,
				false);
		
		mPager = (ViewPager) v.findViewById(R.id.pager);
		// Must run before mPagerAdapter is used below. The listener is read here, so
		// setOnCustomUrlListener must be called before the view is created for it to reach the
		// adapter.
		initViewPager(2, Color.WHITE, Color.BLACK);
		
		mFixedTabs = (FixedTabsView) v.findViewById(R.id.fixed_icon_tabs);
		
		stream_layout = (RelativeLayout) v.findViewById(R.id.stream_layout);
		
		mFixedTabsAdapter = new FixedTabsAdapter(mActivity);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);
		mPagerAdapter.notifyDataSetChanged();
		
		txt_chat_noti = (TextView) v.findViewById(R.id.txt_chat_noti);
		
		// The badge is hidden at zero. getNotiCount caps the shown text at three characters.
		if(AgentChat.getMessageCount() != 0){
			txt_chat_noti.setVisibility(View.VISIBLE);
			txt_chat_noti.setText(getNotiCount(String.valueOf(AgentChat.getMessageCount())));
		}else{
			txt_chat_noti.setVisibility(View.INVISIBLE);
		}
		
		// The posted runnable re-reads AgentChat.getMessageCount() rather than using
		// count_message.
		AgentChat.setCountMessageListener(new MessageCountListener() {
			
			@Override
			public void onMessageCount(int count_message) {
				
				// Counter updates may arrive off the UI thread
				new Handler(mActivity.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if(AgentChat.getMessageCount() != 0){
							txt_chat_noti.setVisibility(View.VISIBLE);
							txt_chat_noti.setText(getNotiCount(String.valueOf(AgentChat.getMessageCount())));
						}else{
							txt_chat_noti.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		});
		
		btn_chat_noti = (ImageButton) v.findViewById(R.id.btn_chat_noti);
		btn_chat_noti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Expects at least one back-stack entry with a non-null name. If the top entry is
				// "CHAT", the stream is open and a back press closes it.
				int count = getFragmentManager().getBackStackEntryCount();
				FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(count-1); 
				
				if(entry.getName().equalsIgnoreCase("CHAT")){
					mActivity.onBackPressed();
					stream_layout.setOnTouchListener(null);
				}else{
					StreamFragment stream_frag = new StreamFragment();
					stream_frag.setItemListener(mOnStreamItemClickListener);
					FragmentManager fragmentManager = getFragmentManager();
					// The same scale pair is used for push and pop. The tag and back-stack name
					// must stay "CHAT" to match the name checks above and below.
					fragmentManager.beginTransaction()
								.setCustomAnimations(R.anim.stream_scaleup_from_center, R.anim.stream_scaledown_to_center,R.anim.stream_scaleup_from_center, R.anim.stream_scaledown_to_center)
								.replace(R.id.stream_layout, stream_frag, "CHAT")
								.addToBackStack("CHAT")
								.commit();
					
					// Swallow touches so they don't reach the views below the chat stream
					stream_layout.setOnTouchListener(new View.OnTouchListener() {
					    @Override
					        public boolean onTouch(View v, MotionEvent event) {
					        return true;
					    }
					});
				}
			}
		});
		
		// Covers closes that don't go through the button, such as the system back key. Once "CHAT"
		// is no longer on top, the views below get touches again.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				
				// getFragmentManager() returns null after the fragment is detached.
				if(getFragmentManager() != null){
					int count = getFragmentManager().getBackStackEntryCount();
					FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(count-1); 
					
					if(!entry.getName().equalsIgnoreCase("CHAT")){
						stream_layout.setOnTouchListener(null);
					}
				}
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume() {
		if(txt_chat_noti != null){
			if(AgentChat.getMessageCount() != 0){
				txt_chat_noti.setVisibility(View.VISIBLE);
				txt_chat_noti.setText(getNotiCount(String.valueOf(AgentChat.getMessageCount())));
			}else{
				txt_chat_noti.setVisibility(View.INVISIBLE);
			}
		}
		checkGroup();
		super.onResume();
	}
	
	/**
	 * Only the group check acts: it refreshes pager item 1. Callbacks are moved to the UI thread
	 * because the adapter touches views.
	 */
	private void checkGroup(){
		ChatApp.agent.setCheckDevice(new InitListener() {
			
			@Override
			public void initLoginXMPP(boolean check_login) {
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
				
			}
			
			@Override
			public void initFail(String _type) {
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
			
			@Override
			public void initCheckedGroup(boolean check_group) {
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						notifyDataSetChange(1);
					}
				});
			}
			
			@Override
			public void initCheckedDevice(boolean check_device) {
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		});
	}

	private void initViewPager(int a_length,
			int a_background,
			int a_text_color) {

		mPagerAdapter = new BookmarkPagerAdapter(mActivity,
				getChildFragmentManager(),
				a_length, a_background,
				a_text_color);
		mPagerAdapter.setOnCustomUrlListener(mOnCustomUrlListener);
			
		mPager.setAdapter(mPagerAdapter);
	}
	
	public void notifyDataSetChange(int a_item) {
		mPagerAdapter.notifyDataSetChange(a_item);
	}
	
	public void notifyDataSetChanged()
	{
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Any text of four or more characters becomes "...". So 999 shows "999" and 1000 shows "...".
	 */
	private String getNotiCount(String str_count){
		if(str_count.length() >= 4){
			return "...";
		}else{
			return str_count;
		}
	}
}
