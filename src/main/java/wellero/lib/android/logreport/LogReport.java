/*
 * Records API errors by storing each Log call as a row in LogDB. The first time a given api id,
 * code and type appear on a day, it also uploads that single entry at once as a critical multipart
 * POST. checkLog later sends the stored rows of each earlier day as one summary text file. It
 * deletes that day's rows once the server answers with code 200. The identity fields set here go
 * into every upload's form parameters.
 */
package wellero.lib.android.logreport;

import android.content.Context;
import android.util.Log;

import com.cyneno.android.tool.connection2.ConnectionListener;
import com.cyneno.android.tool.connection2.IConnection2;
import com.cyneno.android.tool.connection2.internet.httpclient.HttpPostMultiPartConnection;
import com.cyneno.android.tool.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.entity.ContentType;
import org.json.JSONObject;

public class LogReport {
	
	private LogDB logDatabase;
	private Context context;
	
	private static final String URL = "https://logstore.example/response/services/logfile";
	
	private String appID = "";
	private String appName = "";
    private String appVersion = "";
    private String UDID = "";
    private String userID = "";
    private String device = "";
  
    //ERROR TYPE
    public static final String ERROR_TYPE_PARSER = "A";
    public static final String ERROR_TYPE_STANDARD_HTTP_CODE = "H";
    public static final String ERROR_TYPE_STATUS_CODE = "B";
    public static final String ERROR_TYPE_TIMEOUT = "T";
    public static final String ERROR_TYPE_OTHER = "O";
    
    private static final String CRITICAL = "critical";
    private static final String GET = "GET";
    private static final String POST = "POST";
    
