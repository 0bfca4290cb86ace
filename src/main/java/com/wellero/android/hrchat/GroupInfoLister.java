package com.wellero.android.hrchat;

/**
 * Callback with separate success and failure notifications that carry no data.
 */
public interface GroupInfoLister {
	void onSuccess();
	void onFail();
}
