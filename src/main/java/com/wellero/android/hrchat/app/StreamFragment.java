/*
 * Shows the chat stream list: one row per conversation read from ChatDB.getStream, covering both
 * one-to-one and group chats. The fragment registers as an AgentChat listener in onCreateView and
 * unregisters in onDetach. It reloads the list from the database on each resume and on each "chat"
 * or "chatgroup" JSON event. Tapping a row passes its from_id, to_id and type to the ItemListener
 * given to setItemListener, while a long press offers to delete all messages for the row's to_id.
 * The avatar size is measured once from the default_user drawable and applied in each viewHolder.
 */
package com.wellero.android.hrchat.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.AgentListener;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatResource;
import com.wellero.android.hrchat.util.Utility;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class StreamFragment extends DialogFragment implements AgentListener
{
	/**
	 * Set in onAttach. It is used for dialogs, for inflating rows and for posting to the UI
	 * thread, so those paths need the fragment to be attached.
	 */
	private Activity activity;
	private ListView list_stream;
	
	private StreamAdapter adapter = null;
	private ItemListener listener = null;
	/**
	 * Replaced, not edited, by each initValue call.
	 */
	private Vector<HashMap<String, String>> vStream = new Vector<HashMap<String, String>>();
	
	/**
	 * Pixel width and height of default_user. They stay zero until onCreateView runs, and each
	 * viewHolder sizes its avatar with them.
	 */
	private int img_w = 0;
	private int img_h = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AgentChat.addAgentListener( this );
		View stream_layout = inflater.inflate(R.layout.stream_layout, container, false);
		list_stream = (ListView) stream_layout.findViewById(R.id.stream_layout_list);
		
		// avatar size is taken from the default user image
		Bitmap display_default = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_user);
		img_w = display_default.getWidth();
		img_h = display_default.getHeight();

		return stream_layout;
	}
	
	@Override
	public void onResume()
	{
		// Marks the stream screen as the current target class in ChatResource before the data is
		// reloaded.
		ChatResource.TARGET_CLASS = ChatResource.CLASS_STREAM;
		initValue();
		AgentChat.checkLoginXMPP();
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		this.activity = activity;
		super.onAttach(activity);

	}
	public void setItemListener( ItemListener listener )
	{
		this.listener = listener;
	}
	
	private void initValue()
	{
		// Reads the whole stream again and builds a fresh adapter over it, so each reload shows
		// the database as it is now. It touches the ListView and so belongs on the UI thread.
		vStream =  ChatDB.getInstance().getStream();
		adapter = new StreamAdapter( vStream );
		list_stream.setAdapter(adapter);
	}
	
	@Override
	public void onDetach()
	{
		AgentChat.removeAgentListener( this );
		super.onDetach();
	}
	
	private void showDelete( final String user_id )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setItems(R.array.stream_long_click, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Index 0 of the stream_long_click array is the delete action; selecting any other
				// entry does nothing.
				if ( which == 0 )
				{
					ChatDB.getInstance().deleteAllMessage( user_id );
					initValue();
					// After a deletion, the total message count is recomputed and pushed to
					// count_listener, but only if one is registered.
					if ( AgentChat.count_listener != null )
					{
						int count_message = ChatDB.getInstance().getMessageCount();
						AgentChat.count_listener.onMessageCount( count_message );
					}
				}
				
			}
		} );
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void agentEventJson(String type, JSONObject json)
	{
		// Only chat and chatgroup events cause a reload. initValue touches the ListView, so the
		// reload is posted to the UI thread through the attached activity.
		if ( type.equals("chat") || type.equals("chatgroup") )
		{
			activity.runOnUiThread( new Runnable()
			{
				
				@Override
				public void run()
				{
					initValue();
				}
			} );
		}
	}
	
	@Override
	public void agentEvent(String type, byte[] data)
	{
		
	}
	
	@Override
	public void agentError(String type, String desc)
	{
		
	}
	
	class StreamAdapter extends BaseAdapter
	{
		private Vector<HashMap<String, String>> vStream = null;
		public StreamAdapter( Vector<HashMap<String, String>> vStream)
		{
			this.vStream = vStream;
		}
		
		@Override
		public int getCount()
		{
			return vStream.size();
		}
		
		@Override
		public HashMap<String, String> getItem(int position)
		{
			return vStream.get( position );
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			viewHolder holder;
			// Rows are inflated once and then reused through convertView. The viewHolder stored as
			// the tag saves repeated findViewById lookups.
			if ( convertView == null )
			{
				convertView = LayoutInflater.from( activity ).inflate(R.layout.stream_element, null, false);
				holder = new viewHolder( convertView );
				convertView.setTag(holder);
			}
			else
			{
				holder = (viewHolder) convertView.getTag();
			}
			
			final HashMap<String, String> hStream = vStream.elementAt( position );
			// Each stream entry is expected to carry a "type" value, and anything other than
			// "chatgroup" is drawn as a one-to-one chat.
			if ( hStream.get("type").equals("chatgroup") )
			{
				holder.txtTitle.setText( hStream.get("title") );
				// System messages and rows with a missing or blank from_id show the default avatar
				// instead of loading one.
				if ( hStream.get("from_id") != null && !hStream.get("from_id").trim().equals("system")
						&& !hStream.get("from_id").trim().equals("") )
				{
					String url_avatar = ChatDB.getInstance().getUrlImage( hStream.get("from_id") );
					ImageLoader.getInstance().displayImage(url_avatar, holder.imvAvatar, AgentChat.options);
				}
				else
				{
					holder.imvAvatar.setImageResource(R.drawable.default_user);
				}
				// Only the first word of the sender's name is shown, so a name such as "First
				// Last" becomes "First".
				String[] saName = ChatDB.getInstance().getFriendName(hStream.get("from_id"), "TrueHR").split(" ");
				String detail = hStream.get("detail").trim();
				// Media notices read as a sentence, as in "First sent a picture", while other text
				// becomes "First: text".
				if ( detail.equals( "sent a sticker" ) || detail.equals( "sent a picture" )
						|| detail.equals( "sent a video" ) )
				{
					holder.txtDetail.setText( saName[0]+" "+detail );
				}
				else
				{
					holder.txtDetail.setText( saName[0]+": "+detail );
				}
			}
			else
			{
				// One-to-one rows show only the first word of the title and take the avatar from
				// to_id.
				String[] saTitle = hStream.get("title").split(" ");
				holder.txtTitle.setText( saTitle[0] );
				
				String url_avatar = ChatDB.getInstance().getUrlImage( hStream.get("to_id") );
				ImageLoader.getInstance().displayImage(url_avatar, holder.imvAvatar, AgentChat.options);
				
				String[] saName = ChatDB.getInstance().getFriendName(hStream.get("from_id"), "TrueHR").split(" ");
				String detail = hStream.get("detail").trim();
				if ( detail.equals( "sent a sticker" ) || detail.equals( "sent a picture" )
						|| detail.equals( "sent a video" ) )
				{
					holder.txtDetail.setText( saName[0]+" "+detail );
				}
				else
				{
					// Unlike group rows, plain text here gets no sender prefix.
					holder.txtDetail.setText( detail );
				}
			}
			
			String time = "Time";
			// lTime defaults to now, so a missing or non-numeric uDate shows the current time. If
			// formatting fails, the label stays "Time".
			long lTime = System.currentTimeMillis();
			try
			{
				lTime = Long.parseLong( hStream.get("uDate") );
			} catch (Exception e)
			{
			}
			
			try
			{
				time = Utility.getStreamTime( lTime );
			} catch (Exception e)
			{
			}
			
			holder.txtTime.setText( time );
			
			int count = 0;
			try
			{
				count = Integer.parseInt( hStream.get("count") );
			} catch (Exception e)
			{
			}
			// A missing or unparsable count becomes zero, which hides the badge. Counts above 999
			// show "...": for example 1200 shows "...", while 42 shows "42".
			if ( count > 0 )
			{
				holder.txtNoti.setVisibility(View.VISIBLE);
				if ( count > 999 )
				{
					holder.txtNoti.setText( "..." );
				}
				else
				{
					holder.txtNoti.setText( count+"" );
				}
			}
			else
			{
				holder.txtNoti.setVisibility(View.GONE);
			}
			
			// The click handlers are set on every getView call, so a reused row always refers to
			// the hStream at its current position.
			convertView.setOnClickListener( new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if ( listener != null )
					{
						HashMap<String, String> hData = new HashMap<String, String>();
						hData.put("from_id", hStream.get("from_id") );
						hData.put("to_id", hStream.get("to_id") );
						hData.put("type", hStream.get("type") );
						if ( listener != null )
						{
							listener.onClickItem( v.getId(), hData );
						}
						
					}
					else
					{
						Utility.log("StreamFragment", "listtener "+listener);
					}
				}
			} );
			
			convertView.setOnLongClickListener( new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					showDelete( hStream.get("to_id") );
					// Returning false leaves the long press unconsumed.
					return false;
				}
			} );

			return convertView;
		}
		
	}
	
	class viewHolder
	{
		private ImageView imvAvatar = null;
		private TextView txtTitle = null;
		private TextView txtDetail = null;
		private TextView txtTime = null;
		private TextView txtNoti = null;
		
		/**
		 * The avatar is given the default_user pixel size, and the detail text is cut to one line
		 * ending in an ellipsis.
		 */
		public viewHolder(View view)
		{
			imvAvatar = (ImageView) view.findViewById(R.id.stream_imv_avatar);
			imvAvatar.setLayoutParams(new RelativeLayout.LayoutParams(img_w, img_h));
			txtTitle = (TextView) view.findViewById(R.id.stream_txt_title);
			txtDetail = (TextView) view.findViewById(R.id.stream_txt_detail);

			txtDetail.setSingleLine(true);
			txtDetail.setEllipsize(TextUtils.TruncateAt.END);
			
			txtTime = (TextView) view.findViewById(R.id.stream_txt_time);
			txtNoti = (TextView) view.findViewById(R.id.stream_txt_notification);
		}
	}
	
}
