/*
 * Runs a full-screen, swipeable tutorial whose set of pages depends on the string extra stored
 * under TUTORIAL_MODE in the launching intent. onCreate maps that mode to one of the drawable
 * arrays and hands it to the inner adapter. Only after that does it size tmpFragment to the page
 * count. The adapter builds a static image page for most positions, but in the chat-and-talk mode
 * two specific images get an animated page instead, and it stores every fragment it builds in
 * tmpFragment. When a swipe settles, the page-change listener looks up the current page there and
 * starts its frame animation if it is one of those two.
 */
package com.wellero.truehr.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.wellero.truehr.R;

public class BaseTutorial extends FragmentActivity {

	private SampleViewPagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private Fragment[] tmpFragment;
	private ImageButton btn_close;
	
	/**
	 * Null when the intent has no extra. In that case, or with any value that matches no mode, the
	 * adapter keeps its empty array and the pager shows zero pages.
	 */
	private String MODE;
	public static final String TUTORIAL_MODE = "tutorial_mode";
	public static final String MODE_USER = "mode_user";
	public static final String MODE_MANAGER = "mode_manager";
	public static final String MODE_CHAT_AND_TALK = "mode_chat_and_talk";
	public static final String MODE_CHAT = "mode_chat";
	public static final String MODE_GROUP_CHAT = "mode_group_chat";
	
	/**
	 * Finishes the activity. Every ImageFragment gets it as the handler for its own close button.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mOnCommandClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_tutorial_layout);
		
		Intent intent = this.getIntent();
		if(intent != null) {
			MODE = intent.getStringExtra(TUTORIAL_MODE);
		}
		
		mPagerAdapter = new SampleViewPagerAdapter(getSupportFragmentManager());
		if(MODE!=null) {
			if(MODE.equalsIgnoreCase(MODE_USER)) { 
				mPagerAdapter.setImageTutorial(TUT_USER);
			} else if(MODE.equalsIgnoreCase(MODE_MANAGER)) {
				mPagerAdapter.setImageTutorial(TUT_MANAGER);
			}else if(MODE.equalsIgnoreCase(MODE_CHAT_AND_TALK)) { 
				
				// Only created in the chat-and-talk mode, where it jumps to page 8, the new03_1
				// image in TUT_NEW.
				mOnCommandClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPager.setCurrentItem(8);
					}
				};
				
				// Images come from TUT_NEW (21 pages) while the command flags come from the
				// 8-entry TUT_CHAT_AND_TALK_COMMAND, so only positions 2 to 7 show the command
				// button. The length check in getItem skips positions beyond the flags.
				mPagerAdapter.setImageTutorial(TUT_NEW);
				mPagerAdapter.setCommandListener(mOnCommandClickListener);
				mPagerAdapter.setCommand(TUT_CHAT_AND_TALK_COMMAND);
				
			}else if(MODE.equalsIgnoreCase(MODE_CHAT)) { 
				mPagerAdapter.setImageTutorial(TUT_CHAT);
			}else if(MODE.equalsIgnoreCase(MODE_GROUP_CHAT)) { 
				mPagerAdapter.setImageTutorial(TUT_GROUP);
			}
		}
		
		// Must come after the mode switch, since getCount() reflects the array passed to
		// setImageTutorial. getItem writes into this array by position.
		tmpFragment = new Fragment[mPagerAdapter.getCount()];
		
		mPager = (ViewPager)findViewById(R.id.tutorial_pager);
		mPager.setAdapter(mPagerAdapter);
		btn_close = (ImageButton)findViewById(R.id.tutorial_btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPager.setOnPageChangeListener(new OnPageChangeListener() { 
			private int state = ViewPager.SCROLL_STATE_IDLE;
			@Override
			public void onPageSelected(int position) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				 
			}
			
			@Override
			public void onPageScrollStateChanged(int istate) {	
				state = istate;
				// Reacts only when a swipe has fully settled and only in the chat-and-talk mode.
				// The lookup uses TUT_NEW because that is the array the adapter holds in that
				// mode.
				if (istate == ViewPager.SCROLL_STATE_IDLE && MODE.equalsIgnoreCase(MODE_CHAT_AND_TALK)){
				try { 
					  // On ordinary image pages this cast throws. The catch below prints the
					  // exception and the page is left as it is.
					  ImageAnimateFragment fragment = (ImageAnimateFragment) tmpFragment[mPager.getCurrentItem()];
					  switch (TUT_NEW[mPager.getCurrentItem()]) {
					  
						case R.drawable.new03_4 : //chat
							// The isPlaying check keeps a second settle on the same page from
							// restarting a run in progress. After a run ends the flag is false
							// again, so returning to the page plays it again.
							if (!fragment.isPlaying()) {
								fragment.setImageList(TUT_ANIM_CHAT);
								fragment.startAnimation();
							}
						break; 
						case R.drawable.new04_6 : //group
							if (!fragment.isPlaying()) {
								fragment.setImageList(TUT_ANIM_GROUP);
								fragment.startAnimation();
							}
						break;
					  }
						
				} catch (Exception e) {
					e.printStackTrace();
				}} 
			}
		}); 
	} 
	
	 /**
	  * Supplies one fragment per entry of imgTut. FragmentPagerAdapter calls getItem only for
	  * positions whose fragment the fragment manager does not already hold.
	  */
	 class SampleViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Starts empty so getCount() is 0 until setImageTutorial runs.
		 */
		private int[] imgTut = {  };
		/**
		 * Per-position flag for showing the command button. Null means no page shows it, and
		 * positions past its end are skipped.
		 */
		private boolean[] command = null;
		private OnClickListener mOnCommandListener;
		
