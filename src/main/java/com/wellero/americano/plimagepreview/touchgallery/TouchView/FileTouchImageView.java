/*
 * Shows one gallery image at screen fit with its PLImage filter applied. onLoad decodes and
 * rotates the file in a background ImageLoadTask, keeps that raw result in originBitmap, and
 * displays the filtered version. Once originBitmap is cached, onLoad and onLoadFilter only re-run
 * the filter on it through FilterLoadTask. Each load calls the inherited onLoading first and
 * onLoadFinish when its task posts back. setPath is a separate route that shows a file through the
 * activity's shared universal image loader, rotated and unfiltered.
 */
package com.wellero.americano.plimagepreview.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wellero.americano.photolibrary.R;
import com.wellero.americano.photolibrary.utils.PhotoUtils;
import com.wellero.americano.plfilter.PLFilter;
import com.wellero.americano.plimage.PLImage;
import com.wellero.americano.plimagepreview.PLImagePreviewActivity;

public class FileTouchImageView extends UrlTouchImageView {
    private PLImage mPLImage;
    /**
     * Public and written from ImageLoadTask's background thread; onLoad uses it as the cache check
     * that decides between a full decode and a filter-only run.
     */
    public Bitmap originBitmap;
    private Context mContext;

    public FileTouchImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        initDisplayOptions();
    }

    public FileTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        initDisplayOptions();
    }
    private DisplayImageOptions defaultOptions;

    private void initDisplayOptions() {
        // Options used only by setPath: no memory caching, a stub while loading, a 200 ms fade-in,
        // and RGB_565 pixels at two bytes each.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .delayBeforeLoading(0)
                .displayer(new FadeInBitmapDisplayer(200))
                .showImageOnLoading(R.drawable.thumb_stub)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mImageView.setVisibility(View.VISIBLE);
    }

    public void onLoad(PLImage image) {
        onLoading();
        mPLImage = image;
        // A null cache, from a first load or after detaching, forces a full decode from the file.
        if(originBitmap==null) {
            new ImageLoadTask().execute(image.getRealPath());
        } else  {
            onLoadFilter(image);
        }
    }
    public void onLoadFilter(PLImage image) {
        onLoading();
        mPLImage = image;
        // mPLImage is set before the task starts because the task reads its filter in the
        // background.
        new FilterLoadTask().execute(originBitmap);
    }
    public void setPath(String path){
        String imagePath=null;
        if(path.indexOf("file://")==-1){
            imagePath = "file://"+path;
        }else{
            imagePath = path;
        }
        PLImagePreviewActivity.imageLoader.displayImage(imagePath, mImageView,defaultOptions,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // rotateImage takes a plain file path, so the scheme is stripped back off the
                // loader's URI.
                String imagePath = imageUri.replace("file://","");
                if(bitmap != null) {
                    bitmap = PhotoUtils.rotateImage(imagePath, bitmap);
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
    public void setImageBitmap(Bitmap bitmap){
        mImageView.setImageBitmap(bitmap);
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Lets the decoded bitmap go when the page leaves the window; it is freed once neither the
        // shown image nor a running filter task holds it. The next onLoad decodes again.
        originBitmap = null;
    }
    public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String path = strings[0];
            try {
                String image = path.replace("file://","");
                // If decoding or rotating throws, the exception is only printed, and originBitmap
                // stays null or holds the unrotated decode. Filtering then proceeds on that value.
                originBitmap = PhotoUtils.getFitImage(mContext, image);
                originBitmap = PhotoUtils.rotateImage(image, originBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
           // The filter is read when the task runs, so a later onLoad that changes mPLImage before
           // this point affects which filter is applied.
           return PLFilter.getImageFilter(originBitmap, mPLImage.getFilter());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // originBitmap keeps the raw decode, so FilterLoadTask later filters it rather than
            // this result.
            // A null result shows the stub centred, unscaled.
            if(result == null){
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.thumb_stub));
            } else {
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                mImageView.setImageBitmap(result);
            }
            onLoadFinish();
        }
    }

    public class FilterLoadTask extends AsyncTask<Bitmap, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... arg) {
            // arg[0] is the originBitmap value at execute time, so the filter always starts from
            // the unfiltered decode, never from an earlier filtered result.
            return  PLFilter.getImageFilter(arg[0], mPLImage.getFilter());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the previous image in place, unlike ImageLoadTask, which shows
            // the stub.
            if(result!=null) {
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                mImageView.setImageBitmap(result);
            }
            onLoadFinish();
        }
    }
}
