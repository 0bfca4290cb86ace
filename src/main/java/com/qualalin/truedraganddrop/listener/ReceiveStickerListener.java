package com.qualalin.truedraganddrop.listener;

/**
 * Callback for the outcome of a sticker receive operation.
 */
public interface ReceiveStickerListener {
    public void onSuccess(String url, String description);
    public void onError(String errorCode, String message);
}
