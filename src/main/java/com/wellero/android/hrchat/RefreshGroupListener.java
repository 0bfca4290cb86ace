package com.wellero.android.hrchat;

/**
 * Callback with one argument-free method, onRefresh, that signals a refresh.
 */
public interface RefreshGroupListener {
	void onRefresh();
}
