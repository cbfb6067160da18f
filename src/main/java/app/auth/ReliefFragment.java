/*
 * Shows a disclaimer screen whose agree and disagree buttons appear only after a countdown.
 * onCreateView inflates and caches the views once and creates one click listener and one
 * CountdownTask. onResume posts the task to the host BaseActivity's handler, and the task reposts
 * itself every 3000 ms until it reveals the buttons. onExecStop cancels pending posts and restarts
 * an unfinished countdown from zero. A click stores the choice as a boolean through AppAdapter,
 * then either sends message 24 to the handler or exits the app.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.cr.vod.R;
import com.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import app.base.BaseFragment;

public class ReliefFragment extends BaseFragment {

    /**
     * CountdownTask switches visibility between countView and these two buttons on each run.
     */
    public Button agreeButton;
    public Button disagreeButton;
    public TextView countView;

    public ReliefClickListener clickListener;

    public CountdownTask countdownTask;

    public View rootView;//父布局

    @Override
    public void onResume() {
        super.onResume();

        // elapsedSteps is 0 both for a new task and after onExecStop has reset it, so this starts
        // or restarts the chain. It relies on onCreateView having already created countdownTask.
        if (countdownTask.elapsedSteps <= 0) {
            Handler handler = ((BaseActivity) getActivity()).getHandler();
            if (handler != null) {
                handler.postDelayed(countdownTask, 3000L);
            }
        }
    }

    @Override
    public void onExecStop() {
        super.onExecStop();

        if (countdownTask != null) {
            // 倒计时未结束时重新开始计数
            if (countdownTask.elapsedSteps <= 3) {
                // Example: stopped at elapsedSteps 2, the count returns to 0, so the next onResume
                // posts again. Stopped at 4, the value stays, onResume posts nothing and the
                // buttons stay as they were.
                countdownTask.elapsedSteps = 0;
            }
            // 移除计时器
            Handler handler = ((BaseActivity) getActivity()).getHandler();
            // Removing pending posts is needed because the task reposts itself; otherwise runs
            // would keep arriving while the fragment is stopped.
            if (handler != null) {
                handler.removeCallbacks(countdownTask);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.relief_fragment, container, false);
        }
        if (agreeButton == null) {
            agreeButton = rootView.findViewById(R.id.relief_agree_v);
        }
        if (disagreeButton == null) {
            disagreeButton = rootView.findViewById(R.id.relief_disagree_v);
        }
        if (countView == null) {
            countView = rootView.findViewById(R.id.relief_count_v);
            // Set only on first lookup; it matches the first value of 3 - elapsedSteps when
            // elapsedSteps is 0.
            countView.setText(String.valueOf(3));
        }

        // Listeners are attached only when the listener is first created. This holds because
        // rootView and the buttons are reused across view recreation.
        if (clickListener == null) {
            clickListener = new ReliefClickListener(this);
            agreeButton.setOnClickListener(clickListener);
            disagreeButton.setOnClickListener(clickListener);
        }

        if (countdownTask == null) {
            countdownTask = new CountdownTask(this);
        }

        return rootView;
    }

    /**
     * Nulling fragment in each helper makes any already-posted run or late click return at its
     * null check.
     */
    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        if (countdownTask != null) {
            countdownTask.fragment = null;
            countdownTask = null;
        }

        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Delivery depends on the host's handler; when getHandler() returns null, the message is
     * dropped without notice.
     */
    public static void sendHandlerMsg(ReliefFragment fragment, int what, long delayMs) {
        Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
        if (handler != null) {
            Utils.sendMsg(handler, what, delayMs);
        }
    }

    public static class ReliefClickListener implements View.OnClickListener {

        public ReliefFragment fragment;

        public ReliefClickListener(ReliefFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (fragment == null) {
                return;
            }
            // The key and AppAdapter use the clicked view's context. The choice is saved before it
            // is acted on, true only for the agree button and false for any other id.
            Context ctx = view.getContext();
            String flagKey = ctx.getString(R.string.relief_flag);
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            // A fragment that is no longer attached to an activity ignores the click without
            // saving anything.
            if (activity == null) {
                return;
            }
            boolean agree = view.getId() == R.id.relief_agree_v;
            AppAdapter.getInstance(ctx).saveB(flagKey, agree);

            if (agree) {
                // 同意免责条款时，通知 Activity
                sendHandlerMsg(fragment, 24, 0L);
            } else {
                // 不同意免责条款时，退出应用
                activity.exitApp();
            }
        }
    }

    /**
     * Counts up, one step per 3000 ms post. Example: runs 1, 2 and 3 show 2, 1 and 0. Run 4 gives
     * elapsedSteps of 4, which is more than 3, so the buttons appear and no further post is
     * made.
     */
    public static class CountdownTask implements Runnable {

        public int elapsedSteps;
        public ReliefFragment fragment;

        public CountdownTask(ReliefFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment == null) {
                return;
            }
            // The count is raised before the test, so the first run, after the initial 3000 ms
            // delay, already counts as step 1.
            elapsedSteps++;
            if (elapsedSteps > 3) {
                // 显示“同意”+“不同意”按钮
                fragment.countView.setVisibility(View.GONE);
                fragment.agreeButton.setVisibility(View.VISIBLE);
                fragment.disagreeButton.setVisibility(View.VISIBLE);
                fragment.agreeButton.requestFocus();
            } else {
                fragment.countView.setVisibility(View.VISIBLE);
                fragment.agreeButton.setVisibility(View.GONE);
                fragment.disagreeButton.setVisibility(View.GONE);
                fragment.countView.setText(String.valueOf(3 - elapsedSteps));

                // Reposting from inside run keeps the chain going. The branch above posts nothing,
                // which ends it.
                Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                if (handler != null) {
                    handler.postDelayed(this, 3000L);
                }
            }
        }
    }

}
