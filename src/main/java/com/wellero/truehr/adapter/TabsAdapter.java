/*
 * Extends the drag-and-drop pager's TabsAdapter with index-based view lookup.
 */
package com.wellero.truehr.adapter;

import android.view.View;

public interface TabsAdapter extends com.qualalin.truedraganddrop.pager.TabsAdapter {

	public View getView(int index);
}
