/*
 * Reads the device type from the dev_type integer resource once, in a lazily created shared
 * instance. Ins needs AppMain.onCreate to have run first, because the constructor calls
 * AppMain.res().
 */
package com.rendara.data;

import com.android.cr.vod.R;

import utils.AppMain;

/**
 * The device type, from the integer resource dev_type.
 */
public class Dev {

    public static Dev ins;

    public int devType;

    public Dev() {
        devType = AppMain.res().getInteger(R.integer.dev_type);
    }

    public static Dev Ins() {
        if (ins == null) {
            synchronized (Dev.class) {
                if (ins == null) {
                    ins = new Dev();
                }
            }
        }
        return ins;
    }

    public int getDevType() {
        return devType;
    }
}
