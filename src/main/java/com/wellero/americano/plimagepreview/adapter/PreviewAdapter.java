/*
 * Supplies one list cell per entry in PLFilter.filterList, each showing the current image through
 * that filter with rounded corners, the filter's name, and a stroke frame around the cell whose
 * filter equals the image's current filter. getThumb decodes and rotates the image at a small size
 * and caches it until setImageChange swaps the image. setImageChange then asks PLFilter for
 * filtered copies of that thumb and refreshes the list on the main thread when they arrive. Until
 * that list arrives, or if it fails, every cell shows the plain thumb.
 */
package com.wellero.americano.plimagepreview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellero.americano.photolibrary.R;
import com.wellero.americano.photolibrary.utils.PhotoUtils;
import com.wellero.americano.plfilter.PLFilter;
import com.wellero.americano.plimage.PLImage;

import java.util.ArrayList;

public class PreviewAdapter extends BaseAdapter {
    private PLImage mPLImage;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Bitmap> mImageFilterList;
    private Bitmap originBitmap;
    private boolean isRounded;
    /**
     * Thumb bound in pixels, used as both maximum width and height; the constructor replaces this
     * default with the launcher icon's width.
     */
    private int maxWidth = 130;
    /**
     * Corner value passed to PhotoUtils.getRoundedCornerBitmap for every cell.
     */
    private int round = 6;

    public PreviewAdapter(Context context, PLImage plImage) {
        this.mPLImage = plImage;
        this.mContext = context;
        // The icon is decoded only to read its width, so thumbs match the icon size; it is
        // recycled right away.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        maxWidth = bmp.getWidth();
        bmp.recycle();
        this.isRounded = true;
        this.mImageFilterList = new ArrayList<Bitmap>();
        mInflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        // The count follows the filter table alone, so it is the same before and after the
        // filtered previews load.
        return PLFilter.filterList.length;
    }

    @Override
    public Integer getItem(int position) {
        return PLFilter.filterList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setImageChange(PLImage change){
        this.mPLImage = change;
        // Clearing the caches makes getThumb() decode the new image rather than reuse the old one,
        // and the cells show it until its filtered previews arrive.
        originBitmap = null;
        mImageFilterList = new ArrayList<Bitmap>();
        // getThumb decodes synchronously on the calling thread before filtering starts. Both
        // callbacks post notifyDataSetChanged to the main looper, so the refresh runs on the UI
        // thread whatever thread calls them.
        PLFilter.getImageFilterList(getThumb(),new PLFilter.OnProcessListener(){

            @Override
            public void onFinish(ArrayList<Bitmap> imageList) {
                mImageFilterList = imageList;
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail() {
                // On failure mImageFilterList is still the empty list set above, so the refresh
                // shows the unfiltered thumb in every cell.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }
    public Bitmap getThumb(){
        if (originBitmap ==null){
            // The stripped path is for rotateImage; getImageResize strips the scheme itself.
            String imagePath = mPLImage.getRealPath().replace("file://","");
            originBitmap = getImageResize(mPLImage.getRealPath(),maxWidth);
            originBitmap = PhotoUtils.rotateImage(imagePath,originBitmap);
        }
        return originBitmap;
    }
    private Bitmap getImageResize(String path,int thumb){
        String image = path.replace("file://","");
        Log.d("MIP","maxWidth:"+thumb);
        return PhotoUtils.getFitImage(mContext, image, thumb, thumb);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemPreviewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_preview, null);
            holder = new ItemPreviewHolder();
            holder.imv_thumb = (ImageView) convertView
                    .findViewById(R.id.item_preview_imv_thumb);
            holder.imv_stoke = (RelativeLayout) convertView
                    .findViewById(R.id.item_preview_imv_stoke);
            holder.txt_name = (TextView) convertView
                    .findViewById(R.id.item_preview_txt_name);
            convertView.setTag(holder);
        }else{
            holder = (ItemPreviewHolder) convertView.getTag();
        }

        Bitmap image = null;
        // Covers both the time before filtering finishes and a failed run.
        if(mImageFilterList == null || mImageFilterList.size() == 0){
            image = getThumb();
        } else {
            // Cells are matched to filters by index, so the filtered list needs at least
            // getCount() entries or this get throws.
            image = mImageFilterList.get(position);
        }

        // A new rounded bitmap is made on every getView call, including rebinds of recycled cells.
        image = PhotoUtils.getRoundedCornerBitmap(image, round);

        RelativeLayout.LayoutParams relativeParams =  (RelativeLayout.LayoutParams) holder.imv_thumb.getLayoutParams();
        // With a null image the view keeps whatever size a recycled cell had.
        if(image!=null) {
            relativeParams.height = image.getHeight();
            relativeParams.width = image.getWidth();
        }
        holder.imv_thumb.setLayoutParams(relativeParams);
        holder.imv_thumb.setImageBitmap(image);
        holder.txt_name.setText(PLFilter.filterName[position]);

        if(image!=null) {
            holder.imv_stoke.getLayoutParams().height = image.getHeight();
            holder.imv_stoke.getLayoutParams().width = image.getWidth();
        }
        holder.imv_stoke.requestLayout();

        // If mPLImage is null, the stroke and text colour stay as the recycled view left them.
        if (mPLImage != null) {
            if(PLFilter.filterList[position]==mPLImage.getFilter()){
                holder.imv_stoke.setBackgroundResource(R.drawable.stoke_round);
                holder.imv_stoke.setVisibility(View.VISIBLE);
                holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.txt_filter_selected));
            }else{
                holder.imv_stoke.setVisibility(View.INVISIBLE);
                holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.txt_filter_unselected));
            }
        }
        return convertView;
    }

    class ItemPreviewHolder {
        ImageView imv_thumb;
        RelativeLayout imv_stoke;
        TextView txt_name;
    }

}
