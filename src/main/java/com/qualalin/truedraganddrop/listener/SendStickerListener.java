/*
 * Callbacks that hand a sticker id, a media type and path, a text message, or a list of PLImage to
 * the implementer.
 */
package com.qualalin.truedraganddrop.listener;

import com.wellero.americano.plimage.PLImage;

import java.util.ArrayList;

public interface SendStickerListener {
    public void sendSticker(String stickerId);
    public void sendMedia(String type, String path);
    public void sendMessage(String message);
    public void sendMultiImage(ArrayList<PLImage> images);
}
