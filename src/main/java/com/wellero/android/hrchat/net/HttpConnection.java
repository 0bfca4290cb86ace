/*
 * Runs HTTP requests on background threads and reports each result to one HttpEventListener,
 * tagged with the caller's type string. Each public request method starts a new Thread and
 * performs a GET, a raw POST or a multipart POST. It reads the whole response body into memory,
 * then calls dataReceived with the bytes or dataError with a message, so callbacks arrive on that
 * worker thread while the calling method has already returned. Each thread reads the timeout field
 * when it runs, so setTimeout affects requests whose threads have not yet connected.
 */
package com.wellero.android.hrchat.net;

import android.util.Log;

import com.wellero.android.hrchat.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnection {

   protected static final int CONTENT_LENGTH_BYTE_SIZE = 3;

   private static final String GET   = "GET";
   private static final String POST  = "POST";

   /**
    * Static, so every instance shares it, and whichever GET or POST thread ran last overwrites it.
    */
   private static String CONNECTION_TYPE = GET;

   private HttpEventListener listener;

   private boolean alive = true;

   private boolean isLog = true;
   /**
    * Milliseconds, used for both connect and read; the constructor sets 60000.
    */
   private int timeout;

   private int waitProcess = 0;

   public HttpConnection(HttpEventListener listener) {
      this.timeout  = 60000;
      this.listener = listener;

   }

   /**
    * Returns immediately; the outcome arrives through the listener from the new thread.
    */
   public void connectionGet(final String type, final String url) {
      Thread t = new Thread(new Runnable() {

         public void run() {
            try {
               CONNECTION_TYPE = GET;
               HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

               Utility.log("HttpConnection","URL- " + url);

               conn.setConnectTimeout(timeout);
               conn.setReadTimeout(timeout);
               conn.setAllowUserInteraction(false);
               conn.setInstanceFollowRedirects(true);
               conn.setUseCaches(false);
               conn.setDoInput(true);
               conn.setDoOutput(false);
               conn.setRequestMethod("GET");
               conn.setRequestProperty("Content-Type", "application/octet-stream");
               conn.connect();

               int resCode = conn.getResponseCode();
               // Only 200 counts as success; any other code, including other 2xx codes, goes to
               // the error branch.
               if(resCode == HttpURLConnection.HTTP_OK) {
                  InputStream is = conn.getInputStream();
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  int read;
                  // Reads one byte at a time into memory, so the whole body must fit in the heap
                  // before the listener sees it.
                  while ((read = is.read()) != -1) {
                     bos.write(read);
                  }
                  byte[] resPack = bos.toByteArray();

                  bos.close();
                  // An empty 200 body triggers no callback, so the listener hears nothing for that
                  // request.
                  if (resPack != null && resPack.length > 0) {
                     if (HttpConnection.this.listener != null)
                        HttpConnection.this.listener.dataReceived(type, resPack);
                  }
               } else {
                  try {
                     log("HttpReceiver", "URL - " + url);
                     log("HttpReceiver", "Listening - Other HTTP_RESPONSE_CODE" + resCode);
                     // Error codes for types containing "avatar" are logged but not passed to the
                     // listener.
                     if(type.indexOf("avatar") == -1){
                        listener.dataError(type, "Listening - Other HTTP_RESPONSE_CODE "+resCode);
                     }
                  } catch (Exception e) {
                  }
               }
               conn.disconnect();
            } catch (Exception e) {
               log("HttpConnection", "Error - " + e.toString());
               listener.dataError(type, "Connection Error - " + e.toString());
            }
         }
      });
      t.start();
   }

   /**
    * Sends content as the raw request body with an explicit Content-Length. A null content fails
    * with NullPointerException, which is caught and reported as a connection error.
    */
   public void connectionPost(final String type, final String url, final byte[] content) {
      Thread t = new Thread(new Runnable() {

         public void run() {
            try {
            	CONNECTION_TYPE = POST;

                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Length",""+content.length);
                conn.connect();
                // The body must be fully written and the stream closed before getResponseCode
                // reads the reply.
                OutputStream os = conn.getOutputStream();
                os.write(content);
                os.flush();
                os.close();
                
                int resCode = conn.getResponseCode();
               if(resCode == HttpURLConnection.HTTP_OK) {
                  InputStream is = conn.getInputStream();
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  int read;
                  while ((read = is.read()) != -1) {
                     bos.write(read);
                  }
                  byte[] resPack = bos.toByteArray();
                  bos.close();
                  if (resPack != null && resPack.length > 0) {
                     if (HttpConnection.this.listener != null)
                        HttpConnection.this.listener.dataReceived(type, resPack);
                  } else {
                     try {
                        log("HttpReceiver", "Receive - Content length is zero.");
                     } catch (Exception e) {
                     }
                  }
               } else {
                  try {
                     log("HttpReceiver", "Listening - Other HTTP_RESPONSE_CODE"+ resCode);
                     // No avatar filter here: every non-200 code is reported to the listener.
                     listener.dataError(type, "Listening - Other HTTP_RESPONSE_CODE"+resCode);
                  } catch (Exception e) {}
               }
               conn.disconnect();
            } catch (Exception e) {
               log("HttpConnection", "Error - " + e.toString());
               listener.dataError(type, "Connection Error - " + e.toString());
            }
         }
      });
      t.start();
   }

   /**
    * Uploads an optional file part plus one text part per map entry, using Apache HttpClient's
    * multipart entity instead of HttpURLConnection.
    */
   public void connectionPostMultipart(final String type, final String url, final HashMap param,
   		final File data, final String mimeType, final String imgName, final String paramImage) {
      Thread t = new Thread(new Runnable() {

         public void run() {
            try {
               HttpClient httpClient = new DefaultHttpClient();
   			HttpPost postRequest = new HttpPost(url);

   			MultipartEntity multipartContent = new MultipartEntity();
   			if (data != null) {
   				FileBody fb;
   				// With a null mimeType, FileBody uses its own default content type.
   				if (mimeType != null) {
   					fb = new FileBody(data, mimeType);
   				} else {
   					fb = new FileBody(data);
   				}
   				multipartContent.addPart(paramImage, fb);
   			}
   			Set key = param.keySet();
   			Object[] obj = key.toArray();
   			for (int i = 0; i < obj.length; i++) {

                      // Keys and values both become strings through String.valueOf, so a null
                      // value is sent as the text "null".
                      multipartContent.addPart(String.valueOf(obj[i]), new StringBody(String.valueOf(param.get(String.valueOf(obj[i])))));
   			}

   			postRequest.setEntity(multipartContent);

   			// No status check here: the body goes to dataReceived whatever the response code, as
   			// long as it is non-empty.
   			HttpResponse res = httpClient.execute(postRequest);
                  InputStream is = res.getEntity().getContent();
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  int read;
                  while ((read = is.read()) != -1) {
                     bos.write(read);
                  }
                  byte[] resPack = bos.toByteArray();

                  if (resPack != null && resPack.length > 0) {
                     if (HttpConnection.this.listener != null)
                        HttpConnection.this.listener.dataReceived(type, resPack);
                  }
                  res.getEntity().getContent().close();
            } catch (Exception e) {
               log("HttpConnection", "Error - " + e.toString());
               listener.dataError(type, "Connection Error - " + e.toString());
            }
         }
      });
      t.start();
   }


   /**
    * Sends the same request as the File variant, but builds the part from an in-memory byte array,
    * with imgName as its file name and no content type set.
    */
   public void connectionPostMultipart(final String type, final String url, final HashMap param,
		   final byte[] data, final String imgName, final String paramImage) {
      Thread t = new Thread(new Runnable() {

         public void run() {
            try {
               HttpClient httpClient = new DefaultHttpClient();
   			HttpPost postRequest = new HttpPost(url);

   			MultipartEntity multipartContent = new MultipartEntity();
   			if (data != null) {
   			    InputStreamBody  isb = new InputStreamBody(new ByteArrayInputStream(data),imgName);
   			    
   				multipartContent.addPart(paramImage,  isb);
   			}
   			Set key = param.keySet();
   			Object[] obj = key.toArray();
   			for (int i = 0; i < obj.length; i++) {

                      multipartContent.addPart(String.valueOf(obj[i]), new StringBody(String.valueOf(param.get(String.valueOf(obj[i])))));
   			}

   			postRequest.setEntity(multipartContent);

   			HttpResponse res = httpClient.execute(postRequest);
                  InputStream is = res.getEntity().getContent();
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  int read;
                  while ((read = is.read()) != -1) {
                     bos.write(read);
                  }
                  byte[] resPack = bos.toByteArray();

                  if (resPack != null && resPack.length > 0) {
                     if (HttpConnection.this.listener != null)
                        HttpConnection.this.listener.dataReceived(type, resPack);
                  }
                  res.getEntity().getContent().close();
            } catch (Exception e) {
               log("HttpConnection", "Error - " + e.toString());
               listener.dataError(type, "Connection Error - " + e.toString());
            }
         }
      });
      t.start();
   }


   /**
    * Writes at warning level; isLog starts true and nothing in this class changes it.
    */
   private void log(String title, String desc) {
      if (isLog) {
         Log.w(title, desc);
      }
   }

   /**
    * Protected, so only subclasses and classes in this package can change the timeout.
    */
   protected void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   public int getWaitProcessTime() {
      return waitProcess;
   }

   public void setWaitProcessTime(int waitProcess) {
      this.waitProcess = waitProcess;
   }
}
