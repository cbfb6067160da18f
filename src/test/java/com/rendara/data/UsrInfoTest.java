/*
 * Writes a UsrInfo with five set values to usr.conf and reads it back into a new instance. The
 * tests check that the values survive and that an invalid MAC is replaced by the device's
 * ANDROID_ID.
 */
package com.rendara.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10: the user info file and its hidden marker files.
 */
@RunWith(RobolectricTestRunner.class)
public class UsrInfoTest {

    public Context context = RuntimeEnvironment.getApplication();

    public UsrInfo write(String mac) {
        // Clears the cached Dev instance before each write, so none from an earlier call is
        // reused.
        Dev.ins = null;
        UsrInfo info = new UsrInfo();
        info.setConfName("usr.conf");
        info.setUsrID("id1");
        info.setUsrPS("ps1");
        info.setUsrMAC(mac);
        info.setUsrSN("sn1");
        info.setUsrTOKEN("token1");
        info.writeUserInfo(context);
        UsrInfo read = new UsrInfo();
        read.setConfName("usr.conf");
        read.readUserInfo(context);
        return read;
    }

    @Test
    public void writtenValuesAreReadBack() {
        UsrInfo read = write("00:11:22:AA:BB:CC");
        // The values come back in the order they were set: ID, PS, MAC, SN, TOKEN.
        assertArrayEquals(new String[]{"id1", "ps1", "00:11:22:AA:BB:CC", "sn1", "token1"}, read.usrInfos);
    }

    @Test
    public void badMacIsReplacedByTheDeviceId() {
        // Set before writing, so the value that replaces the bad MAC is known to the test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        UsrInfo read = write("not-a-mac");
        assertEquals("a1b2c3d4e5f6", read.getUsrMAC());
        assertEquals("id1", read.getUsrID());
    }
}
