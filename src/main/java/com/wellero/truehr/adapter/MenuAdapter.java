/*
 * Lists the menu entries held in the MenuDataManager singleton, reading its list on every count
 * and item call. Each row shows an icon and a title looked up by name through ExtraResource, plus
 * a count badge. The constructor passes the profile's manager value to the singleton before any
 * row is asked for.
 */
package com.wellero.truehr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvora.tool.extraresource.ExtraResource;
import com.wellero.truehr.R;
import com.wellero.truehr.data.MenuDataManager;
import com.wellero.truehr.data.MenuModel;
import com.wellero.truehr.data.MyProfile;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflate;

    public MenuAdapter(final Context context) {
        this.mContext = context;
        inflate = LayoutInflater.from(mContext);

        MenuDataManager.getInstance(mContext).checkIsManager(MyProfile.getInstance(mContext).manager);
    }

    @Override
    public int getCount() {
        return MenuDataManager.getInstance(mContext).menu.size();
    }

    @Override
    public MenuModel getItem(int position) {
        return MenuDataManager.getInstance(mContext).menu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Recycled rows reuse the cached views, so the badge text, background and visibility are
        // set again for every row.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate.inflate(R.layout.menu_list_item, viewGroup, false);
            final ImageView imv_icon = (ImageView) convertView.findViewById(R.id.menu_imv_icon);
            final TextView txt_title = (TextView) convertView.findViewById(R.id.menu_txt_title);
            final TextView txt_noti = (TextView) convertView.findViewById(R.id.menu_txt_noti);

            holder.imv_icon = imv_icon;
            holder.txt_noti = txt_noti;
            holder.txt_title = txt_title;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuModel data = getItem(position);

        holder.imv_icon.setImageDrawable(ExtraResource.getInstance().getDrawable(data.menuIcon));
        
        // A count longer than three characters shows "..."; for example "1200" becomes "..." while
        // "999" is shown as is.
        String noti = getNoti(data.noti);
        
        holder.txt_noti.setText(noti);

        // Only the ANNOUNCEMENT and CONTACTS entries, matched ignoring case, get the badge
        // background; other rows show the count on a clear background.
        if (data.menuName.equalsIgnoreCase("ANNOUNCEMENT")
                || data.menuName.equalsIgnoreCase("CONTACTS")) {
            holder.txt_noti.setBackgroundResource(R.drawable.ic_noti);
            holder.txt_noti.setPadding(4, 4, 4, 4);
        } else {
        	holder.txt_noti.setBackgroundColor(Color.TRANSPARENT);
        }

        // A count of exactly "0" hides the badge but keeps its space; any other text, "..."
        // included, shows it.
        if (noti.equals("0"))
            holder.txt_noti.setVisibility(View.INVISIBLE);
        else
            holder.txt_noti.setVisibility(View.VISIBLE);

        holder.txt_title.setText(ExtraResource.getInstance().getString(data.menuName));
        return convertView;
    }
    
    /**
     * Expects a non-null string; only its length is checked, not whether it is a number.
     */
    private String getNoti(String noti) {
    	if(noti.length() > 3) {
    		return "...";
    	} else {
    		return noti;
    	}
    }

    static class ViewHolder {
        ImageView imv_icon;
        TextView txt_title;
        TextView txt_noti;
    }
}