		public SampleViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void setImageTutorial(int[] img) {			
			imgTut = img;
			notifyDataSetChanged();
		}
		
		/**
		 * Unlike setImageTutorial this does not notify the pager, so it only affects fragments
		 * built after the call. onCreate sets it before attaching the adapter.
		 */
		public void setCommand(boolean[] command) {
			this.command = command;
		}	
		
		public void setCommandListener(OnClickListener listener) {
			mOnCommandListener = listener;
		}
 
		@Override
		public Fragment getItem(int position) { 
			Fragment fragment = null; 
			
			if (MODE.equalsIgnoreCase(MODE_CHAT_AND_TALK)) {
				// Switches on the drawable at the position rather than the index itself. In
				// TUT_NEW, new03_4 sits at 11 and new04_6 at 17, so those two pages become
				// animated fragments.
				switch (imgTut[position]) {
				case R.drawable.new03_4 : //chat   
					  ImageAnimateFragment fragmentAnimChat = new ImageAnimateFragment();
					  fragmentAnimChat.setImageList(TUT_ANIM_CHAT);
					  // After the chat animation ends, its button appears and jumps to the group
					  // section at page 12.
					  fragmentAnimChat.setOnClickCommandListener(OnClickStartGroup);
					  tmpFragment[position] = fragmentAnimChat;
					  fragment = fragmentAnimChat;
					  break;
				case R.drawable.new04_6 : //group 
					ImageAnimateFragment fragmentAnimGroup = new ImageAnimateFragment();
					fragmentAnimGroup.setImageList(TUT_ANIM_GROUP);
					// With no listener, the button stays hidden after the group animation.
					fragmentAnimGroup.setOnClickCommandListener(null); 
					tmpFragment[position] = fragmentAnimGroup;
					fragment = fragmentAnimGroup;
					break; 
				default:
					ImageFragment imageFragment = new ImageFragment();
					fragment = imageFragment;
					imageFragment.setOnCloseClickListener(mOnClickListener);
					imageFragment.setImageResourceId(imgTut[position]);
					if (command != null && position<command.length) {
						imageFragment.setEnableCommand(command[position], mOnCommandListener);
					}
					tmpFragment[position] = fragment;
				}
			} else  {
				// Same as the default case above: image, close handler, and the command button
				// when a flag exists for this position.
				ImageFragment imageFragment = new ImageFragment();
				fragment = imageFragment;
				imageFragment.setOnCloseClickListener(mOnClickListener);
				imageFragment.setImageResourceId(imgTut[position]);
				if (command != null && position<command.length) {
					imageFragment.setEnableCommand(command[position], mOnCommandListener);
				}
				tmpFragment[position] = fragment;
			}
		  
			return fragment;

		}

