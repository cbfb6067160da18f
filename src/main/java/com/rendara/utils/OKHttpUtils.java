package com.rendara.utils;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP GETs with one shared OkHttp client. A failed request gives an empty answer.
 */
public class OKHttpUtils {

    public static OKHttpUtils ins;

    /**
     * One client for every call, so requests share its connection pool and threads.
     */
    public OkHttpClient client = new OkHttpClient();

    public static OKHttpUtils getIns() {
        if (ins == null) {
            synchronized (OKHttpUtils.class) {
                if (ins == null) {
                    ins = new OKHttpUtils();
                }
            }
        }
        return ins;
    }

    /** The body of a successful answer, else "". */
    public String getUrlStr(String url) {
        // execute() blocks until the answer arrives, so callers must not be on the main thread.
        // The try closes the response on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status also gives "", so an empty body and a failure look the same.
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            MLog.e("OKHttpUtils", url + " " + e);
            return "";
        }
    }

    /** Saves the body of a successful answer to the file; false on failure. */
    public boolean download(String url, File file) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
             FileOutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful()) {
                return false;
            }
            // bytes() holds the whole body in memory before it is written.
            out.write(response.body().bytes());
            return true;
        } catch (Exception e) {
            MLog.e("OKHttpUtils", url + " " + e);
            return false;
        }
    }
}
