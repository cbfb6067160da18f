/*
 * Gates entry behind a password screen. onCreateView inflates the layout once, caches each child
 * view and always starts in entry mode, with only the input row visible. One static click listener
 * serves both buttons and reaches the fragment only through its public field. On OK it either
 * checks the typed text against a password read from string resources or, when the input row is
 * not shown, checks a new password typed twice and stores it through AppAdapter. Either success
 * sends message 25 to the hosting BaseActivity's handler, while Cancel calls exitApp().
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cr.vod.R;
import com.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import app.base.BaseFragment;

public class PasswordFragment extends BaseFragment {

    // 标题
    public TextView titleView;
    // 提示
    public TextView tipsView;

    // 密码
    public String savedPassword;
    // 设置新密码
    public LinearLayout newPasswordRoot;
    // 再次确认密码
    public LinearLayout confirmPasswordRoot;
    // 输入密码
    public LinearLayout inputPasswordRoot;

    /**
     * Each view reference is looked up only while null, and rootView is inflated only once per
     * fragment instance, so a recreated view hands back the same View objects.
     */
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public EditText inputPasswordEdit;
    public Button okButton;
    public Button cancelButton;

    /**
     * Holds a back-reference to this fragment; onExecDestroy() clears both sides so a late click finds a null
     * fragment and does nothing.
     */
    public PasswordClickListener clickListener;

    public View rootView;//父布局

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onExecStop() {
        super.onExecStop();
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

        // 从资源读取密码
        savedPassword = getString(R.string.cr_password);
        TextUtils.isEmpty(savedPassword);

        // Inflating only while rootView is null means later calls return the same hierarchy, and
        // the null checks below then skip every lookup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.password_fragment, container, false);
        }
        if (titleView == null) {
            titleView = rootView.findViewById(R.id.password_title_v);
        }
        if (tipsView == null) {
            tipsView = rootView.findViewById(R.id.password_tips_v);
        }
        if (newPasswordEdit == null) {
            newPasswordEdit = rootView.findViewById(R.id.new_password_edit_v);
        }
        if (confirmPasswordEdit == null) {
            confirmPasswordEdit = rootView.findViewById(R.id.confirm_password_edit_v);
        }
        if (inputPasswordEdit == null) {
            inputPasswordEdit = rootView.findViewById(R.id.input_password_edit_v);
        }
        if (okButton == null) {
            okButton = rootView.findViewById(R.id.password_ok_v);
        }
        if (cancelButton == null) {
            cancelButton = rootView.findViewById(R.id.password_cancel_v);
        }
        if (newPasswordRoot == null) {
            newPasswordRoot = rootView.findViewById(R.id.new_password_root_v);
        }
        if (confirmPasswordRoot == null) {
            confirmPasswordRoot = rootView.findViewById(R.id.confirm_password_root_v);
        }
        if (inputPasswordRoot == null) {
            inputPasswordRoot = rootView.findViewById(R.id.input_password_root_v);
        }

        // Entry mode is forced on every view creation. The OK handler picks its branch by testing
        // inputPasswordRoot.isShown(), so this setup is what sends it down the comparison path.
        titleView.setText(getString(R.string.please_input_password));
        newPasswordRoot.setVisibility(View.GONE);
        confirmPasswordRoot.setVisibility(View.GONE);
        inputPasswordRoot.setVisibility(View.VISIBLE);
        inputPasswordEdit.requestFocus();

        // One listener instance is created and reused for both buttons. It tells them apart by the
        // clicked view's id.
        if (clickListener == null) {
            clickListener = new PasswordClickListener(this);
        }
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        return rootView;
    }

    /**
     * The listener's own back-reference is cleared too, because the buttons still hold the
     * listener after this field is nulled.
     */
    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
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
     * Static nested class so it holds no implicit reference to the fragment; the only link is the
     * public field that onExecDestroy() nulls.
     */
    public static class PasswordClickListener implements View.OnClickListener {

        public PasswordFragment fragment;

        public PasswordClickListener(PasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (fragment == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.password_ok_v:
                    // The mode comes from visibility rather than from a flag. isShown() requires
                    // the row and every ancestor to be visible and attached to a window; otherwise
                    // the two-field setting branch runs.
                    if (fragment.inputPasswordRoot.isShown()) {
                        String inputPassword = fragment.inputPasswordEdit.getText().toString();
                        // Empty input only shows a tip and leaves the screen in place; nothing is
                        // compared or sent.
                        if (TextUtils.isEmpty(inputPassword)) {
                            fragment.tipsView.setText(fragment.getString(R.string.password_not_is_empty));
                        } else {
                            // 密码比对
                            if (inputPassword.equals(fragment.savedPassword)) {
                                // The cast requires the host activity to be a BaseActivity.
                                // Success sends message 25 with zero delay through Utils.sendMsg,
                                // and if getHandler() returns null nothing is sent.
                                Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                                if (handler != null) {
                                    Utils.sendMsg(handler, 25, 0L);
                                }
                            } else {
                                // A mismatch only updates the tip; the typed text is left in the
                                // field for another try.
                                fragment.tipsView.setText(fragment.getString(R.string.input_error_please_again));
                            }
                        }
                    } else {
                        // 密码设置（两次输入）
                        String newPassword = fragment.newPasswordEdit.getText().toString();
                        String confirmPassword = fragment.confirmPasswordEdit.getText().toString();
                        boolean isNewPwdNotEmpty = !TextUtils.isEmpty(newPassword);
                        boolean isConfirmPwdNotEmpty = !TextUtils.isEmpty(confirmPassword);
                        // The checks run in order (new empty, then confirm empty, then mismatch),
                        // so only the first failure is shown. Example: new "abc" with confirm ""
                        // shows the confirm prompt; new "abc" with confirm "abd" shows the
                        // twice-mismatch tip.
                        if (isNewPwdNotEmpty) {
                            if (isConfirmPwdNotEmpty) {
                                if (newPassword.equals(confirmPassword)) {
                                    // 更新密码
                                    AppAdapter.getInstance(fragment.getContext())
                                            .saveStr(fragment.getString(R.string.password_key), newPassword);
                                    // The new value is stored under the key named by
                                    // R.string.password_key. The entry branch above compares
                                    // against savedPassword from resources, not against this
                                    // stored value. Success then sends message 25, as in the entry
                                    // branch.
                                    Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                                    if (handler != null) {
                                        Utils.sendMsg(handler, 25, 0L);
                                    }
                                } else {
                                    fragment.tipsView.setText(fragment.getString(R.string.password_error_twice));
                                }
                            } else {
                                fragment.tipsView.setText(fragment.getString(R.string.please_input_confirm_password));
                            }
                        } else {
                            fragment.tipsView.setText(fragment.getString(R.string.password_not_is_empty));
                        }
                    }
                    break;
                // Cancel ends the whole app through BaseActivity.exitApp(), not just this screen.
                case R.id.password_cancel_v:
                    // 退出程序
                    ((BaseActivity) fragment.getActivity()).exitApp();
                    break;
                default:
                    break;
            }
        }

    }

}
