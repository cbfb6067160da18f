/*
 * Runs MainActivity under Robolectric to check two things it gets from BaseActivity: connectivity
 * broadcasts arriving as onNetworkChanged calls, and a saved language applied to the activity's
 * resources.
 */
package com.newvod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.cr.vod.R;
import com.rendara.utils.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 11: what BaseActivity gives MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    /**
     * Records each onNetworkChanged argument in call order instead of reacting to it.
     */
    public static class NetActivity extends MainActivity {
        public List<Boolean> changes = new ArrayList<>();

        @Override
        public void onNetworkChanged(boolean connectivity) {
            changes.add(connectivity);
        }
    }

    @Test
    public void connectivityBroadcastReachesOnNetworkChanged() {
        AppDriver.reset();
        NetActivity activity = Robolectric.buildActivity(NetActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the broadcast that follows should report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so this broadcast reaches the receiver before the network state is
        // changed again.
        AppDriver.idle(0);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(0);
        // Exactly two calls in broadcast order; any extra call, including one made while the
        // activity was set up, would fail this.
        assertEquals(List.of(false, true), activity.changes);
    }

    @Test
    public void savedLanguageWrapsTheBaseContext() {
        AppDriver.reset();
        Context app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built, so the language is in place when the base context is
        // attached.
        AppAdapter.getInstance(app).saveStr(app.getString(R.string.app_language), "en");
        // Passing false skips reset, which would drop the cached AppAdapter that holds the
        // language just saved.
        MainActivity activity = new AppDriver(false).activity;
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
