/*
 * Static helpers used across the app: a network check, handler message posting and removal, file
 * reads and writes by path, an MD5 hex digest of a path, MAC format checks and device identifiers.
 * The message helpers differ only in what they attach (nothing, a Bundle, an object or two ints)
 * and whether they take a delay.
 */
package com.rendara.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Handler messages, files and device ids. Every handler call accepts a null handler and then does
 * nothing.
 */
public class Utils {

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, 0L);
    }

    public static void sendMsg(Handler handler, int what, long delayMs) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        sendMsg(handler, data, what, 0L);
    }

    public static void sendMsg(Handler handler, Bundle data, int what, long delayMs) {
        if (handler != null) {
            // obtainMessage returns a pooled Message already targeted at this handler, so only the
            // data needs setting.
            Message msg = handler.obtainMessage(what);
            msg.setData(data);
            handler.sendMessageDelayed(msg, delayMs);
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    /**
     * arg1 and arg2 travel in the message's int fields; for example, sendMsgArg1(h, 5, 0, what,
     * 1000) delivers arg1 5 after one second.
     */
    public static void sendMsgArg1(Handler handler, int arg1, int arg2, int what, long delayMs) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delayMs);
        }
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            // Removes every pending message with this what, whatever its data or delay.
            handler.removeMessages(what);
        }
    }

    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The hex MD5 of a path, the name of its hidden marker file; empty on failure. */
    public static String enF(String path) {
        try {
            // The 16-byte MD5 digest becomes 32 lowercase hex characters. %02x prints a byte as
            // its unsigned two-digit form, so -1 prints as ff.
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFileContentForPath(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returning null rather than an empty string tells a missing or unreadable file apart
            // from an empty one.
            return null;
        }
    }

    public static boolean saveFileContentForPath(String path, String content) {
        // Overwrites any existing file. A null content throws inside the try and is reported as
        // false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A MAC written as six hex pairs joined by ':' or '-'. */
    public static boolean jyMac(String mac) {
        // matches needs the whole string to fit, so "00:1A:2B:3C:4D:5E" passes but a trailing
        // space fails. Each separator is checked on its own, so ':' and '-' may be mixed.
        return mac != null && mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    }

    /** A MAC written as twelve hex digits. */
    public static boolean jyMacLong(String mac) {
        return mac != null && mac.matches("[0-9A-Fa-f]{12}");
    }

    @SuppressWarnings("deprecation")
    public static String getOemID(Context context) {
        // The context is not used; the value comes straight from Build.SERIAL.
        return Build.SERIAL;
    }

    public static String getDevID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
