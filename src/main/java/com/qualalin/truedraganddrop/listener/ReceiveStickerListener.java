/*
 * Callbacks for success or failure, each passing a status code and an id.
 */
package com.qualalin.truedraganddrop.listener;

public interface ReceiveStickerListener {
    public void onSuccess(String statusCode, String id);
    public void onError(String statusCode, String id);
}
