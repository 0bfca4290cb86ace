/*
 * Keeps a ribbon icon, a splash image and a JSON screen config in the app's files directory,
 * seeding them from bundled assets and refreshing them from URLs named in the config. process
 * starts a worker thread where lastUse classifies the launch by calendar day using
 * SharedPreferences, and _subProcess then loads the config, reports show or hide decisions through
 * SplashSuccess and starts the download chain. _download fetches the config only when the server
 * Last-Modified is newer than the stored LAST_UPDATE. If the saved config parses, it then fetches
 * the ribbon and splash zips and hands each to DeCompress after checking that its entries stay
 * inside the target folder. The parsed config is cached in _sConfig, which the worker thread and
 * the isShow methods both read and write.
 */
package com.lanrevia.ribbon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyneno.android.tool.Log;
import com.cyneno.android.tool.utils.FileUtil;
import com.cyneno.android.tool.utils.zip.DeCompress;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class Ribbin {


    /**
     * Launch classification that lastUse produces: no stored day yet, the same calendar day as the
     * stored one, or a later day; _subProcess switches on it.
     */
    public enum USE_STATUS {
        NONE_USE_STATUS,
        USE_TODAY_STATUS,
        USE_MORE_TODAY,
        USE_STATUS_TEST
    }

    /**
     * Steps reported through SplashSuccess.onSplashDone; one process run can report several of
     * them in sequence, all from the worker thread.
     */
    public enum RIB_STATUS {
        RIB_NONE,
        RIB_CONFIG_LOCAL,
        RIB_CONFIG_UPDATE,
        RIB_RIB_SHOW,
        RIB_RIB_HIDE,
        RIB_SPLASH_SHOW,
        RIB_SPLASH_HIDE,
        RIB_RIB_LOCAL,
        RIB_RIB_SERVER,
        RIB_SPLASH_LOCAL,
        RIB_SPLASH_SERVER
    }

    /**
     * Archive names that _download saves under LIB_PATH, and the folders beside them that _extract
     * unpacks into and the image loaders read from.
     */
    public static final String ZIP_RIBBON = "ribbon2.zip";
    public static final String ZIP_SPLASH = "splash.zip";
    public static final String RIBBON = "ribbon2";
    public static final String SPLASH = "splash";

    public static final String SPLASH_NAMEx3 = "Default-Portrait-667h@3x";
    public static final String SPLASH_NAME = "Default.png";
    public static final String JSON_NAME = "screen_config.json";
    public static final String ICON_NAMEx3 = "ribbon@3x.png";
    public static final String ICON_NAME = "ribbon.png";

    /**
     * Used for preferences, assets and resources; the shared instance keeps the context from the
     * first getInstance call.
     */
    protected Context _context;
    /**
     * Static and reset to the context's files directory by every constructor call, so all
     * instances share the last value; the config JSON, the zips and the image folders live here.
     */
    public static String LIB_PATH = "";

    /**
     * Written by the worker thread in _subProcess and _download, and read lazily by isShowRibbon
     * and isShowSplash; null until the first load, and null again after a download whose file
     * fails to parse.
     */
    protected ScreenConfig _sConfig;
    /**
     * Set by process; every onSplashDone call checks it for null, so the loaders also run without
     * a listener.
     */
    protected SplashSuccess _load_success;
    private DeCompress _deCompress;
    /**
     * Only completion is logged; progress and failure reports from DeCompress are ignored.
     */
    private DeCompress.OnDeCompressListener deCompressListener = new DeCompress.OnDeCompressListener() {

        @Override
        public void onInitialDeCompressing(long length) {
        }

        @Override
        public void onDeCompressing(long size) {
        }

        @Override
        public void onDeCompressFailed(int code, String message) {
        }

        @Override
        public void onDeCompressCompleted() {

            Log.e("onDeCompressCompleted");
        }
    };

    /**
     * Passed to _download to choose what follows the save: TAG_JSON checks Last-Modified and
     * starts the ribbon download, TAG_ICON starts the splash download and then extracts the ribbon
     * zip, and TAG_SPLASH extracts the splash zip.
     */
    public static final int TAG_JSON = 1001;
    public static final int TAG_ICON = 1002;
    public static final int TAG_SPLASH = 1003;
    public static final String MY_PREFS_NAME = "RIBBON";

    /**
     * LAST_UPDATE holds the config's server time in milliseconds as a string, MORETHAN_DAY holds
     * the time of the last day change seen by lastUse, and LINK_CONFIG holds the jsonUrl of the
     * saved config.
     */
    private static final String LAST_UPDATE = "LAST_UPDATE";
    private static final String MORETHAN_DAY = "MORETHAN_DAY";
    private static final String LINK_CONFIG = "LINK_CONFIG";

    public static final String LINK_CONFIG_HARD = "https://splash-config.example/splash_config/screen_config_tvstopup.json";


    private static Ribbin _instance = null;

    /**
     * Lazily creates one shared instance without locking; a context passed after the first call is
     * ignored.
     */
    public static Ribbin getInstance(Context activity) {
        if (_instance == null) {
            _instance = new Ribbin(activity);
        }

        return _instance;
    }

    /**
     * The path helpers depend on an instance having been created first, because LIB_PATH is set
     * here.
     */
    public Ribbin(Context context) {
        this._context = context;
        this._sConfig = null;
        LIB_PATH = this._context.getFilesDir().getAbsolutePath();
    }

    public void splashRun(Activity fa, int backgroundColor, SplashSuccess onDone) {
    }

    public void splashRun(Activity fa) {
        splashRun(fa, Color.BLACK, null);
    }

    /**
     * Goes through the shared instance rather than this one, then makes the view fill its parent's
     * height and scale the image to fit inside it.
     */
    public void splashRun(ImageView iv) {

        BitmapDrawable splash = getInstance(this._context).loadSplashImage();
        iv.setImageDrawable(splash);
        iv.setAdjustViewBounds(true);
        iv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    /**
     * With all three keys gone, the next lastUse reports NONE_USE_STATUS and the next config
     * download treats the stored time as missing.
     */
    public void clearPreference() {
        SharedPreferences.Editor editor = _context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(LAST_UPDATE);
        editor.remove(MORETHAN_DAY);
        editor.remove(LINK_CONFIG);
        editor.apply();
    }


    /**
     * The downloads and every onSplashDone callback run on this new thread, not the main thread.
     * Calling process again replaces the listener and starts another thread that shares _sConfig.
     */
    public void process(SplashSuccess succ) {
        this._load_success = succ;

        new Thread() {
            public void run() {
                super.run();
                USE_STATUS status = lastUse();
                _subProcess(status);
            }
        }.start();

    }

    /**
     * The first call loads the config, which also copies bundled files and may fire RIB_RIB_LOCAL
     * and RIB_SPLASH_LOCAL callbacks. The result is false while no config can be read, and
     * otherwise the inverse of ribbonHidden.
     */
    public boolean isShowRibbon() {
        boolean result = false;

        if (this._sConfig == null) {
            this._sConfig = _loadJsonFromScreenConfig();
            if (this._sConfig != null) {

                if (this._sConfig.ribbonHidden) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } else {
            if (this._sConfig.ribbonHidden) result = false;
            else result = true;
        }

        return result;
    }


    /**
     * Uses the same lazy load and cached config as isShowRibbon, and returns the inverse of
     * splashHidden.
     */
    public boolean isShowSplash() {
        boolean result = false;

        if (this._sConfig == null) {
            this._sConfig = _loadJsonFromScreenConfig();
            if (this._sConfig != null) {
                if (this._sConfig.splashHidden) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } else {
            if (this._sConfig.splashHidden) result = false;
            else result = true;
        }

        return result;
    }

    /**
     * Reads LIB_PATH/ribbon2/ribbon.png, which _extract fills from the ribbon zip; if that can't
     * be decoded, the bundled asset with the same relative path is copied there and decoded again.
     */
    public BitmapDrawable loadRibbonImage() {
        String filePath = new File(LIB_PATH, RIBBON + "/" + ICON_NAME).getAbsolutePath();

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // If the second decode also fails, the returned drawable wraps a null bitmap.
        if (bitmap == null) {

            File folder = new File((FileUtil.getAppFolder(this._context)) + File.separator + RIBBON);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            try {
                InputStream ips = this._context.getResources().getAssets().open(RIBBON + "/" + ICON_NAME);
                FileUtil.saveFile(filePath, ips);
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new BitmapDrawable(this._context.getResources(), bitmap);
    }

    /**
     * Points to the same file that loadRibbonImage decodes, built from the current LIB_PATH.
     */
    public String getRibbonPath() {
        return LIB_PATH + File.separator + RIBBON + File.separator + ICON_NAME;
    }

    public String getSplashPath() {
        return LIB_PATH + File.separator + SPLASH + File.separator + SPLASH_NAME;
    }

    /**
     * Uses the same fallback as loadRibbonImage, for LIB_PATH/splash/Default.png and the bundled
     * asset splash/Default.png.
     */
    public BitmapDrawable loadSplashImage() {

        String filePath = new File(LIB_PATH, SPLASH + "/" + SPLASH_NAME).getAbsolutePath();

        Log.e("filePath = " + filePath);

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {

            File folder = new File(FileUtil.getAppFolder(this._context) + File.separator + SPLASH);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            try {
                InputStream ips = this._context.getResources().getAssets().open(SPLASH + "/" + SPLASH_NAME);

                FileUtil.saveFile(filePath, ips);
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new BitmapDrawable(this._context.getResources(), bitmap);
    }

    /**
     * v is cast without a check, so it must be an ImageView whenever the splash is shown; bg is
     * painted black whether or not the splash is shown.
     */
    public void setCenterView(View v, View bg) {

        if (isShowSplash()) {
            ImageView iv = (ImageView) v;
            BitmapDrawable splash = loadSplashImage();
            iv.setImageDrawable(splash);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if (bg != null) {
            bg.setBackgroundColor(Color.BLACK);
        }
    }


    /**
     * Compares the stored MORETHAN_DAY time with now by year and day of year in the default time
     * zone. Now is stored only when the day differs or nothing was stored, so repeated calls
     * within one day keep the first time.
     */
    public USE_STATUS lastUse() {

        USE_STATUS result = USE_STATUS.NONE_USE_STATUS;
        SharedPreferences preferences = this._context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this._context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        String lastUpdate = preferences.getString(MORETHAN_DAY, null);
        Date currentTime = Calendar.getInstance().getTime();
        if (lastUpdate != null) {

            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            cal1.setTime(currentTime);

            long strLong = Long.parseLong(lastUpdate);
            Date date = new Date();
            date.setTime(strLong);
            cal2.setTime(date);

            // For example, a stored time of 23:50 and a call at 00:10 the next day differ in
            // DAY_OF_YEAR, which gives USE_MORE_TODAY; equal day numbers in different years never
            // match.
            boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);


            if (sameDay == true) {
                result = USE_STATUS.USE_TODAY_STATUS;
            } else {
                String timeString = String.valueOf(currentTime.getTime());
                editor.putString(MORETHAN_DAY, timeString);
                editor.apply();
                result = USE_STATUS.USE_MORE_TODAY;


            }
        } else {

            String timeString = String.valueOf(currentTime.getTime());
            editor.putString(MORETHAN_DAY, timeString);
            editor.apply();
            result = USE_STATUS.NONE_USE_STATUS;
        }

        return (result);
    }


    /**
     * _isScreenConfigExist returns false, so every call re-runs _extractBundleToLibrary, which
     * parses the saved JSON if present, seeds missing files from assets and repeats the
     * RIB_RIB_LOCAL and RIB_SPLASH_LOCAL callbacks.
     */
    private ScreenConfig _loadJsonFromScreenConfig() {
        if (_isScreenConfigExist()) {
            return (null);
        } else {
            return (_extractBundleToLibrary());
        }
    }

    /**
     * Refuses the whole archive if any entry would land outside unzipLocation; otherwise it hands
     * the archive to DeCompress with the logging listener, and _deCompress keeps only the latest
     * one.
     */
    private void _extract(String zipPath, String unzipLocation) {
        if (!_entriesInside(zipPath, unzipLocation)) {
            Log.e("zip entries outside " + unzipLocation + " in " + zipPath);
            return;
        }

        this._deCompress = new DeCompress(zipPath, unzipLocation);
        this._deCompress.setOnDeCompressListener(this.deCompressListener);
        this._deCompress.execute();
    }

    /**
     * Resolves each entry against destination and compares canonical paths. The trailing separator
     * on both sides stops a sibling folder such as ribbon2x from passing as ribbon2, while an
     * entry that resolves to the folder itself is still accepted.
     */
    private static boolean _entriesInside(String zipPath, String destination) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String base = new File(destination).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destination, entries.nextElement().getName()).getCanonicalPath();
                // With destination /f/ribbon2, entry img/a.png gives /f/ribbon2/img/a.png/, which
                // starts with /f/ribbon2/; ../x.png gives /f/x.png/, which does not, so the
                // archive is rejected. An archive with no entries passes, and one that can't be
                // opened fails.
                if (!(target + File.separator).startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * USE_MORE_TODAY falls through into USE_TODAY_STATUS on purpose, so the decision callbacks
     * come from the config just loaded. USE_STATUS_TEST dereferences the config without a null
     * check.
     */
    private void _subProcess(USE_STATUS sequence) {

        switch (sequence) {
            case USE_STATUS_TEST:

                if (this._sConfig == null) this._sConfig = _loadJsonFromScreenConfig();

                this._downloadScreenConfigToLibrary(this._sConfig.jsonUrl);

                break;

            case USE_MORE_TODAY:

                this._sConfig = _loadJsonFromScreenConfig();
                if (this._sConfig != null) {
                    // The download runs synchronously and reassigns _sConfig from the saved file,
                    // or sets it to null if that file doesn't parse, in which case the check below
                    // reloads the bundled config.
                    this._downloadScreenConfigToLibrary(this._sConfig.jsonUrl);
                }

            case USE_TODAY_STATUS:

                // A config already cached, for example by an earlier isShowRibbon call, is used as
                // is; a same-day launch downloads nothing.
                if (this._sConfig == null) {
                    this._sConfig = _loadJsonFromScreenConfig();
                }

                if (this._sConfig != null) {
                    _decisionFromScreenConfig(this._sConfig);
                    // RIB_CONFIG_LOCAL follows the two show or hide callbacks, and is sent only
                    // when a config was found.
                    if (this._load_success != null)
                        this._load_success.onSplashDone(RIB_STATUS.RIB_CONFIG_LOCAL);
                }
                break;
            case NONE_USE_STATUS:
                // On first launch, the decisions come from the bundled or saved config before the
                // download starts, and no RIB_CONFIG_LOCAL is sent.
                this._sConfig = _loadJsonFromScreenConfig();

                if (this._sConfig != null) {
                    _decisionFromScreenConfig(this._sConfig);
                    this._downloadScreenConfigToLibrary(this._sConfig.jsonUrl);
                }
                break;
        }

    }

    public String _getLastUpdate() {
        return _context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_UPDATE, null);
    }

    /**
     * Also re-reads the saved JSON and stores its jsonUrl as LINK_CONFIG, so that file must
     * already exist and parse; both values are committed in one apply.
     */
    public void _saveLastUpdate (String lastUpdate) {
        SharedPreferences.Editor editor = _context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(LAST_UPDATE, lastUpdate);

        String jsonPath = LIB_PATH + "/" + JSON_NAME;
        ScreenConfig temp = _readJsonFrom(jsonPath);

        editor.putString(LINK_CONFIG, temp.jsonUrl);

        editor.apply();
    }


    private String _getLinkConfig() {
        return _context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString(LINK_CONFIG, null);
    }

    private boolean _isUpdated (String lastTime) {
        boolean result = true;

        String strLastDate = _getLastUpdate();

        if (strLastDate == null) result = true;


        return result;
    }

    /**
     * Returns null only when the text isn't a JSON object, which includes an empty or missing
     * file; a valid object with missing keys still yields a ScreenConfig holding parseJson's
     * defaults.
     */
    private ScreenConfig _readJsonFrom(String path) {
        ScreenConfig result = null;

        JSONObject jsonObject = null;
        File file = new File(path);
        StringBuilder text = new StringBuilder();

        BufferedReader br = null;
        String line;
        try {

            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            // an unreadable file leaves the text as read so far
        } finally {
            // The broad catch also covers the case where opening failed and br is still null.
            try {
                br.close();
            } catch (Exception e) {
            }
        }
        try {
            jsonObject = new JSONObject(text.toString());

            result = new ScreenConfig();
            result.parseJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (result);
    }

    /**
     * Works on flat files directly in LIB_PATH (ribbon.png, Default.png and screen_config.json),
     * unlike the image loaders, which read the ribbon2 and splash folders.
     */
    private ScreenConfig _extractBundleToLibrary() {
        ScreenConfig result = null;

        String resourcePath = LIB_PATH;

        Log.e("resourcePath = " + resourcePath);

        String iconPath = resourcePath + "/" + ICON_NAME;
        String splashPath = resourcePath + "/" + SPLASH_NAME;
        String jsonPath = resourcePath + "/" + JSON_NAME;

        File fmJson = new File(jsonPath);
        File fmIcon = new File(iconPath);
        File fmSplash = new File(splashPath);

        if (fmJson.exists()) {
            result = _readJsonFrom(jsonPath);
        } else {

            Log.e("jsonPath = " + jsonPath);

            try {
                // The bundled JSON is copied only when none is saved, so a downloaded file, once
                // present, is always preferred.
                InputStream ips = this._context.getResources().getAssets().open(JSON_NAME);
                FileUtil.saveFile(jsonPath, ips);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Checked again because the copy may have failed; LAST_UPDATE is set only when a copy
            // now exists.
            if (fmJson.exists()) {
                result = _readJsonFrom(jsonPath);

                try {
                    String list[] = this._context.getResources().getAssets().list("");

                    for (int i = 0; i < list.length; i++) {
                        String str = list[i];
                        Log.e("str = " + str);
                    }


                    // This path is relative to the process working directory, not to the assets.
                    // lastModified returns 0 when no such file exists, and with 0 stored, any
                    // parseable server Last-Modified counts as newer in _download.
                    File fileAsset = new File(JSON_NAME);
                    long milisec = fileAsset.lastModified();

                    _saveLastUpdate(Long.toString(milisec));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // RIB_RIB_LOCAL is sent whether the file was already there or was just copied, but not
        // when the copy fails; the splash block below follows the same rule.
        if (fmIcon.exists()) {
            if (this._load_success != null) this._load_success.onSplashDone(RIB_STATUS.RIB_RIB_LOCAL);
        } else {

            Log.e("iconPath = " + iconPath);

            try {
                InputStream ips = this._context.getResources().getAssets().open(RIBBON + "/" + ICON_NAME);
                FileUtil.saveFile(iconPath, ips);

                if (this._load_success != null)
                    this._load_success.onSplashDone(RIB_STATUS.RIB_RIB_LOCAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fmSplash.exists()) {
            if (this._load_success != null)
                this._load_success.onSplashDone(RIB_STATUS.RIB_SPLASH_LOCAL);
        } else {

            Log.e("splashPath = " + splashPath);

            try {
                InputStream ips = this._context.getResources().getAssets().open(SPLASH + "/" + SPLASH_NAME);
                FileUtil.saveFile(splashPath, ips);

                if (this._load_success != null)
                    this._load_success.onSplashDone(RIB_STATUS.RIB_SPLASH_LOCAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return (result);
    }

    private void _notifyUI() {

    }

    private void _downloadScreenConfigToLibrary(final String url) {
        _download(url, JSON_NAME, TAG_JSON);

    }

    private void _downloadSplashToLibrary(final String url) {
        _download(url, ZIP_SPLASH, TAG_SPLASH);
    }

    private void _downloadIconToLibrary(final String url) {
        _download(url, ZIP_RIBBON, TAG_ICON);
    }

    /**
     * Runs on the caller's thread and calls the next step of the chain directly, so a TAG_JSON
     * call returns only after both zips are fetched and handed to DeCompress. An IOException ends
     * this step and the steps it would start, but an outer step still continues after an inner one
     * fails.
     */
    private void _download(String from, String to, final int withTag) {

        String url = from;
        String outputFileName = to;
        String dir = LIB_PATH;

        // Both image folders are created on every call regardless of tag: ribbon2 under LIB_PATH
        // and splash under FileUtil.getAppFolder.
        File folderRib = new File(dir + File.separator + RIBBON);
        if (!folderRib.exists()) {
            folderRib.mkdirs();
        }

        File folderSplash = new File(FileUtil.getAppFolder(this._context) + File.separator + SPLASH);
        if (!folderSplash.exists()) {
            folderSplash.mkdirs();
        }

        Log.e("From = " + from);
        Log.e("To = " + dir + "/" + outputFileName);

        try {
            // Only the TAG_JSON branch can clear this, so the zips are fetched on every call.
            boolean haveToDownload = true;
            URL downloadUrl = new URL(url);
            File file = new File(dir, outputFileName);

            // Reading the header opens the connection, and the same connection then supplies the
            // body, so one request serves both.
            URLConnection ucon = downloadUrl.openConnection();
            String strDate = ucon.getHeaderField("Last-Modified");
            SimpleDateFormat mConnectionDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

            SharedPreferences preferences = this._context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = this._context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

            if (withTag == TAG_JSON) {
                String lastUpdate = preferences.getString(LAST_UPDATE, null);

                // The server Last-Modified header is parsed as an RFC 1123 date in English. A
                // newer server date replaces the stored LAST_UPDATE once the body is saved. If
                // parsing fails, haveToDownload stays true.
                if ((lastUpdate != null) && (strDate != null)) {
                    try {
                        Date serverDate = mConnectionDateFormat.parse(strDate);

                        long strLong = Long.parseLong(lastUpdate);
                        Date localDate = new Date();
                        localDate.setTime(strLong);

                        if (serverDate.getTime() > localDate.getTime()) {

                            haveToDownload = true;

                            Log.e("LAST_UPDATE =  " + Long.toString(strLong));


                            editor.putString(LAST_UPDATE, Long.toString(serverDate.getTime()));

                        } else {

                            haveToDownload = false;

                            Log.e("LAST_UPDATE_serverDate =  " + Long.toString(serverDate.getTime()));
                            Log.e("LAST_UPDATE_localDate =  " + Long.toString(localDate.getTime()));


                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a stored time or without the header, the config is always fetched
                    // and LAST_UPDATE is reset to 0 at once, so a later run that gets a header
                    // will see any server time as newer.
                    haveToDownload = true;

                    editor.putString(LAST_UPDATE, Long.toString(0));
                    editor.apply();
                }
            }

            if (haveToDownload) {
                Log.e("download is true = " + from);


                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // The whole body is buffered in memory, starting at 5000 bytes and growing as
                // needed, and written over the file in one write; a failure while reading leaves
                // the old file untouched.
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
                editor.apply();

            } else {
                Log.e("downdload is false = " + from);
            }

            // chain: config -> ribbon zip -> splash zip, extracting each zip after download
            if (withTag == TAG_JSON) {
                String jsonPath = LIB_PATH + "/" + JSON_NAME;

                // Runs even when the body wasn't fetched, so an unchanged config still drives the
                // zip downloads.
                this._sConfig = _readJsonFrom(jsonPath);
                // A config file that does not parse leaves no config, and the chain stops here;
                // the file is dropped so that the next load takes the bundled one again.
                if (this._sConfig != null)
                    _downloadIconToLibrary(this._sConfig.ribbonUrl);
                else
                    new File(jsonPath).delete();
            } else if (withTag == TAG_ICON) {
                // Relies on the _sConfig set by the TAG_JSON step that started this chain; the
                // splash zip is fetched and extracted before the ribbon zip is extracted.
                _downloadSplashToLibrary(this._sConfig.splashscreenUrl);
                _extract(LIB_PATH + "/" + ZIP_RIBBON, LIB_PATH + "/" + RIBBON);
            } else if (withTag == TAG_SPLASH) {
                _extract(LIB_PATH + "/" + ZIP_SPLASH, LIB_PATH + "/" + SPLASH);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean _isScreenConfigExist() {
        return (false);
    }

    /**
     * When a listener is set, sends exactly two callbacks: ribbon show or hide, then splash show
     * or hide.
     */
    private void _decisionFromScreenConfig(ScreenConfig sConfig) {

        _notifyUI();

        if (sConfig.ribbonHidden) {
            if (this._load_success != null)
                this._load_success.onSplashDone(RIB_STATUS.RIB_RIB_HIDE);
        } else {
            if (this._load_success != null)
                this._load_success.onSplashDone(RIB_STATUS.RIB_RIB_SHOW);
        }


        if (sConfig.splashHidden) {
            if (this._load_success != null)
                this._load_success.onSplashDone(RIB_STATUS.RIB_SPLASH_HIDE);
        } else {
            if (this._load_success != null)
                this._load_success.onSplashDone(RIB_STATUS.RIB_SPLASH_SHOW);
        }
    }

}
