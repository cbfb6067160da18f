package app.data.parser;

import android.content.Context;

import com.rendara.utils.MLog;

import org.json.JSONObject;

import utils.AppMain;

/**
 * Reads the update description, {"versionCode","versionName","url","content"}: downloadUrl is its
 * package url when its versionCode is newer than the running app's, else null.
 */
public class UpdateInfoParser {

    public String downloadUrl;

    /**
     * PackageInfo.versionCode is deprecated on newer platform levels, but it is still read here as
     * an int.
     */
    @SuppressWarnings("deprecation")
    public void parse(String json) {
        // Cleared first, so a failure, or a version that is not newer, leaves null.
        downloadUrl = null;
        try {
            JSONObject info = new JSONObject(json);
            Context context = AppMain.ctx();
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Strictly greater: an equal versionCode is not an update.
            if (info.getInt("versionCode") > versionCode) {
                downloadUrl = info.getString("url");
            }
        } catch (Exception e) {
            MLog.e("UpdateInfoParser", "parse " + e);
        }
    }
}