		@Override
		public int getCount() {
			return imgTut.length;
		}
		
	}

	private static final int[] TUT_USER = { 
		R.drawable.emp01_1,
		R.drawable.emp01_2,
		R.drawable.emp01_3,
		R.drawable.emp01_4,
		R.drawable.emp01_5,
	};
	
	private static final int[] TUT_MANAGER = { 
		R.drawable.man01_1,
		R.drawable.man01_2,
		R.drawable.man01_3,
		R.drawable.man01_4,
		R.drawable.man01_5,
		R.drawable.man01_6,
	};
	
	private static final int[] TUT_CHAT_AND_TALK = { 
		R.drawable.cat02_1,
		R.drawable.cat02_2,
		R.drawable.cat02_3,
		R.drawable.cat02_4,
		R.drawable.cat02_5,
		R.drawable.cat02_6,
		R.drawable.cat02_7,
		R.drawable.cat02_8,
	};
	
	private static final boolean[] TUT_CHAT_AND_TALK_COMMAND = { 
		false,
		false,
		true,
		true,
		true,
		true,
		true,
		true,
	};
	
	/**
	 * Position 5 reuses anim_group015, the last frame of TUT_ANIM_GROUP, as a still image.
	 */
	private static final int[] TUT_GROUP = { 
		R.drawable.group04_1,
		R.drawable.group04_2,
		R.drawable.group04_3,
		R.drawable.group04_4,
		R.drawable.group04_5, 
		R.drawable.anim_group015,
		R.drawable.group04_7,
		R.drawable.group04_8,
		R.drawable.group04_9,
	};
	
	private static final int[] TUT_ANIM_GROUP = { 
		R.drawable.anim_group01,
		R.drawable.anim_group02,
		R.drawable.anim_group03,
		R.drawable.anim_group04,
		R.drawable.anim_group05, 
		R.drawable.anim_group06,
		R.drawable.anim_group07,
		R.drawable.anim_group08,
		R.drawable.anim_group09,
		R.drawable.anim_group010, 
		R.drawable.anim_group011,
		R.drawable.anim_group012,
		R.drawable.anim_group013,
		R.drawable.anim_group014,
		R.drawable.anim_group015,
	};
	
	private static final int[] TUT_NEW = { 
		R.drawable.new02_1,
		R.drawable.new02_2,
		R.drawable.new02_3,
		R.drawable.new02_4,
		R.drawable.new02_5,
		R.drawable.new02_6,
		R.drawable.new02_7,
		R.drawable.new02_8,
		R.drawable.new03_1,
		R.drawable.new03_2,
		R.drawable.new03_3,
		R.drawable.new03_4,
		R.drawable.new04_1,
		R.drawable.new04_2,
		R.drawable.new04_3,
		R.drawable.new04_4,
		R.drawable.new04_5,
		R.drawable.new04_6,
		R.drawable.new04_7,
		R.drawable.new04_8,
		R.drawable.new04_9,
	}; 
	
	private static final int[] TUT_CHAT = {
		
		R.drawable.chat03_1,
		R.drawable.chat03_2,
		R.drawable.chat03_3,
		R.drawable.chat03_4
	
		};
	
	private static final int[] TUT_ANIM_CHAT = {
		
		R.drawable.canim01,
		R.drawable.canim02,
		R.drawable.canim03,
		R.drawable.canim04,
		R.drawable.canim05,
		R.drawable.canim06,
		R.drawable.canim07,
		R.drawable.canim08,
		R.drawable.canim09
	
		};
	
	/**
	 * Given only to the animated chat page in the chat-and-talk mode.
	 */
	private OnClickListener OnClickStartGroup = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(12); // new04_1.png
		}
	};
	
}
