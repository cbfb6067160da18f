/*
 * Positive-button handler for the delete prompt opened by MENU in the movie grid. It shows a
 * non-cancelable progress dialog, reads the current kind and the movie at movieAdapter's selected
 * position, and passes them to VodDataManager.startFavHistoryUpdate with the fragment's handler as
 * the reply target. FragmentHandler closes that progress dialog when a what==3 message arrives.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;

import com.android.cr.vod.R;
import com.datas.VODKind;
import com.datas.VODMovie;

import app.vod.VodDataManager;
import app.adapter.MovieAdapter;

public class DeleteHistoryListener implements DialogInterface.OnClickListener {
    public final FavHistoryFragment fragment;

    public DeleteHistoryListener(FavHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.showProgress(this.fragment.getString(R.string.deling));
        VodDataManager manager = VodDataManager.getInstance();
        Context context = this.fragment.getContext();
        VODKind currentKind = this.fragment.kindAdapter.getCurrentKind();
        MovieAdapter movieAdapter = this.fragment.movieAdapter;
        int position = movieAdapter.getSelectedPosition();
        VODMovie movie = null;

        // Any exception from getMovie is swallowed, leaving movie null.
        try {
            movie = movieAdapter.getMovie(position);
        } catch (Exception ext) {
        }

        manager.startFavHistoryUpdate(context, currentKind, movie,
                false, false, this.fragment.handler);
        dialog.dismiss();
    }
}
