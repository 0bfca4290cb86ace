/*
 * Supplies the view shown as the tab header for a pager position.
 */
package com.qualalin.truedraganddrop.pager;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
