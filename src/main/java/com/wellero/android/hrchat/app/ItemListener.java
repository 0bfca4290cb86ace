/*
 * Callback through which list fragments report a clicked view's id and data.
 */
package com.wellero.android.hrchat.app;

import java.util.HashMap;

public interface ItemListener {
	public void onClickItem(int id, HashMap<String, String> hData);
}
