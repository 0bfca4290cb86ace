/*
 * Sends GET requests through TrueHrRestClient and reads a JSON envelope: its response object
 * carries status_code and status_txt, and its data object carries the payload. When
 * TrueHrUtils.statusCodeChecker accepts the code, checkNotify pushes notify data into
 * MenuDataManager and MyProfile, and getEmail stores email_cc in TrueHrPreference. Otherwise the
 * listener receives the server's code and text. Transport failures call the no-argument onFailure,
 * and failures are also written to HrApplication.log_report when it is set; both the listener and
 * log_report may be null.
 */
package com.wellero.truehr.connection;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.truehr.HrApplication;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.util.TrueHrUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueHrConnection {

	public interface OnTrueHrConnectionListener {
		
		public void onSuccess();
		
		public void onFailure();
		
		/**
		 * Receives the server's status_code and status_txt when the envelope reports a code the
		 * checker rejects.
		 */
		public void onFailure(String statusCode, String statusTxt);
	}
	
	public static void checkNotify(final Context context, String token, String myempid, String emplid, 
			final OnTrueHrConnectionListener listener){
		RequestParams params = TrueHrRestClient.initCheckNotifyParams(token, myempid, emplid);
    	TrueHrRestClient client = new TrueHrRestClient();
    	// Full URL with its query string, used only in log entries; the request itself receives
    	// the endpoint and params separately.
    	final String url = TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_CHECK_NOTIFY, params);
    	client.get(context, TrueHrRestClient.API_CHECK_NOTIFY, params, new JsonHttpResponseHandler(){

    		@Override
    		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			try {
    				JSONObject jsonRes = response.getJSONObject("response");
    				String status_code = jsonRes.getString("status_code");
    				String status_txt = jsonRes.getString("status_txt");
    				if(TrueHrUtils.statusCodeChecker(status_code)){
    					// From here response points at the data object, so a later JSONException
    					// logs data rather than the whole envelope.
    					response = response.getJSONObject("data");
    					MenuDataManager.getInstance(context).updateNotify(response);
    					MyProfile.getInstance(context).notify = response.getString("myprofile");
    				}else{
    					if(listener != null){
    						listener.onFailure(status_code, status_txt);
    					}
    					if(HrApplication.log_report != null){
							HrApplication.log_report.Log(
									"H", 
									status_code, 
									"B", 
									url, 
									response.toString());
						}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				if(HrApplication.log_report != null){
						HrApplication.log_report.Log(
								"H", 
								"A", 
								"A", 
								url, 
								response.toString());
					}
    			}
   				
    			// Runs after every outcome above, including after onFailure(code, text) and after
    			// a JSONException, so a listener can receive both callbacks for one response.
    			if(listener != null){
    				listener.onSuccess();
    			}
    		}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				String responseString, Throwable throwable) {
    			super.onFailure(statusCode, headers, responseString, throwable);
    			if(listener != null){
    				listener.onFailure();
    			}
    			// Transport failures are logged with the literal code "500", whatever statusCode
    			// was.
    			if(HrApplication.log_report != null){
					HrApplication.log_report.Log(
							"H", 
							"500", 
							"H", 
							url, 
							responseString);
				}
    		}
    	});
	}
	
	public static void getEmail(final Context context, String token, String myempid,
			final OnTrueHrConnectionListener listener){
		RequestParams params = TrueHrRestClient.initGetEmailParams(token, myempid);
		TrueHrRestClient client = new TrueHrRestClient();
		final String url = TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_GET_EMAIL, params);
		client.get(context, TrueHrRestClient.API_GET_EMAIL, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONObject jsonRes = response.getJSONObject("response");
					String status_code = jsonRes.getString("status_code");
					String status_txt = jsonRes.getString("status_txt");
					if(TrueHrUtils.statusCodeChecker(status_code)){
						JSONObject jsonObject = response.getJSONObject("data");
						TrueHrPreference.setCcEmail(context, jsonObject.getString("email_cc"));
					}else{
						if(HrApplication.log_report != null){
							HrApplication.log_report.Log(
									"G", 
									status_code, 
									"B", 
									url, 
									response.toString());
						}
						if(listener != null){
							listener.onFailure(status_code, status_txt);
						}
						// Returning here keeps onSuccess from following onFailure, unlike
						// checkNotify.
						return;
					}
				} catch (JSONException e) {
					// A malformed body is not logged and still ends in onSuccess below.
					e.printStackTrace();
				}
				if(listener != null){
					listener.onSuccess();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(listener != null){
					listener.onFailure();
				}
				if(HrApplication.log_report != null){
					HrApplication.log_report.Log(
							"G", 
							"500", 
							"H", 
							url, 
							responseString);
				}
			}
		});
		}
}
