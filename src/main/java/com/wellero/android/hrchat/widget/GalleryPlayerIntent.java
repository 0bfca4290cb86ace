/*
 * Shows one image or video, given by a URL or a local path in the launching intent's extras, and
 * lets the user save a copy into a "TrueHr" folder under the public Pictures or Movies directory.
 * onStart picks that folder and looks there for an earlier saved copy under a normalized file
 * name. If one exists, it is shown; otherwise the image is loaded on a worker thread, or the video
 * is streamed from its source. The menu's download item starts either DownloadTask (for a URL) or
 * a file-copy thread (for a path). Both finish on the UI thread by setting isHasFile and
 * rebuilding the menu, which then omits the download item.
 */
package com.wellero.android.hrchat.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyneno.android.tool.utils.BitmapUtils;
import com.wellero.americano.photolibrary.utils.PhotoUtils;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GalleryPlayerIntent extends ActionBarActivity{
	private ZoomableImageView mZoomableImageView;
	private VideoView mVideoView;
	private ActionBar mActionBar;
	/**
	 * Set from the extras in onStart, where a missing key yields null. Every branch below tests
	 * for null, not for an empty string, and the URL wins whenever both are present.
	 */
	private String mUrl = "", mPath = "";
	/**
	 * Bundle.getInt returns 0 when the key is missing, so an intent without a type is treated as
	 * TYPE_IMAGE.
	 */
	private int mType = -1;
	public static final String EXTRAS_URL = "extras_url",
							   EXTRAS_PATH = "extras_path",
							   EXTRAS_TYPE = "extras_type",
							   EXTRAS_DOWNLOAD = "extras_download";
	public static final int TYPE_IMAGE = 0, TYPE_VIDEO = 1;
	private ProgressBar mProgressBar;
	private Vector<HashMap<String, String>> galleryData;
	/**
	 * Type-specific target folder such as Pictures/TrueHr, resolved in onStart before any saved
	 * copy is looked up or written.
	 */
	private File mSavePath;
	private String folderName = "TrueHr";
	/**
	 * True once a saved copy exists, or when downloading is disabled; onCreateOptionsMenu reads it
	 * to decide whether to show the download item.
	 */
	private boolean isHasFile = false;
	private ToolProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The overlay feature must be requested before setContentView, so the action bar floats
		// over the media rather than pushing it down.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_galleryplayer_intent);

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.show();
			// ARGB colour: 0xaa alpha over black gives a translucent bar.
			mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa000000")));
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

		mZoomableImageView = (ZoomableImageView) findViewById(R.id.zoomableImageView);
		mVideoView = (VideoView) findViewById(R.id.videoView);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Each invalidateOptionsMenu call after isHasFile changes re-runs this, dropping the
		// download item once a copy is saved.
		if (!isHasFile) {
			inflater.inflate(R.menu.download, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			// A playing video is paused so playback does not run behind the modal progress dialog.
			if (mType == TYPE_IMAGE) {

			} else if (mType == TYPE_VIDEO) {
				if (mVideoView != null) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}
				}
			}

			mProgressDialog = ToolProgressDialog.show(this, "", "Please wait...");

			if (mUrl != null) {
				new DownloadTask(null).execute(mUrl);
			} else if (mPath != null) {
				// The source file is captured before mPath is rewritten below, because that
				// rewrite lowercases the whole path and may name a file that does not exist.
				final File src = new File(mPath);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Normalizes mPath into the saved name, e.g. "/sdcard/DCIM/IMG_1.JPG"
							// becomes "/sdcard/dcim/img_1.jpg", whose last segment "img_1.jpg" is
							// the destination file name.
							if (mType == TYPE_VIDEO) {
								if (mPath != null) {
									mPath = getVideoFile(mPath);
								}
							} else if (mType == TYPE_IMAGE) {
								if (mPath != null) {
									mPath = getImageFile(mPath);
								}
							}

							copyFile(src, new File(mSavePath, getFilenameFromUrl(mPath)));

							// UI updates must run on the main thread; this posts them there once
							// the copy has finished.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}

									isHasFile = true;
									invalidateOptionsMenu();

									if (mType == TYPE_VIDEO) {
					        			updateVideoView();
					        		}

									// The scan request adds the saved file to the media store so
									// gallery apps list it.
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mSavePath, getFilenameFromUrl(mPath)))));
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
							// On failure only the dialog is dismissed, so isHasFile stays false
							// and the download item remains offered.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
								}
							});
						}
					}
				});
				thread.start();
			}
		}
        return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Extras are read here, not in onCreate, so this setup repeats every time the activity
		// becomes visible again.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mUrl = bundle.getString(EXTRAS_URL);
				mPath = bundle.getString(EXTRAS_PATH);
				mType = bundle.getInt(EXTRAS_TYPE);

				if (mType == TYPE_IMAGE) {
					mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				} else if (mType == TYPE_VIDEO) {
					mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
				}

				// Appends the app folder, e.g. ".../Pictures" becomes ".../Pictures/TrueHr";
				// mkdirs also creates any missing parent directories.
				mSavePath = new File(mSavePath.getAbsoluteFile() + "/" + folderName);
    			if (!mSavePath.exists()) {
    				mSavePath.mkdirs();
    			}

    			if (mType == TYPE_IMAGE) {
					mVideoView.setVisibility(View.GONE);

					File img_file = null;
					if (mUrl != null) {
						// Builds the same normalized name a save would produce, so a copy saved
						// earlier is found here and reused instead of loading the source again.
						img_file = new File(mSavePath, getImageFile(getFilenameFromUrl(mUrl)));
					} else if (mPath != null) {
						img_file = new File(mSavePath, getImageFile(getFilenameFromUrl(mPath)));
					}

					if (img_file.exists()) {
						Bitmap bmp = null;
						try {
							// Decodes the saved copy from a stream, passing 800 by 800 as the
							// requested size.
							bmp = BitmapUtils.decodeSampledBitmapFromResource(new FileInputStream(img_file), 800, 800);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						mZoomableImageView.setImageBitmap(bmp);
						mProgressBar.setVisibility(View.GONE);

						isHasFile = true;
		    			invalidateOptionsMenu();
					} else {
						isHasFile = false;

						// Network and file decoding run off the main thread; only setImageBitmap
						// and hiding the progress bar are posted back to it.
						Thread thread = new Thread(new Runnable() {

			    			@Override
			    			public void run() {
			    				try {
			    					if (mUrl != null) {
					    				URL tempUrl = new URL(mUrl);
					    			    URLConnection conn = tempUrl.openConnection();
					    			    final Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					    			    runOnUiThread(new Runnable() {

					    			    	@Override
					    					public void run() {
												mZoomableImageView.setImageBitmap(bitmap);
												mProgressBar.setVisibility(View.GONE);
					    					}
					    				});
				    				} else if (mPath != null) {
				    					// A local image is decoded at full size and passed,
				    					// together with its path, to PhotoUtils.rotateImage before
				    					// display.
				    					final Bitmap bitmap = PhotoUtils.rotateImage(mPath, BitmapFactory.decodeFile(mPath));
				    					runOnUiThread(new Runnable() {

					    			    	@Override
					    					public void run() {
												mZoomableImageView.setImageBitmap(bitmap);
												mProgressBar.setVisibility(View.GONE);
					    					}
					    				});
				    				}
			    				} catch (MalformedURLException e) {
			    					e.printStackTrace();
			    				} catch (IOException e) {
			    					e.printStackTrace();
			    				}
			    			}
			    		});
			            thread.start();
					}
				} else if (mType == TYPE_VIDEO) {
					mZoomableImageView.setVisibility(View.GONE);

					File video_file = null;
					if (mUrl != null) {
						// Saved videos use the same naming rule as downloads: a bare name gets
						// ".mp4".
						video_file = new File(mSavePath, getVideoFile(getFilenameFromUrl(mUrl)));
					} else if (mPath != null) {
						video_file = new File(mSavePath, getVideoFile(getFilenameFromUrl(mPath)));
					}

					if (video_file != null) {
						if (video_file.exists()) {
		            		// A saved copy is played from its absolute path; otherwise the view
		            		// streams the original URL or plays the original path.
		            		mVideoView.setVideoURI(Uri.parse(video_file.getAbsolutePath()));

		            		isHasFile = true;
				    		invalidateOptionsMenu();
			            } else {
			            	isHasFile = false;

				            if (mUrl != null) {
				            	mVideoView.setVideoURI(Uri.parse(mUrl));
				            } else if (mPath != null) {
				            	mVideoView.setVideoURI(Uri.parse(mPath));
				            }
			            }

						mVideoView.setMediaController(new MediaController(this));
			            // Playback starts automatically once the player is prepared, and the
			            // spinner stays visible until then.
			            mVideoView.setOnPreparedListener(new OnPreparedListener() {

			                @Override
			                public void onPrepared(MediaPlayer mp) {
			                    mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			                        @Override
			                        public void onBufferingUpdate(MediaPlayer mp, int percent) {

			                        }
			                    });
			                    mp.start();
			                    mProgressBar.setVisibility(View.GONE);
			                }
			            });
					}
				}

				// open without download
				boolean canDownload = bundle.getBoolean(EXTRAS_DOWNLOAD, true);
		    	// With EXTRAS_DOWNLOAD false the file is marked as present only to hide the
		    	// download item; nothing is saved.
		    	if (!canDownload) {
		    		isHasFile = true;
		    		invalidateOptionsMenu();
		    	}
			}
		}
	}

	/**
	 * Called after a local copy succeeds, to point the video view at the file in the save folder.
	 */
	private void updateVideoView() {
		if (mType == TYPE_VIDEO) {
			if (mVideoView != null) {
				File tmp = null;
				if (mUrl != null) {
					tmp = new File(mSavePath, getFilenameFromUrl(mUrl));
				} else if (mPath != null) {
					tmp = new File(mSavePath, getFilenameFromUrl(mPath));
				}

        		mVideoView.setVideoURI(Uri.parse(tmp.getAbsolutePath()));
        		mVideoView.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
					}
				});
			}
		}
	}

	/**
	 * Copies the whole file through NIO channels and queues the "Saved." toast on the UI thread
	 * once the transfer returns.
	 */
	private void copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    try {
	    	// transferTo copies from offset 0 for the source's full size in a single call.
	    	inChannel.transferTo(0, inChannel.size(), outChannel);
	    	runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showSaved();
				}
			});
	    } finally {
	        // Runs after success or failure alike, so both file handles are released even when the
	        // transfer throws.
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}

	private String getFilenameFromUrl(String url) {
		String result = "";
		String[] ss = url.split("/");
		if (ss.length != 0) {
			result = ss[ss.length - 1];
		}
		return result;
	}

	/**
	 * Lowercases the name and keeps it if ".png", ".jpg" or ".jpeg" occurs anywhere in it;
	 * otherwise ".png" is appended. For example, "Photo" becomes "photo.png" and "a.JPG.bak"
	 * becomes "a.jpg.bak".
	 */
	private String getImageFile(String filename) {
		String f = filename.toLowerCase();
		if ((f.indexOf(".png") != -1) ||
			(f.indexOf(".jpg") != -1) ||
			(f.indexOf(".jpeg") != -1)) {
			filename = f;
		} else {
			filename = f + ".png";
		}

		return filename;
	}

	/**
	 * Same rule for video: a name containing ".3gp" or ".mp4" is kept in lowercase, so "clip"
	 * becomes "clip.mp4".
	 */
	private String getVideoFile(String filename) {
		String f = filename.toLowerCase();
		if ((f.indexOf(".3gp") != -1) ||
			(f.indexOf(".mp4") != -1)) {
			filename = f;
		} else {
			filename = f + ".mp4";
		}

		return filename;
	}

	/**
	 * Downloads the URL given to execute into the save folder. The filename field it sets in the
	 * background is read again in onPostExecute for the media-scan broadcast.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Boolean> {
	    private ImageView view;
	    private String filename, requestUrl;
	    private String extension = null;

	    private DownloadTask(ImageView view) {
	        this.view = view;
	    }

        /**
         * Any error returns false: one while copying the stream also deletes the partial file, so
         * it is not later taken for a saved copy.
         */
        protected Boolean doInBackground(String... urls) {
        		try {
	        		filename = getFilenameFromUrl(urls[0]);
	        		if (mType == TYPE_VIDEO) {
	        			filename = getVideoFile(filename);
	        		} else if (mType == TYPE_IMAGE) {
	        			filename = getImageFile(filename);
	        		}

		        	String[] ss = filename.split(".");
		        	if (ss.length > 1) {
		        		extension = ss[ss.length - 1];
		        	}
		        	
        		// The URL itself is requested unchanged; only the local file name is normalized.
        		URL url = new URL(urls[0]);
		        int read;
		        byte[] bytes = new byte[1024];

		        URLConnection conn = url.openConnection();
		        InputStream inputStream = conn.getInputStream();
		        OutputStream outStream = null;

		        try {
		            File file = new File(mSavePath, filename);
		            outStream = new FileOutputStream(file);

		            int total = 0;
		            // Copies in chunks of 1024 bytes until read returns -1 at end of stream.
		            while ((read = inputStream.read(bytes)) != -1) {
		                total += read;
		                outStream.write(bytes, 0, read);
		            }
		            outStream.flush();
		        } catch (Exception e) {
		            e.printStackTrace();
		            new File(mSavePath, filename).delete();
		            return false;
		        } finally {
		            try { outStream.close(); inputStream.close(); } catch (Exception ex) { ex.printStackTrace(); }
		        }
        	} catch (Exception e) {
        		return false;
        	}

        	return true;
        }

        /**
         * Runs on the UI thread. The dialog is dismissed whatever the outcome, but only a
         * successful download marks the file as saved, triggers a media scan and shows the toast.
         */
        protected void onPostExecute(Boolean success) {
	        if (mProgressDialog != null) {
	        	mProgressDialog.dismiss();
	        }

	        if (success) {
	        	isHasFile = true;
	    		invalidateOptionsMenu();

	    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mSavePath, filename))));
	        	showSaved();
	        }

	        if (mType == TYPE_IMAGE) {

	        } else if (mType == TYPE_VIDEO) {

	        }
	    }
	}

	/**
	 * A short toast centered on the screen, used by both the download and the local-copy paths.
	 */
	private void showSaved() {
		Toast toast = Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
