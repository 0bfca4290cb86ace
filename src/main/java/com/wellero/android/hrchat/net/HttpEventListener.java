/*
 * Callbacks HttpConnection uses to deliver response bytes or error text for each request type.
 */
package com.wellero.android.hrchat.net;

public interface HttpEventListener {
   public final static int REQUEST_ERROR = 0;
   public void dataReceived(String type, byte[] data);
   public void dataError(String type, String error);

}
