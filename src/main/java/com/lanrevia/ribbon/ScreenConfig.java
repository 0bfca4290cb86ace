/*
 * Holds the show flags and download URLs from the screen config JSON that Ribbin reads from disk.
 * parseJson expects special_splashscreen and special_left_icon objects, each with
 * download_url_android and hidden, plus a top-level json_config_url.
 */
package com.lanrevia.ribbon;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenConfig {

    public boolean splashHidden = false;
    public boolean ribbonHidden = false;

    public String ribbonUrl;
    public String jsonUrl;
    public String splashscreenUrl;


    public void parse(String str) {

    }

    public boolean parseString(String str) {
        boolean result = false;

        return result;
    }

    public boolean parseJson(JSONObject jsonObj) {
        boolean result = false;

        this.ribbonUrl = "";
        this.jsonUrl    = "";
        this.splashscreenUrl = "";

        // The reset comes first, so reading stops at the first missing key and leaves the later
        // fields hidden or empty; for example, special_splashscreen alone sets only the splash
        // fields.
        this.ribbonHidden = true;
        this.splashHidden = true;

        try {

            splashscreenUrl = jsonObj.getJSONObject("special_splashscreen").getString("download_url_android");
            splashHidden = jsonObj.getJSONObject("special_splashscreen").getBoolean("hidden");

            ribbonUrl = jsonObj.getJSONObject("special_left_icon").getString("download_url_android");
            ribbonHidden = jsonObj.getJSONObject("special_left_icon").getBoolean("hidden");

            jsonUrl = jsonObj.getString("json_config_url");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return result;
    }
}
