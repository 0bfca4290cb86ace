/*
 * Intercepts finished API actions and, for a failed one, builds a three-part error code, logs the
 * request and reply through the LogReport, and rewrites the action's message to carry that code.
 * The first part comes from the subclass. The second is a fixed value, the HTTP status, or an API
 * status read from the reply under statusCodeTag. A one-letter category records which path
 * produced it. Every action, failed or not, is then passed on to each registered listener in the
 * order they were added.
 */
package wellero.lib.android.logreport;

import android.content.Context;

import com.cyneno.android.tool.apihandler.ApiAction;
import com.cyneno.android.tool.apihandler.ApiActionListener;
import com.cyneno.android.tool.connection2.IConnection2;
import com.cyneno.android.tool.connection2.IConnectionDescriptor;
import com.cyneno.android.tool.connection2.internet.httpclient.HttpClientConnectionDescriptor;
import com.cyneno.android.tool.connection2.internet.httpclient.HttpPostConnection;
import com.cyneno.android.tool.connection2.internet.httpclient.HttpPostMultiPartConnection;
import com.cyneno.android.tool.connection2.internet.httpurlconnection.HttpURLConnectionDescriptor;
import com.cyneno.android.tool.data.DataReader;
import com.cyneno.android.tool.data.DataReaderOption;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogReportForApiHandler implements ApiActionListener {

	/**
	 * Created by the first addListener call and null until then, which is why the remove methods
	 * and onAction check for null.
	 */
	private Vector<ApiActionListener> listeners;
	
	private Context context;
	private LogReport logReport;
	
	/**
	 * Key looked up in the reply's table data for an API-level status, consulted only when the
	 * HTTP code is 200.
	 */
	private String statusCodeTag;
	
	public LogReportForApiHandler(Context context,LogReport logReport,String statusCodeTag) {
		this.context = context;
		this.logReport = logReport;
		this.statusCodeTag = statusCodeTag;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Null listeners and ones already present (by equals) are ignored, so each listener is
	 * notified at most once per action.
	 */
	public void addListener(ApiActionListener listener){
		if(this.listeners==null){
			this.listeners = new Vector<ApiActionListener>();
		}
		if(listener!=null&&!listeners.contains(listener))
			listeners.addElement(listener);
	}
	
	public void removeAllListener(){
		if(listeners!=null)
			listeners.removeAllElements();
	}
	
	public void removeListener(ApiActionListener listener){
		if(listeners!=null)
			listeners.removeElement(listener);
	}
	
	@Override
	public void onAction(ApiAction event) {

		if(!event.isSuccess()){
			int errorCode = event.getErrorCode();
			DataReader reader = event.getReturnDataReader();
			Hashtable<String, String> param = null;
			DataReaderOption dOption = reader.getDataReaderOption();
			IConnection2 iConnection = dOption.getConnection();
			
			String code = getErrorCode(event);
			String statusCode;
			String errorStatus;
			
			// Only the two POST connection types expose request parameters; for any other
			// connection param stays null and the shorter Log overload is used.
			if(iConnection instanceof HttpPostConnection){
				param = ((HttpPostConnection)iConnection).getParams();
			}
			else if(iConnection instanceof HttpPostMultiPartConnection){
				param = ((HttpPostMultiPartConnection)iConnection).getParams();
			}
			
			// connection-level error codes reported by the API handler
			if(errorCode == 0xFFFF03){
				statusCode = "901";
				errorStatus = "T";
			}
			else if(errorCode == 0xFFFF02 ||
					errorCode == 0xFFFF00 || 
					errorCode == 0xFFFF04){
				statusCode = "902";
				errorStatus = "O";
			}
			else{
				IConnectionDescriptor iConnectionDescriptor = iConnection.getConnectionDescription();
				// Stays 0 if the descriptor is neither type or reading the response code throws,
				// giving status "0" with category "H".
				int httpCode = 0;
				if(iConnectionDescriptor instanceof HttpClientConnectionDescriptor){
					httpCode = ((HttpClientConnectionDescriptor)iConnectionDescriptor).getHttpResponse().getStatusLine().getStatusCode();
				}
				else if(iConnectionDescriptor instanceof HttpURLConnectionDescriptor){
					try {
						httpCode = ((HttpURLConnectionDescriptor)iConnectionDescriptor).getHttpUrlConnection().getResponseCode();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				statusCode = String.valueOf(httpCode);
	
				if(httpCode!=200)
					errorStatus = "H";
				else{
					// A failure despite HTTP 200 yields "B" when the reply was read and carries a
					// status, which then replaces the HTTP code, "O" when that status is missing,
					// or "A" when the read code is not 200.
					String apiStatusCode = reader.getTableData(statusCodeTag);
					if(reader.getReadCode()==200){
						if(apiStatusCode!=null){
							statusCode = apiStatusCode;
							errorStatus = "B";
						}
						else{
							errorStatus = "O";
							event.setData(getUnknownStatusCodeError());
						}
					}
					else
						errorStatus = "A";
				}
			}
			String url = iConnection.getUrl();
			String response = reader.getResponse();
			String paramStr = null;
			if(param!=null){
				// Flattens the parameters into a JSON object string; a Hashtable enumeration has
				// no fixed key order.
				JSONObject jObj = new JSONObject();
				Enumeration<String> keys = param.keys();
				while(keys.hasMoreElements())
				{
				  String key = keys.nextElement();
				  String value = param.get(key);
				  try {
					jObj.put(key, value);
				  } catch (JSONException e) {
					e.printStackTrace();
				  }
				}
				
				paramStr = jObj.toString();
			}
			// An absent response is logged as an empty string rather than null.
			if(response == null)
				response = "";
			if(paramStr!=null)
				logReport.Log(code,statusCode,errorStatus,url,paramStr,response);
			else
				logReport.Log(code,statusCode,errorStatus,url,response);
			
			// The parts are joined without separators, so code "E1", status "404" and category "H"
			// give "Error Code #E1404H" after the error text and a blank line.
			String data = event.getError()+"\n\nError Code #"+code+statusCode+errorStatus;
			event.setData(data);
		}
		
		if(listeners!=null){
			for (ApiActionListener listener:listeners) {
				listener.onAction(event);
			}
		}
	}

	protected abstract String getErrorCode(ApiAction event);
	
	protected abstract String getUnknownStatusCodeError();
	
}
