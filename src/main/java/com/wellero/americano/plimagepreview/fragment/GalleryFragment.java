/*
 * Shows a swipeable gallery of the PLImage list passed in the arguments under the KEY_ constants,
 * opening at a given index and optionally showing a bottom bar. FilePagerAdapter builds the pages.
 * The fragment finds the current page by looking up a view tagged with its index and calls onLoad
 * on it. This happens once after the initial jump and again each time scrolling comes to rest.
 */
package com.wellero.americano.plimagepreview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellero.americano.photolibrary.R;
import com.wellero.americano.plimage.PLImage;
import com.wellero.americano.plimagepreview.GalleryWidget.FilePagerAdapter;
import com.wellero.americano.plimagepreview.GalleryWidget.GalleryViewPager;
import com.wellero.americano.plimagepreview.touchgallery.TouchView.FileTouchImageView;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements View.OnClickListener {
    public final static String KEY_IMAGELISTS = "imagelists";
    public final static String KEY_START_POSITION = "start_position";
    public final static String KEY_TITLE = "title";
    public final static String KEY_SHOW_BOTTOM_BAR = "show_bottom_bar";

    private ArrayList<PLImage> mImageHolders;
    private String mTitle;
    private boolean mShowBottomBar;
    private GalleryViewPager mViewPager;
    /**
     * Set in onAttach, which the framework calls before onCreateView, where it becomes the
     * adapter's context.
     */
    private Activity mActivity;
    private RelativeLayout mBottomBar;
    private FilePagerAdapter mImageAdapter;
    private ActionBar mActionBar;
    private int mStartPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        mViewPager = (GalleryViewPager)v.findViewById(R.id.activity_image_filter_viewpager);
        // Keeps up to three pages on each side of the current one alive, so nearby pages keep
        // their loaded images while swiping.
        mViewPager.setOffscreenPageLimit(3);

        Bundle bundle = getArguments();
        if( bundle != null) {
            // With no arguments mImageHolders stays null and the adapter is built over null.
            mImageHolders = (ArrayList<PLImage>)bundle.getSerializable(KEY_IMAGELISTS);
            mStartPosition = bundle.getInt(KEY_START_POSITION,0);
            mTitle = bundle.getString(KEY_TITLE);
            mShowBottomBar = bundle.getBoolean(KEY_SHOW_BOTTOM_BAR,false);
        }
        mBottomBar = (RelativeLayout)v.findViewById(R.id.bottom_bar);
        if(mShowBottomBar){
            mBottomBar.setVisibility(View.VISIBLE);
        }else{
            mBottomBar.setVisibility(View.GONE);
        }
        // Load the current page once scrolling has settled
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The lookup boxes the index to an Integer tag, so it finds a page only if the
                    // adapter tagged its view with its position. Otherwise the result is null and
                    // nothing loads.
                    FileTouchImageView currentView = (FileTouchImageView) mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                    if (currentView != null)
                        currentView.onLoad(mImageHolders.get(mViewPager.getCurrentItem()));
                }
            }
        });
        mImageAdapter = new FilePagerAdapter(mActivity, mImageHolders);
        mViewPager.setAdapter(mImageAdapter);
        // Posted so that the jump and the page lookup run on a later pass of the UI loop, after
        // the adapter has been attached. The first page shown is loaded here directly rather than
        // waiting for the scroll listener.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(mStartPosition, false);
                // Load the initially shown page
                FileTouchImageView currentView = (FileTouchImageView) mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                if (currentView != null)
                    currentView.onLoad(mImageHolders.get(mViewPager.getCurrentItem()));
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {

    }
}
