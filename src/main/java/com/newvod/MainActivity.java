/*
 * On a first launch, shows either the disclaimer or, once its agreement flag is saved, the
 * password screen, and starts the catalogue update task. Later screen changes arrive as handler
 * messages: MainHandler swaps in the password screen on message 24 and the browse screen on
 * message 25.
 */
package com.newvod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.cr.vod.R;
import com.base.BaseActivity;
import com.rendara.utils.AppAdapter;

import app.auth.PasswordFragment;
import app.auth.ReliefFragment;
import app.auth.VodBrowseFragment;
import app.vod.VodDataManager;

/**
 * The launcher: the disclaimer (until it is agreed), then the password gate, then the catalogue.
 */
public class MainActivity extends BaseActivity {

    public static class MainHandler extends Handler {

        public MainActivity activity;

        public MainHandler(MainActivity activity) {
            // Bound to the main looper, so the fragment swaps in handleMessage run on the UI
            // thread whichever thread sends the message.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24:
                    // 同意免责条款，进入密码验证
                    activity.changeFragment(new PasswordFragment(), false);
                    break;
                case 25:
                    // 密码正确，进入影片浏览
                    activity.changeFragment(new VodBrowseFragment(), false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        containerViewId = R.id.main_container_v;
        handler = new MainHandler(this);
        // This runs only on a fresh start. After recreation the restored fragments are already in
        // place, so neither another fragment nor a second update task is added.
        if (savedInstanceState == null) {
            boolean agreed = AppAdapter.getInstance(this).getB(getString(R.string.relief_flag));
            changeFragment(agreed ? new PasswordFragment() : new ReliefFragment(), false);
            VodDataManager.getInstance().startUpdateTask(this);
        }
    }

    @Override
    public void onRelease() {
        finish();
    }
}
