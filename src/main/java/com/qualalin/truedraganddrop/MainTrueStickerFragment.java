/*
 * Runs a chat input bar that switches between a text box, a sticker picker and a media menu.
 * Stickers dragged from the drag area onto the drop area are queued there and sent through a
 * SendStickerListener. The host reports each send's outcome back through the
 * ReceiveStickerListener. Photo and video pickers, cameras and previews are started from the
 * parent fragment, and their results are routed by request code in onActivityResult to preview
 * screens or to the send listener. setFragmentManager must be called before onCreateView, and
 * onAttach computes the cell size that the view setup uses. capture_path carries the camera file
 * path from the capture call to its result handler.
 */
package com.qualalin.truedraganddrop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belveza.dragarea.DragArea;
import com.belveza.dragarea.DragEvent;
import com.belveza.dragarea.OnDragListener;
import com.wellero.americano.photolibrary.PhotoLibraryActivity;
import com.wellero.americano.plimage.PLImage;
import com.wellero.americano.plimagepreview.PLImagePreviewActivity;
import com.wellero.android.dialog.ToolAlertDialog;
import com.qualalin.truedraganddrop.adapter.StickerMainTabsPagerAdapter;
import com.qualalin.truedraganddrop.listener.ReceiveStickerListener;
import com.qualalin.truedraganddrop.listener.SendStickerListener;
import com.qualalin.truedraganddrop.pager.FixedTabsAdapter;
import com.qualalin.truedraganddrop.pager.FixedTabsView;
import com.qualalin.truedraganddrop.util.PictureGetterIntent;
import com.qualalin.truedraganddrop.util.StickerUtils;
import com.qualalin.truedraganddrop.widget.DropAreaLayout;
import com.qualalin.truedraganddrop.widget.PreviewIntent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Needs setStickerListener before any send path runs: the text, media and result handlers call the
 * listener without a null check, and only the delayed sticker send checks for null.
 */
public class MainTrueStickerFragment extends Fragment {

	private StickerMainTabsPagerAdapter mPagerAdapter;
	private FixedTabsAdapter mFixedTabsAdapter;
	private ViewPager mPager;
	/**
	 * Sticker grid cell size in pixels: a quarter of the screen width, computed in onAttach and
	 * used in onCreateView to size the pager.
	 */
	private int width;
	private String[] mStickerTitle;
	private FixedTabsView mFixedTabs;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private Vector<HashMap<String, String>> vData;
	private ImageView imv_arrow;
	private LinearLayout input_sticker_layout;
	private RelativeLayout head_layout, drop_layout;
	private LinearLayout input_media_layout;

	private LinearLayout message_layout;
	private ImageButton btn_input, btn_send, btn_image;

	private RelativeLayout btn_choose_a_photo,
			btn_camera,
			btn_choose_a_video,
			btn_take_a_video;

	private EditText edt_input;
	/**
	 * Static, so every instance shares the views from the most recently created view; the receive
	 * listener and the drop listener both act on these.
	 */
	public static DragArea dragArea;
	public static DropAreaLayout dropArea;
	private SendStickerListener mStickerListener;

	private FragmentManager mFragmentManager;

	/**
	 * Request codes for the preview activity; onActivityResult forwards OK results to the send
	 * listener and reopens the matching picker on cancel.
	 */
	public static final int PREVIEW_PICTURE = 81;
	public static final int PREVIEW_VIDEO = 82;

	public static final String MEDIA_TYPE_PHOTO = "photo";
	public static final String MEDIA_TYPE_VIDEO = "video";
	public static final String MEDIA_TYPE_AUDIO = "audio";
	private final int GET_PHOTO = 16;
	private final int GET_VIDEO = 17;
	/**
	 * Picture capture paths are also saved to shared preferences so managePictureCaptureIntent can
	 * recover one when this field is empty; video capture paths live only here.
	 */
	private String capture_path = "";

	/**
	 * Handed to the host through getReceiveStickerListener so it can report each sticker send's
	 * outcome back to the drop-area queue; on error the send listener goes along with the failed
	 * id.
	 */
	private ReceiveStickerListener mReceiveStickerListener = new ReceiveStickerListener() {
		@Override
		public void onSuccess(String statusCode, String id) {
			dropArea.pollQueue();
		}

		@Override
		public void onError(String statusCode, String id) {
			dropArea.errorQueue(id, mStickerListener);
		}
	};

	public MainTrueStickerFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		display.getMetrics(metrics);

