/*
 * Positive-button handler for the empty prompt opened by clicking the page column. It shows a
 * progress dialog and calls startFavHistoryUpdate for the current kind with the fragment's handler
 * as the reply target.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;

import com.android.cr.vod.R;
import com.datas.VODKind;

import app.vod.VodDataManager;

public class EmptyHistoryListener implements DialogInterface.OnClickListener {
    public final FavHistoryFragment fragment;

    public EmptyHistoryListener(FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.showProgress(
                this.fragment.getString(R.string.emptying));
        VodDataManager manager = VodDataManager.getInstance();
        Context context = this.fragment.getContext();
        VODKind currentKind = this.fragment.kindAdapter.getCurrentKind();
        // Passes a null movie where DeleteHistoryListener passes the selected one.
        manager.startFavHistoryUpdate(context, currentKind, null,
                false, false, this.fragment.handler);
        dialog.dismiss();
    }
}
