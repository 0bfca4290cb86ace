/*
 * Builds the tab buttons of a fixed tab bar, inflating a new tab view on each call and labelling
 * it from a table of three title resources.
 */
package com.wellero.truehr.adapter;

import android.app.Activity;
import android.view.View;

import com.wellero.truehr.R;
import com.wellero.truehr.viewpager.ViewPagerTabButton;

public class FixedTabsAdapter implements TabsAdapter {

    private Activity mContext;
    private int mTitle[] = {R.string.contact_tab_name, R.string.contact_tab_group, R.string.contact_tab_project};
    private int mIcons[] = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};

    public FixedTabsAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public View getView(int position) {
        ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
        // Positions past the third get the inflated tab with no title set.
        if (position < mTitle.length) {
            tab.setText(mTitle[position]);
        }

        return tab;
    }
}
