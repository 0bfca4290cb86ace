package com.wellero.android.hrchat;

/**
 * Callback that receives a single integer message count.
 */
public interface MessageCountListener {
	void onMessageCount( int count);
}