	public LogReport(Context context, String appId, String appName, String appVersion, String udid, String userId, String device)
	{
		this.context = context;
		this.appID = appId;
		this.appName = appName;
		this.appVersion = appVersion;
		this.UDID = udid;
		this.userID = userId;
		this.device = device;
		
		try {
			logDatabase = new LogDB(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setAppId(String appID)
	{
		this.appID = appID;
	}
	
	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	
	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	
	public void setUDID(String UDID)
	{
		this.UDID = UDID;
	}
	
	public void setUserId(String userID)
	{
		this.userID = userID;
	}
	
	public void setDevice(String device)
	{
		this.device = device;
	}
	
	/**
	 * Returns a code made by joining the three ids after a hash, e.g. api_id 12, status 404 and
	 * type H give #12404H. This overload logs a GET with no parameter.
	 */
	public String Log(String api_id, String status_code, String err_type, String url_request, String url_response)
	{
		writeLog(api_id, status_code, err_type, url_request, null, url_response);
		return "#"+api_id+status_code+err_type;
	}
	
	/**
	 * A non-null parameter marks the entry as POST in both the stored row and the upload.
	 */
	public String Log(String api_id, String status_code, String err_type, String url_request, String parameter, String url_response)
	{
		writeLog(api_id, status_code, err_type, url_request, parameter, url_response);
		return "#"+api_id+status_code+err_type;
	}
	
	/**
	 * Builds {key:value,...} in the Hashtable's iteration order and cuts the trailing comma by
	 * dropping the last character, e.g. a=1 gives {a:1, and then {a:1}. With an empty table the
	 * cut removes the opening brace and the result is just }.
	 */
	public String getParameter(Hashtable<String, String> param){
		String str_param = "{";
		for ( Iterator<String> keys = param.keySet().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            String value = param.get(key);
            
            str_param = str_param+key+":"+value+",";
        }
		
		str_param = str_param.substring(0, str_param.length() - 1);
		
		str_param = str_param+"}";
		
		return str_param;
	}
	
	public void checkLog(){
		Date d = new Date(System.currentTimeMillis());
		// Day keys must match the pattern writeLog uses, since stored days are compared with
		// today's as plain strings.
		SimpleDateFormat simpleD = new SimpleDateFormat("yyyy MMM dd");
		SimpleDateFormat simpleT = new SimpleDateFormat("HH:mm:ss");
		
		String cDate = simpleD.format(d);
		@SuppressWarnings("unused")
		String cTime = simpleT.format(d);
		
		Vector<HashMap<String, String>> vDate = logDatabase.getDate();
		
		if(vDate != null && vDate.size() > 0)
		{
			for(int i=0;i<vDate.size();i++)
			{
				// Declared final so the listener below can delete this exact day when the reply
				// comes.
				final HashMap<String, String> hDate = vDate.elementAt(i);
				Log.d("LogDB", "Data:"+hDate.get("cDate"));
				// Today's rows are skipped, so only days before today are sent.
				if(!hDate.get("cDate").equals(cDate))
				{
					
					Vector<HashMap<String, String>> vLog = logDatabase.getLog(hDate.get("cDate"));
					String str_log="";
					
					for(int j=0;j<vLog.size();j++)
					{
						HashMap<String, String> hLog = vLog.elementAt(j);
						String code = hLog.get("api_id")+hLog.get("error_code")+hLog.get("error_type");
						   // Writes one line per row, with fields separated by pipes and led by
						   // the combined api, code and type. This is the same layout writeLog
						   // sends for a critical entry.
						   str_log+=code+"|connection_type="+ hLog.get("connection_type")+"|request="+hLog.get("request")+"|parameter="+hLog.get("parameter")+"|response="+hLog.get("response")+"|date="+hLog.get("cDate")+"|time="+hLog.get("cTime")+"\n";
					}
					
					
					Hashtable<String, String> param = new Hashtable<String, String>();
					
					param.put("app_id", appID);
					param.put("app_name", appName);
					param.put("app_version", appVersion);
					param.put("app_buildversion", appVersion);
					param.put("user_id", userID);
					param.put("udid", UDID);
					param.put("platform", "android");
					param.put("model_name", device);
					param.put("format", "json");
					param.put("model", "summary");
					
					// The file is named after today's date, not the day being sent, and the text
					// goes as the logfile part.
					IConnection2 conn = new HttpPostMultiPartConnection(context, URL, param, cDate+".txt", "logfile", 
                            str_log.getBytes(), ContentType.TEXT_PLAIN);
					
					conn.setConnectionListener(new ConnectionListener() {
						
						// Nothing is done on failure, so the day's rows stay stored and are sent
						// again on the next checkLog.
						@Override
						public void onConnectFailed(IConnection2 conn, int networkStatus, String errorMsg) {
							
						}
						
						@Override
						public void onConnected(IConnection2 conn, InputStream inputStream) {
							String str = IOUtils.readStringFromInputStream(inputStream);
							
							try {
								JSONObject json = new JSONObject(str);
								Log.d("LogDB", "log response:"+str);
								// Rows are deleted only on a JSON reply with code 200; any other
								// reply or a parse error keeps them.
								if(json.getString("code").equals("200"))
								{
									logDatabase.deleteLog(hDate.get("cDate"));	
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					});
					conn.connect();
					
				}
			}
		}
		
		
	}
	
	
	
	private void writeLog(String api_id, String err_code, String err_type, String url_request, String parameter, String url_response)
	{
	   Date d = new Date(System.currentTimeMillis());
	   SimpleDateFormat simpleD = new SimpleDateFormat("yyyy MMM dd");
	   SimpleDateFormat simpleT = new SimpleDateFormat("HH:mm:ss");
	   String cDate = simpleD.format(d);
	   String cTime = simpleT.format(d);
	   
	   String conn_type = "GET";
	   if(parameter != null)
	   {
		   conn_type = "POST";
	   }
	   
	   // The upload happens only for the first occurrence of this api, code and type today. The
	   // row itself is stored in every case below, so later duplicates reach the server only
	   // through checkLog.
	   if(!logDatabase.isExistError(api_id, err_code, err_type, cDate))
	   {
		   Hashtable<String, String> param = new Hashtable<String, String>();
			
			param.put("app_id", appID);
			param.put("app_name", appName);
			param.put("app_version", appVersion);
			param.put("app_buildversion", appVersion);
			param.put("user_id", userID);
			param.put("udid", UDID);
			param.put("platform", "android");
			param.put("model_name", device);
			// The value critical sets this upload apart from the summary uploads, which send
			// summary, and it also prefixes the file name.
			param.put("model", CRITICAL);
		   
		   String str_log_critical = ""+api_id+err_code+
				  err_type+
				  "|connection_type="+(parameter==null?GET:POST)+
				  "|request="+url_request+
				  "|parameter="+parameter+
                  "|response="+url_response+
                  "|date="+cDate+
                  "|time="+cTime+
                  "\n";
		  
		   IConnection2 conn = new HttpPostMultiPartConnection(context, URL, param, CRITICAL+"_"+cDate+".txt", "logfile", 
                   str_log_critical.getBytes(), ContentType.TEXT_PLAIN);
		   
		   conn.setConnectionListener(new ConnectionListener() {
			@Override
			public void onConnected(IConnection2 conn, InputStream inputStream) {
			}
			
			@Override
			public void onConnectFailed(IConnection2 conn, int networkStatus, String errorMsg) {
				
			}
		   });
		  
		   // Both listener methods are empty, so the upload result is ignored.
		   conn.connect();
	   }
	   
	   logDatabase.addLog(api_id, err_code, err_type,url_request, url_response, conn_type, parameter, cDate, cTime);
	   
	}
}
