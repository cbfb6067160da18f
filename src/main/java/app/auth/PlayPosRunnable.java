/*
 * Posted for DetailFragment to realign focus and the episode list with the movie's play position.
 * With resetFocus, it only puts focus on the video view. Otherwise it works out the page holding
 * the play position and re-marks that page in kindAdapter when it changed. It then takes focus off
 * the video view and gives it to the play button or, through a second posted task, to the episode
 * item.
 */
package app.auth;

import android.graphics.Color;
import android.view.ViewGroup;

import com.datas.VODMovieDetail;

import common.view.util.ViewUtils;

public class PlayPosRunnable implements Runnable {
    public final DetailFragment fragment;
    public final boolean resetFocus;

    public PlayPosRunnable(DetailFragment fragment, boolean resetFocus) {
        this.fragment = fragment;
        this.resetFocus = resetFocus;
    }

    @Override
    public void run() {
        if (this.resetFocus) {
            ViewUtils.setFocusState(this.fragment.videoView,
                    true, true);
        } else {
            final int pos = fragment.movie.getPlayPos();
            // 40 episodes per page
            int pagePos = pos / VODMovieDetail.PAGE_SIZE;

            // With a page size of 40, play position 85 gives page 2; the previously marked title
            // is reset to white before page 2 is marked.
            if (fragment.kindAdapter.markedPage != pagePos) {
                if (fragment.kindAdapter.markedHolder != null) {
                    fragment.kindAdapter.markedHolder.titleView.setTextColor(Color.WHITE);
                }

                fragment.kindAdapter.markPage(pagePos);
                fragment.kindAdapter.selectPage(-1);
                fragment.juJiAdapter.refresh();

                if (null != fragment.kindItemListener) {
                    // A negative page index is passed as 0.
                    fragment.kindItemListener.onItemSelected(null,
                            pagePos > 0 ? pagePos : 0);
                }
            }

            ViewUtils.setFocusState(this.fragment.videoView, false,
                    false);

            // The play button takes focus when either it or the full-screen button had focus;
            // otherwise the episode item does, but only if the lower list is open to descendants.
            if ((fragment.focusedView == fragment.playButton) || (fragment.focusedView == fragment.fullScreenButton)) {
                ViewUtils.setFocusState(this.fragment.playButton,
                        true, true);
            } else if (fragment.listRootDown.getDescendantFocusability() == ViewGroup.
                    FOCUS_AFTER_DESCENDANTS) {
                this.fragment.listRootDown.post(new Runnable() {
                    @Override
                    public void run() {
                        // For the same example, itemPos is 85 % 40 = 5; a negative remainder is
                        // clamped to 0.
                        int playPos = fragment.movie.getPlayPos();
                        int itemPos = playPos % VODMovieDetail.PAGE_SIZE;
                        fragment.juJiAdapter.setSelectedIndex(itemPos < 0 ? 0 : itemPos);
                        fragment.juJiAdapter.refresh();
                        fragment.juJiAdapter.focusPlayPos(pos);
                    }
                });
            }
        }
    }
}