		// Integer division, e.g. a 1080-pixel-wide screen gives 270, and a 1081-pixel one also
		// gives 270.
		width = (metrics.widthPixels / 4) ;
	}

	public void setStickerListener(SendStickerListener listener) {
		mStickerListener = listener;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	public ReceiveStickerListener getReceiveStickerListener() {
		return mReceiveStickerListener;
	}

	/**
	 * Returns true only when it closed a panel, so a caller can tell whether the press was used;
	 * if both panels are open, only the sticker panel closes.
	 */
	public boolean toggle() {
		boolean result = false;
		if (input_sticker_layout.getVisibility() == View.VISIBLE) {
			hideSticker();
			result = true;
			btn_input.setTag("keyboard");
			btn_input.setImageResource(R.drawable.ic_chat_sticker);
			drop_layout.setVisibility(View.GONE);
			message_layout.setVisibility(View.VISIBLE);
		} else if (input_media_layout.getVisibility() == View.VISIBLE) {
			input_media_layout.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tabs, container, false);
		dragArea = (DragArea) v.findViewById(R.id.drag_area);
		dropArea = (DropAreaLayout) v.findViewById(R.id.drop_area);

		drop_layout = (RelativeLayout) v.findViewById(R.id.drop_layout);

		message_layout = (LinearLayout) v.findViewById(R.id.message_layout);
		btn_send = (ImageButton) v.findViewById(R.id.btn_send);

		edt_input = (EditText) v.findViewById(R.id.edt_area);


		edt_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the EditText's own touch handling (focus, caret,
				// keyboard) in place, while the media panel is closed 200 ms later.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideInputMediaLayout();									
				}
				return false;
			}
		});

		imv_arrow = (ImageView) v.findViewById(R.id.sticker_imv_arrow);
		imv_arrow.setVisibility(View.GONE);
		head_layout = (RelativeLayout) v.findViewById(R.id.head_input_layout);
		input_sticker_layout = (LinearLayout) v.findViewById(R.id.input_sticker_layout);

		mStickerTitle = mActivity.getResources().getStringArray(R.array.sticker_tab);
		mPager = (ViewPager) v.findViewById(R.id.tab_pager);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event before the pager's own touch handling runs, so
				// page changes come through the tab strip.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}
		});

		initViewPager(mStickerTitle.length, Color.WHITE, Color.BLACK);


		mFixedTabs = (FixedTabsView) v.findViewById(R.id.fixed_icon_tabs);
		DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPager.getLayoutParams();

		// Two sticker rows plus 16 dp rounded to pixels, e.g. width 270 at density 3.0 gives 540 +
		// (int) 48.5 = 588.
		layoutParams.height =  width*2 + (int) (16 * displayMetrics.density + 0.5); // (add size grid column sticker (*2) + size grid sticker cate)
		mPager.setLayoutParams(layoutParams);

		mInflater = inflater;
		mFixedTabsAdapter = new FixedTabsAdapter(mActivity);
		mFixedTabsAdapter.setTitle(mStickerTitle);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mPager);
		// Refreshes the pager after the tabs are bound to it.
		mPagerAdapter.notifyDataSetChanged();
		mFixedTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the adapter's notion of the current page in step with the tab strip.
				mPagerAdapter.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		OnDragListener dropListener = new OnDragListener() {
			@Override
			public void onDrag(View view, DragEvent dragEvent) {
				switch (dragEvent.getAction()) {
					case DragEvent.ACTION_DROP:
						// a sticker was dropped on the drop area
						final CharSequence dropText = dragEvent.getBundle().getCharSequence("number");
						// A square as tall as the measured drop area, so the sticker fills the
						// strip's height.
						RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dropArea.getMeasuredHeight(), dropArea.getMeasuredHeight());
						layout.leftMargin = 10;
						view.setDrawingCacheEnabled(true);
						View content = mInflater.inflate(R.layout.sticker_item_layout, null);
						content.setTag(dropText.toString());
						ProgressBar pb = (ProgressBar) content.findViewById(R.id.sticker_item_progressbar);
						pb.setIndeterminate(true);
						pb.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.anim.sticker_progress));

						final ImageView imv = (ImageView) content.findViewById(R.id.sticker_item_imv_sticker);
						imv.setLayoutParams(layout);
						// If the asset can't be opened, the stack trace is printed and the image
						// stays empty, but the item is still queued and sent.
						try {
							final String assetName = StickerUtils.getFileName(dropText.toString().split("_"),"png");

							InputStream ims = mActivity.getResources().getAssets().open(
									assetName);

							// load image as Bitmap
							Bitmap bmp = BitmapFactory.decodeStream(ims);
							imv.setImageBitmap(bmp);
							ims.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						// The send happens only when addQueue accepts the item, and it is delayed
						// 500 ms on the main looper; the text goes out wrapped in parentheses, so
						// sticker text X is sent as "(X)".
						if (dropArea.addQueue(content)) {
							Handler handler = new Handler(mActivity.getMainLooper());
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									if (mStickerListener != null) {
										mStickerListener.sendSticker("(" + dropText + ")");
									}
								}
							}, 500);
						}
						break;
					default:
						break;
				}
			}
		};


		//////////////////////////////// Media ///////////////////////////////////////

		btn_image = (ImageButton) v.findViewById(R.id.sticker_btn_image); 
		btn_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening the media panel hides the keyboard first; hideSticker runs in both
				// cases, so the bar also drops back to text mode.
				if (input_media_layout.getVisibility()==View.GONE) {
					hideKeyboard(mActivity);
					input_media_layout.setVisibility(View.VISIBLE);
				} else {
					input_media_layout.setVisibility(View.GONE);
				}
				hideSticker();
			}
		});

		btn_input = (ImageButton) v.findViewById(R.id.sticker_btn_input); //sticker mode / text mode
		btn_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tag holds the current mode and must be non-null here. "keyboard" means text
				// mode is showing, so a press enters sticker mode. Any other value toggles the
				// sticker panel and forces the text layout back.
				String tag = v.getTag().toString();
				if (tag.equals("keyboard")) {
					btn_input.setTag("sticker");
					btn_input.setImageResource(R.drawable.ic_chat_typemode);
					drop_layout.setVisibility(View.VISIBLE);
					message_layout.setVisibility(View.GONE);
					showSticker();
				} else {
					if (input_sticker_layout.getVisibility() == View.VISIBLE) {
						hideSticker();
					} else {
						showSticker();
					}
					btn_input.setTag("keyboard");
					btn_input.setImageResource(R.drawable.ic_chat_sticker);
					drop_layout.setVisibility(View.GONE);
					message_layout.setVisibility(View.VISIBLE);
				}

				input_media_layout.setVisibility(View.GONE);
			}
		});


		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = edt_input.getText().toString();
				// Only text with something besides whitespace is sent, and it is sent untrimmed;
				// the field is cleared only after a send.
				if (message.length() != 0) {
					if (message.trim().length() != 0) {
						mStickerListener.sendMessage(message);
						edt_input.setText("");
					}
				}
			}
		});
		// Registers the drop handler for the drop area as the target of drags that start in the
		// drag area.
		dragArea.addDragListener(dropArea, dropListener);

		initInputMediaLayout(v);
		return v;
	}

	public void hideInputMediaLayout() {	
		
		// Posts on the main looper, so the panel closes 200 ms later whichever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				input_media_layout.setVisibility(View.GONE);
			}
		}, 200);
	}



	private void initInputMediaLayout(View v) {
		input_media_layout = (LinearLayout) v.findViewById(R.id.input_media_layout_root);
		input_media_layout.setVisibility(View.GONE);



		btn_choose_a_photo 	= (RelativeLayout) input_media_layout.findViewById(R.id.btn_choose_a_photo);
		btn_choose_a_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo library allows up to five images; its result comes back under request
				// code 120 with the selection in "image_lists".
				Intent pickImage = new Intent(mActivity, PhotoLibraryActivity.class);
				pickImage.putExtra("max_image_request", 5);
				getParentFragment().startActivityForResult(
						pickImage,
						120);

				hideInputMediaLayout();
			}
		});

		btn_camera 			= (RelativeLayout) input_media_layout.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is stored both in the field and in preferences, so the capture result
				// can still be handled if the field has been reset.
				capture_path = PictureGetterIntent.startPictureCaptureIntent(getParentFragment());
				setTempPath(capture_path);
				Log.e("Truehr", "call capture path = " + capture_path);
				
				hideInputMediaLayout();
			}
		});


		btn_choose_a_video 	= (RelativeLayout) input_media_layout.findViewById(R.id.btn_choose_a_video);
		btn_choose_a_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureGetterIntent.startVideoGetterIntent(getParentFragment());
				hideInputMediaLayout();
			}
		});


		btn_take_a_video   	= (RelativeLayout) input_media_layout.findViewById(R.id.btn_take_a_video);
		btn_take_a_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the photo path, this one is not saved to preferences;
				// manageVideoCaptureIntent reads only the field.
				capture_path = PictureGetterIntent.startVideoCaptureIntent(getParentFragment());
				hideInputMediaLayout();
			}
		});
	}



	public ImageButton getButtonImage() {
		return btn_image;
	}

	public ImageButton getButtonSend() {
		return btn_send;
	}

	public EditText getEditTextInput() {
		return edt_input;
	}

	/**
	 * count and the two colours go straight to the adapter; mFragmentManager is null here unless
	 * setFragmentManager ran first.
	 */
	private void initViewPager(int count, int color, int shadowColor) {

		mPagerAdapter = new StickerMainTabsPagerAdapter(mActivity, mFragmentManager, mStickerTitle, count, color, shadowColor);
		mPagerAdapter.setStickerData(vData);
		mPager.setAdapter(mPagerAdapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("Truehr", "destroy");
	}

	/**
	 * Closing the sticker panel always returns the bar to text mode too: the tag is reset to
	 * "keyboard" and the message row is shown again.
	 */
	public void hideSticker() {
		input_sticker_layout.setVisibility(View.GONE);
		imv_arrow.setVisibility(View.GONE);
		btn_input.setTag("keyboard"); // sticker / text
		btn_input.setImageResource(R.drawable.ic_chat_sticker);
		drop_layout.setVisibility(View.GONE);
		message_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * The panel appears 400 ms after the keyboard is hidden; a hideSticker inside that window is
	 * followed by the delayed show.
	 */
	private void showSticker() {
		hideKeyboard(mActivity);
		Handler hand = new Handler(mActivity.getMainLooper());
		hand.postDelayed(new Runnable() {
			@Override
			public void run() {
				imv_arrow.setVisibility(View.VISIBLE);
				input_sticker_layout.setVisibility(View.VISIBLE);
			}
		}, 400);
	}

	/**
	 * Uses the text field's window token, so it works only once onCreateView has run.
	 */
	public void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_input.getWindowToken(), 0);
	}

	/**
	 * get indexes a two-item array, so only 0 or 1 works; e.g. get = 1 gives the title "Video" and
	 * the items "Take a Video" and "Choose From Gallery", mapped to capture and gallery pick.
	 */
	public Dialog onCreateDialog(final int get) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] menu = new String[] { "Picture", "Video" };
		builder.setTitle(menu[get]);
		String[] menu2 = new String[] { "Take a " + menu[get], "Choose From Gallery" };
		builder.setItems(menu2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (get == 0) {
					switch (which) {
						case 0:
							capture_path = PictureGetterIntent.startPictureCaptureIntent(getParentFragment());
							break;
						case 1:
							Intent pickImage = new Intent(mActivity, PhotoLibraryActivity.class);
							pickImage.putExtra("max_image_request", 5);
							getParentFragment().startActivityForResult(
									pickImage,
									120);

							break;
						default:
							break;
					}
				} else if (get == 1) {
					switch (which) {
						case 0:
							capture_path = PictureGetterIntent.startVideoCaptureIntent(getParentFragment());
							break;
						case 1:
							PictureGetterIntent.startVideoGetterIntent(getParentFragment());
							break;
						default:
							break;
					}
				}
			}
		});
		return builder.create();

	}

	/**
	 * The tapped row's index (0 Picture, 1 Video) becomes the get argument of onCreateDialog,
	 * whose dialog is shown at once.
	 */
	public Dialog onCreatePictureVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] menu = new String[] { "Picture", "Video" };

		builder.setItems(menu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onCreateDialog(which).show();
			}
		});
		return builder.create();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 120:
					// photo library / capture preview result
					mStickerListener.sendMultiImage((ArrayList<PLImage>) data.getSerializableExtra("image_lists"));

					break;
				case PREVIEW_PICTURE:
					if (data != null) {
						managePictureGetterIntent(data);
					}
					break;
				case PREVIEW_VIDEO:
					if (data != null) {
						manageVideoGetterIntent(data);
					}
					break;
				case 515:
					manageVideoCaptureIntent(data);
					break;
				case 514:
					// The returned intent itself is redirected to PreviewIntent, keeping its data;
					// type 1 and the resolved file path are added, and the preview's answer
					// returns as PREVIEW_VIDEO.
					Uri videoUri = data.getData();
					String videoPath = "";
					if (videoUri != null) {
						videoPath = StickerUtils.getRealPathFromURI(mActivity, videoUri);
					}
					data.setClass(mActivity, PreviewIntent.class);
					data.putExtra("extras_path", videoPath);
					data.putExtra("extras_type", 1);
					data.putExtra("extras_download", false);
					getParentFragment().startActivityForResult(data, PREVIEW_VIDEO);
					break;
				case 513:
					managePictureCaptureIntent(data);
					break;
				case 512:
					Uri uri;
					String fn = "";
					// Below KitKat a file path is resolved from the URI; from KitKat on, fn stays
					// empty and the preview relies on "extras_uri", while dumpImageMetaData shows
					// the file size.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						uri = data.getData();
						if (uri != null) {
							fn = StickerUtils.getRealPathFromURI(mActivity, uri);
						}
					} else {
						uri = data.getData();
						int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						dumpImageMetaData(uri);
					}
					data.setClass(mActivity, PreviewIntent.class);
					data.putExtra("extras_path", fn);
					data.putExtra("extras_type", 0);
					data.putExtra("extras_download", false);
					data.putExtra("extras_uri", uri);
					getParentFragment().startActivityForResult(data, PREVIEW_PICTURE);
					break;
				default:
					break;
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling a preview reopens the matching picker, so backing out of a preview
			// returns to choosing.
			switch (requestCode) {
				case PREVIEW_PICTURE:
					PictureGetterIntent.startPictureGetterIntent(getParentFragment());
					break;
				case PREVIEW_VIDEO:
					PictureGetterIntent.startVideoGetterIntent(getParentFragment());
					break;
				default:
					break;
			}
		}
	}

	@SuppressLint("NewApi")
	public void dumpImageMetaData(Uri uri) {

		// A null projection requests every column, so the OpenableColumns lookups below find their
		// columns.
		Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);

		try {
			// moveToFirst() returns false if the cursor has 0 rows.
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				// If the size is unknown, the value stored is null.
				String size = null;
				// A null size column means the provider doesn't know the size, so "Unknown" is
				// shown.
				if (!cursor.isNull(sizeIndex)) {
					size = cursor.getString(sizeIndex);
				} else {
					size = "Unknown";
				}
				Toast.makeText(mActivity, "size:" + size, Toast.LENGTH_LONG).show();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Nothing is sent when the result has no URI.
	 */
	private void managePictureGetterIntent(Intent data) {
		Uri uri = data.getData();
		String fn = "";
		if (uri != null) {
			fn = StickerUtils.getRealPathFromURI(mActivity, uri);
			mStickerListener.sendMedia(MEDIA_TYPE_PHOTO, fn);
		}
	}

	private void managePictureCaptureIntent(Intent data) {
		Log.e("Truehr", "capture path1 = " + capture_path);
		// Falls back to the path saved by setTempPath when the field is null or empty.
		if (capture_path == null || capture_path.length() == 0) {
			capture_path = getTempPath();
		}
		Log.e("Truehr", "capture path2 = " + capture_path);
		PLImage plImage = new PLImage();
		plImage.setRealPath(capture_path);
		Intent preView = new Intent(mActivity, PLImagePreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("plimage", plImage);
		// The preview is started with request code 120, so its answer is handled like a library
		// selection and sent with sendMultiImage.
		bundle.putInt("mode", 1);
		bundle.putBoolean("show_bottom_bar", true);
		preView.putExtras(bundle);
		getParentFragment().startActivityForResult(preView,
				120);
	}

	private void manageVideoCaptureIntent(Intent data) {

		// Whole megabytes by integer division: 52,428,799 bytes gives 49 and is sent, while
		// 52,428,800 gives 50 and shows the alert; a missing file sends nothing.
		int megaByte = 1024 * 1024;
		File file = new File(capture_path);
		if (file.exists()) {
			if (file.length() / megaByte < 50) {
				mStickerListener.sendMedia(MEDIA_TYPE_VIDEO, capture_path);
			} else {
				ToolAlertDialog.alert(mActivity, "Video is over 50 MB");
			}
		}
	}

	private void manageVideoGetterIntent(Intent data) {
		Uri uri = data.getData();
		if (uri != null) {
			// The video is resolved to a file path, then held to the same 50 MB limit as a
			// captured video.
			final String path = StickerUtils.getRealPathFromURI(mActivity, uri);
			int megaByte = 1024 * 1024;
			File file = new File(path);
			if (file.exists()) {
				if (file.length() / megaByte < 50) {
					mStickerListener.sendMedia(MEDIA_TYPE_VIDEO, path);
				} else {
					ToolAlertDialog.alert(mActivity, "Video is over 50 MB");
				}
			}
		}
	}

	private String getTempPath() {
		return getPreference(mActivity, "temp_path", "");
	}

	private void setTempPath(String path) {
		setPreference(mActivity, "temp_path", path);
	}
	/**
	 * Uses the key as both the preferences file name and the entry key; commit writes
	 * synchronously before returning.
	 */
	private  static void setPreference(Context context, String type, String value) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(type, value);
		editor.commit();
	}


	/**
	 * Reads the same file and key that setPreference writes, returning default_value when nothing
	 * has been saved.
	 */
	private static String getPreference(Context context, String type, String default_value) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		return settings.getString(type, default_value);
	}
}
