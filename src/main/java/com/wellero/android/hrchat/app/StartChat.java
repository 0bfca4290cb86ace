/*
 * Entry screen for the chat, with two paths. When no user id is stored, it shows an input form and
 * calls the activateChat web endpoint with the typed id; on a "200" code it stores the id and
 * continues. When an id is already stored, it goes straight to initialization. Initialization
 * registers listeners on ChatApp.agent, passing the user id and its encrypted form as password. It
 * then waits for two callbacks, the group check and the XMPP login, before opening
 * MainFragmentActivity and finishing itself.
 */
package com.wellero.android.hrchat.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.InitListener;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.ResignListener;
import com.wellero.android.hrchat.connection.Connection;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.android.hrchat.data.ChatResource;
import com.wellero.android.hrchat.encode.UtilAESEncryption;
import com.wellero.android.hrchat.util.IOUtils;

import java.io.InputStream;

import org.json.JSONObject;

public class StartChat extends Activity
{
	private ToolProgressDialog progressActivate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// An empty stored id means the device has not been activated yet, so the input form is
		// shown instead of initializing.
		if ( ChatPreference.getUserId().equals("") )
		{
			setContentView(R.layout.input_friend);
			final EditText edt_user_id = (EditText) findViewById(R.id.friend_edt_user_id);
			Button bnt_ok = (Button) findViewById(R.id.friend_bnt_ok);
			bnt_ok.setOnClickListener( new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					String user_id = edt_user_id.getText().toString().trim();
					// Input that is empty or only spaces (trimmed away) does nothing, so no dialog
					// or request is started.
					if ( !user_id.equals("") )
					{
						// The dialog is kept in a field so the connection callbacks in
						// activateChat can dismiss it on both success and failure.
						progressActivate = ToolProgressDialog.show(StartChat.this, "HR", "activating...");
						activateChat( user_id );
					}
					
				}
			} );
			
		}
		else
		{
			String user = ChatPreference.getUserId();
			// the password is the encrypted user id; on failure the plain id is used
			String password = user;
			try
			{
				password = UtilAESEncryption.getEncrypt("KEY_PLACEHOLDER_", "IV_PLACEHOLDER__", password);
			} catch (Exception e)
			{
			}
			init( user, password );
		}
		
	}
	
	/**
	 * bCheckGroup and bLoginXMPP hold the two init results, and the main screen opens only once
	 * both are true, whichever callback arrives second.
	 */
	private boolean bCheckGroup = false;
	private boolean bLoginXMPP = false;
	private void init( final String user, final String password )
	{
		// Both flags are reset so that a result from an earlier init call cannot count toward this
		// one.
		bCheckGroup = false;
		bLoginXMPP = false;
		final ToolProgressDialog progressInit = ToolProgressDialog.show(StartChat.this, "Initail", "Initing...");
		ChatApp.agent.setInitListener( new InitListener()
		{
			
			@Override
			public void initLoginXMPP(boolean check_login)
			{
				bLoginXMPP = check_login;
				// Both callbacks repeat this check, so the arrival order of initLoginXMPP and
				// initCheckedGroup does not matter. A false value from either keeps the progress
				// dialog showing.
				if ( bCheckGroup && bLoginXMPP )
				{
					if ( progressInit != null )
					{
						progressInit.dismiss();
					}
					Intent intentMessage = new Intent(StartChat.this,MainFragmentActivity.class);
					startActivity(intentMessage);
					// finish removes this screen, so going back from the main screen does not
					// return to it.
					StartChat.this.finish();
				}
			}
			
			@Override
			public void initFail(String type)
			{
				
			}
			
			@Override
			public void initCheckedGroup(boolean checked)
			{
				bCheckGroup = checked;
				if ( bCheckGroup && bLoginXMPP )
				{
					if ( progressInit != null )
					{
						progressInit.dismiss();
					}
					Intent intentMessage = new Intent(StartChat.this,MainFragmentActivity.class);
					startActivity(intentMessage);
					StartChat.this.finish();
				}
			}
			
			@Override
			public void initCheckedDevice(boolean checked)
			{
				
			}
		}, user, password );

		ChatApp.agent.setResignListener( new ResignListener()
		{
			
			@Override
			public void resignSuccess(boolean resign)
			{
				// Only a true resign result shows a toast; false is ignored.
				if ( resign )
				{
					Toast.makeText(StartChat.this.getApplicationContext(), "resign: "+resign, Toast.LENGTH_LONG).show();
				}
			}
		} );
	}
	
	private void activateChat( final String user_id )
	{
		// The user id is URI-encoded so spaces or symbols cannot break the query string, and the
		// device UDID is appended as the last parameter.
		final String url = "http://api.service.example/rest/?method=activateChat&device=android&format=json&user_id="
				+ Uri.encode( user_id ) + "&udid=" + AgentChat.UDID ;
		Connection conn = new Connection(StartChat.this, url);
		conn.setConnectionListener( new Connection.ConnectionListener()
		{
			
			@Override
			public void onConnected(InputStream in)
			{
				if ( progressActivate != null )
				{
					progressActivate.dismiss();
				}
				
				String str = IOUtils.readStringFromInputStream(in);
				// code stays empty if the response has no "code" string, which then falls to the
				// failure branch.
				String code = "";
				try
				{
					JSONObject object = new JSONObject( str );
					try
					{
						code = object.getString("code");
					} catch (Exception e)
					{
					}
					
					// Only the exact string "200" counts as success. For example, a code of "403"
					// goes to the else branch, where it is logged with marker "B" and shown in an
					// alert.
					if ( code.equals("200") )
					{
						ChatPreference.setUserId( user_id );
						String password = user_id;
						try
						{
							password = UtilAESEncryption.getEncrypt("KEY_PLACEHOLDER_", "IV_PLACEHOLDER__", password);
						} catch (Exception e)
						{
						}
						// init shows a dialog, so it runs on the UI thread, not on this connection's.
						final String f_password = password;
						runOnUiThread( new Runnable()
						{
							
							@Override
							public void run()
							{
								init( user_id, f_password );
							}
						} );
					}
					else
					{
						String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("activateChat"), code+"", "B", url, str);
						ToolAlertDialog.alert(StartChat.this, "Can't activate chat \n"+log_notice );
					}
				} catch (Exception e)
				{
					// This branch runs when the body is not valid JSON or a later step throws. It
					// logs with marker "A", which differs from "B" for a non-200 code and "H" for
					// a connection failure.
					String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("activateChat"), code, "A", url, str);
					ToolAlertDialog.alert(StartChat.this, "Can't activate chat \n"+log_notice );
				}
			
				
			}
			
			@Override
			public void onConnectFailed(int errorCode,String error)
			{
				String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("activateChat"), errorCode+"", "H", url, error);
				if ( progressActivate != null )
				{
					progressActivate.dismiss();
				}
				ToolAlertDialog.alert(StartChat.this, "Can't activate chat - "+error+"\n"+log_notice );
			}
		} );
		// Starts the request; its outcome comes back through onConnected or onConnectFailed in the
		// listener set above.
		conn.connect();
	}
	
}
