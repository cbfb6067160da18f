package com.rendara.interfaces;

import androidx.collection.ArrayMap;

/**
 * Told the request headers (the access token) that media requests carry; registered through
 * VodDataManager.addTokenListener.
 */
public interface OnTokenListener {

    /**
     * token maps each header name to the value media requests send.
     */
    void onToken(ArrayMap<String, String> token);
}
