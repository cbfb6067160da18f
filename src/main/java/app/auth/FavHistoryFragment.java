/*
 * Screen with three D-pad focus columns: a kind list on the left, a page list to its right and a
 * six-column movie grid. Key listeners hand focus between the columns by toggling focus state and
 * descendant focusability on the column root frames. They also ask VodDataManager for lists, with
 * FragmentHandler as the reply target. The handler's what==3 message fills the grid and the kind
 * and page labels, closes the progress dialog and unlocks further DOWN/UP loads. onCreate must
 * build the handler and listeners before onCreateView attaches them to the adapters. onResume
 * requests the current kind, and onExecDestroy detaches the adapters and the handler.
 */
package app.auth;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.base.FragmentTracker;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.MLog;
import com.newvod.MainActivity;

import common.view.util.ViewUtils;

import app.base.BaseFragment;
import app.vod.VodDataManager;
import app.listener.ItemEventListener;
import app.vod.KindAdapter;
import app.vod.KindDataRunnable;
import app.adapter.MovieAdapter;
import app.adapter.MovieScrollTask;
import app.vod.PageAdapter;
import app.vod.PageDataRunnable;
import app.widget.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its views, adapters and listeners in public fields that the nested listeners, the handler
 * and the dialog listeners in this package read directly.
 */
public class FavHistoryFragment extends BaseFragment {
    public static final String TAG = FavHistoryFragment.class.getSimpleName();

    /**
     * Each view field is looked up in onCreateView only while it is still null, so a later
     * onCreateView returns the same rootView with its adapters already attached.
     */
    public View rootView;
    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;
    /**
     * Set by showProgress and cleared by FragmentHandler's what==3 case; null while no progress
     * dialog is up.
     */
    public ProgressDialog progressDialog;
    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public RecyclerView contentList;
    public TextView kindText;
    public TextView pageText;

    public KindAdapter kindAdapter;
    public PageAdapter pageAdapter;
    public MovieAdapter movieAdapter;
    /**
     * Created in onCreate() and released in onExecDestroy(); handleMessage ignores messages once its fragment is
     * cleared.
     */
    public FragmentHandler handler;

    /**
     * Created in onCreate, which runs before onCreateView registers them with kindAdapter,
     * movieAdapter and pageAdapter.
     */
    public ItemEventListener kindListener;
    public ItemEventListener movieListener;
    public ItemEventListener pageListener;

    /**
     * Handles the left kind column: selecting a row loads that kind, and DPAD_RIGHT hands focus to
     * the page column.
     */
    public static class KindListener implements ItemEventListener {
        public FavHistoryFragment fragment;

        public KindListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, int position) {
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event,
                              int keyCode) {
            // fragment is null after release(), which turns every callback into a no-op.
            if (null == this.fragment) {
                return;
            }

            // Focus moves right only when the page column has items; onCreateView gives
            // pageAdapter one placeholder entry, so this holds before any load.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (this.fragment.pageAdapter.count > 0) {
                    // The holder is null when the selected row is not laid out. Otherwise its
                    // title is tinted with selectedColor, so the chosen kind stays marked after
                    // focus leaves the column.
                    KindAdapter.Holder holder =
                            (KindAdapter.Holder)this.fragment.kindAdapter.recyclerView.findViewHolderForAdapterPosition(this.fragment.kindAdapter.selectedPosition);

                    if (holder != null) {
                        holder.titleView.setTextColor(this.fragment.kindAdapter.selectedColor);
                    }

                    // The left column is made unfocusable and its descendants blocked before the
                    // right root is enabled, so focus cannot drop back into the kind list.
                    ViewUtils.setFocusState(this.fragment.kindLeftRoot, false,
                            false);
                    ViewUtils.setFocusState(this.fragment.kindLeftList, false,
                            false);
                    this.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocusState(this.fragment.kindRightRoot, true,
                            false);

                    // Posted so it runs after this key event finishes; only then is the page list
                    // focused and its root opened to descendants again.
                    this.fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.pageAdapter.focus();
                            fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        }
                    });
                }
            }
        }

        @Override
        public void onItemSelected(View v, int position) {
            MLog.d(TAG,
                    String.format(
                            "PKind onItemSelected %d", position
                    ));

            if (null == this.fragment) {
                return;
            }

            // Reselecting the current row does nothing. A new row resets that kind's UI page index
            // to -1 and its total to 0, then requests its list. For example, moving from row 0 to
            // row 1 loads the kind named from R.string.history_jl.
            if (position != this.fragment.kindAdapter.selectedPosition) {
                this.fragment.kindAdapter.selectedPosition = position;
                VODKind kind = this.fragment.kindAdapter.getCurrentKind();
                kind.setUiPageIndex(-1);
                kind.setUiPageTotalNum(0);
                VodDataManager.getInstance().startFavHistory(
                        this.fragment.getContext(), this.fragment.handler, kind
                        , false, false);
            }
        }

        @Override
        public void release() {
            this.fragment = null;
        }
    }

    /**
     * Handles the movie grid: edge keys move focus or request more data, MENU offers deletion, and
     * a click opens the detail screen.
     */
    public static class MovieListener implements ItemEventListener {
        public FavHistoryFragment fragment;
        /**
         * Key code of the last DOWN or UP that started a load, or -1. FragmentHandler resets it to
         * -1 on each what==3 message, so a second press of the same key is ignored until that
         * reply arrives.
         */
        public int cachedKeyCode;

        public MovieListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
            this.cachedKeyCode = -1;
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event,
                              int keyCode) {
            if (null == this.fragment) {
                return;
            }

            MLog.d(TAG,
                    String.format(
                            "Movie onItemKey cacheKeyCode=%d",
                            this.cachedKeyCode
                    ));

            VodDataManager manager = VodDataManager.getInstance();
            // While nothing is pending, cachedKeyCode is -1, so any key, MENU included, calls
            // cancelFavHistory before being handled.
            if (this.cachedKeyCode != keyCode) {
                manager.cancelFavHistory();
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    MovieAdapter movieAdapter = this.fragment.movieAdapter;
                    // Only the first column leaves the grid. With a span count of 6, positions 0,
                    // 6 and 12 give remainder 0, while position 7 stays inside.
                    if (0 == position % movieAdapter.getSpanCount()) {
                        // Selection is turned off and the focus listener is told the grid lost
                        // focus before the grid is blocked and the page column opened.
                        movieAdapter.setSelectionEnabled(false);

                        if (null != movieAdapter.focusListener) {
                            movieAdapter.focusListener.onFocusChanged(movieAdapter, false);
                        }

                        ViewUtils.setFocusState(this.fragment.contentRoot, false,
                                false);
                        ViewUtils.setFocusState(this.fragment.contentList,false,
                                false);
                        this.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocusState(this.fragment.kindRightRoot, true,
                                false);
                        ViewUtils.setFocusState(this.fragment.kindRightList, true,
                                true);
                        // Posted so the right root opens to descendants and the page list takes
                        // focus once this key event is done.
                        this.fragment.kindRightList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.pageAdapter.focus();
                            }
                        });
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // There is no load from the first row when the grid has more than one row,
                    // since DOWN then moves inside the grid, nor while a DOWN load is pending.
                    // With span 6 and 14 items, position 3 skips while position 9 loads; with 5
                    // items, even position 3 loads.
                    if ((position < this.fragment.movieAdapter.getSpanCount() &&
                            this.fragment.movieAdapter.getSpanCount() < this.fragment.movieAdapter.getItemCount()) ||
                            this.cachedKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        break;
                    }

                    manager.startFavHistory(this.fragment.getContext(),
                            this.fragment.handler,
                            this.fragment.kindAdapter.getCurrentKind(), false, false);
                    // Recorded only after a load starts, so the skip branch above leaves it
                    // unchanged.
                    this.cachedKeyCode = keyCode;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP loads only from the first row and only when no UP load is pending; it
                    // passes true where DOWN passes false.
                    if (position < this.fragment.movieAdapter.getSpanCount() &&
                            this.cachedKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        manager.startFavHistory(this.fragment.getContext(),
                                this.fragment.handler,
                                this.fragment.kindAdapter.getCurrentKind(), true, false);
                        this.cachedKeyCode = keyCode;
                    }
                    break;

                // MENU asks for confirmation. The positive button deletes the movie at
                // movieAdapter's selected position through DeleteHistoryListener, and the negative
                // one only dismisses.
                case KeyEvent.KEYCODE_MENU: {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(this.fragment.getActivity());
                    builder.setTitle(this.fragment.getString(
                            R.string.tips));
                    builder.setMessage(this.fragment.getString(
                            R.string.del_movie_from_fav_history,
                            this.fragment.kindAdapter.getCurrentKind()
                                    .getName()));
                    builder.setPositiveButton(R.string.del_movie,
                            new DeleteHistoryListener(this.fragment));
                    builder.setNegativeButton(R.string.cancel,
                            new NoOpDismissListener(this.fragment));
                    builder.create().show();
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if (null == this.fragment) {
                return;
            }

            // Opens the detail screen only when the position has a movie and the host activity is
            // MainActivity; otherwise the click is dropped.
            VODMovie movie = this.fragment.movieAdapter.getMovie(
                    position);
            if (null != movie) {
                FragmentActivity activity = this.fragment.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).changeFragment(DetailFragment.newInstance(
                            this.fragment.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(View v, int position) {
            MLog.d(TAG,
                    String.format(
                            "movie onItemSelected %d", position
                    ));

            if (null == this.fragment) {
                return;
            }

            // DeleteHistoryListener reads this stored position through getSelectedPosition when
            // the MENU dialog is confirmed.
            this.fragment.movieAdapter.setSelectedPosition(position);
        }

        @Override
        public void release() {
            this.fragment = null;
        }
    }

    /**
     * Handles the page column: a click offers to empty the current kind, LEFT returns focus to the
     * kinds, and RIGHT enters the grid.
     */
    public static class PageListener implements ItemEventListener {
        public FavHistoryFragment fragment;

        public PageListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (null == this.fragment) {
                return;
            }

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this.fragment.getActivity());
            builder.setTitle(this.fragment.getString(
                    R.string.tips));
            builder.setMessage(this.fragment.getString(
                    R.string.empty_movie_from_fav_history,
                    this.fragment.kindAdapter.getCurrentKind()
                            .getName()));
            // Confirming runs EmptyHistoryListener, which sends a null movie for the current kind.
            builder.setPositiveButton(R.string.empty_movie, new EmptyHistoryListener(this.fragment));
            builder.setNegativeButton(R.string.cancel,
                    new CancelDismissListener(this.fragment));
            builder.create().show();
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event,
                              int keyCode) {
            if (null == this.fragment) {
                return;
            }

            // Leaving left undoes KindListener's hand-off. The page column is blocked, the kind
            // column reopened, and the selected kind row repainted white and marked selected.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.fragment.pageAdapter.unfocus();

                ViewUtils.setFocusState(this.fragment.kindRightRoot, false,
                        false);
                ViewUtils.setFocusState(this.fragment.kindRightList, false,
                        false);
                this.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ViewUtils.setFocusState(this.fragment.kindLeftRoot, true,
                        false);

                this.fragment.kindLeftList.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        KindAdapter.Holder holder =
                                (KindAdapter.Holder)fragment.kindAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.kindAdapter.selectedPosition);

                        if (holder != null) {
                            holder.titleView.setTextColor(Color.WHITE);
                            holder.setSelectedState(true);
                        }
                    }
                });

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                MovieAdapter movieAdapter = this.fragment.movieAdapter;
                // RIGHT is ignored while the grid is empty; otherwise the grid is entered and
                // scrolled to item 0 once the posted task reopens its root.
                if (movieAdapter.getItemCount() > 0) {
                    movieAdapter.setSelectionEnabled(false);

                    this.fragment.pageAdapter.unfocus();

                    ViewUtils.setFocusState(this.fragment.kindRightRoot, false,
                            false);
                    ViewUtils.setFocusState(this.fragment.kindRightList, false,
                            false);
                    this.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocusState(this.fragment.contentRoot, true,
                            false);
                    this.fragment.contentList.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.movieAdapter.scrollTo(0);
                        }
                    });
                }
            }
        }

        @Override
        public void onItemSelected(View v, int position) {
        }

        @Override
        public void release() {
            this.fragment = null;
        }
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and handleMessage runs there.
     */
    public static class FragmentHandler extends Handler {
        public FavHistoryFragment fragment;

        public FragmentHandler(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Null after onExecDestroy, so a reply arriving after that is dropped.
            if (null == this.fragment) {
                return;
            }

            switch (msg.what) {
                // movie list loaded
                case 3: {
                    // Runs for every what==3 message, with or without a bundle. The progress
                    // dialog from showProgress is closed here, and at the end of the case
                    // MovieListener's cachedKeyCode goes back to -1 so the next DOWN or UP can
                    // load again.
                    if (this.fragment.progressDialog != null) {
                        this.fragment.progressDialog.dismiss();
                        this.fragment.progressDialog = null;
                    }

                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        MovieAdapter movieAdapter = this.fragment.movieAdapter;
                        if (null != movieAdapter) {
                            // The list and both label strings are read under keys taken from
                            // string resources, so the sender must use the same R.string keys.
                            List<VODMovie> movies = bundle.getParcelableArrayList(
                                    this.fragment .getString(
                                            R.string.load_datas));
                            // Replaces the old list; movies may be null, which
                            // gives a count of 0.
                            movieAdapter.setData(movies);
                            // Scrolling to item 0 is posted so it runs after the grid has handled
                            // the new data.
                            movieAdapter.recyclerView.post(new MovieScrollTask(movieAdapter, 0));

                            // An empty result while the page column is not open to descendants and
                            // the kind column is blocked matches the state left by PageListener's
                            // RIGHT, with focus in the grid. Focus is then moved to the page
                            // column so it does not stay on an empty grid.
                            if ((movieAdapter.getItemCount() <= 0) &&
                                    (this.fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS) &&
                                    (this.fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS)) {
                                movieAdapter.setSelectionEnabled(false);

                                if (null != movieAdapter.focusListener) {
                                    movieAdapter.focusListener.onFocusChanged(movieAdapter, false);
                                }

                                ViewUtils.setFocusState(this.fragment.contentRoot, false,
                                        false);
                                ViewUtils.setFocusState(this.fragment.contentList, false,
                                        false);
                                this.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                ViewUtils.setFocusState(this.fragment.kindRightRoot, true,
                                        false);
                                ViewUtils.setFocusState(this.fragment.kindRightList, true,
                                        true);
                                this.fragment.kindRightList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.pageAdapter.focus();
                                    }
                                });
                            }

                            Resources resources = this.fragment.getResources();
                            String kindInfo = bundle.getString(
                                    this.fragment.getString(
                                            R.string.kind_info_key));
                            // The kind name plus one following character get the big text size and
                            // the rest the small one. For a name of length 4, index is 5, so
                            // characters 0 to 4 are big and 5 onward small.
                            int index = this.fragment.kindAdapter.getCurrentKind()
                                    .getName().length() + 1;
                            SpannableString spannableString =
                                    new SpannableString(kindInfo);
                            spannableString.setSpan(new AbsoluteSizeSpan((int)resources.getDimension(
                                    R.dimen.main_kind_big_textsize)), 0, index,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan((int)resources.getDimension(
                                    R.dimen.main_kind_small_textsize)), index,
                                    spannableString.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            this.fragment.kindText.setText(spannableString);
                            this.fragment.pageText.setText(bundle.getString(
                                    this.fragment.getString(
                                            R.string.page_info_key)));
                        }
                    }

                    ((MovieListener) this.fragment.movieListener).cachedKeyCode = -1;
                    break;
                }

                // info toast
                case 6: {
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        String message = bundle.getString(
                                this.fragment.getString(
                                        R.string.info_key));
                        int[] params = bundle.getIntArray(
                                this.fragment.getString(
                                        R.string.toast_params_key));
                        // A missing array counts as length 0; the toast is shown only with exactly
                        // four ints, which are passed in order to showToast.
                        int count = (params == null) ? 0 : params.length;
                        if (count == 4) {
                            ViewUtils.showToast(this.fragment.getActivity(), message, params[0],
                                    params[1], params[2], params[3]);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onExecStop() {
        super.onExecStop();
        MLog.d(TAG, "execExStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");

        FragmentActivity activity = this.getActivity();

        // Every view and adapter below is built only while its field is null, so a repeated
        // onCreateView reuses the same objects instead of inflating or registering listeners
        // twice.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(
                    R.layout.fav_history_fragment, container, false);
        }

        if (this.kindLeftRoot == null) {
            this.kindLeftRoot = this.rootView.findViewById(R.id.fav_history_kind_l_root);
        }

        if (this.kindRightRoot == null) {
            this.kindRightRoot = this.rootView.findViewById(R.id.fav_history_kind_r_root);
        }

        if (this.contentRoot == null) {
            this.contentRoot = this.rootView.findViewById(R.id.fav_history_content_root);
        }

        if (this.kindText == null) {
            this.kindText = this.rootView.findViewById(R.id.fav_history_content_kind_v);
        }

        if (this.pageText == null) {
            this.pageText = this.rootView.findViewById(R.id.fav_history_content_page_v);
        }

        if (null == this.kindLeftList) {
            this.kindLeftList = this.rootView.findViewById(R.id.fav_history_kind_l_list);
            this.kindLeftList.setLayoutManager(new LinearLayoutManager(
                    activity, LinearLayoutManager.VERTICAL, false));
        }

        if (null == this.kindRightList) {
            this.kindRightList = this.rootView.findViewById(R.id.fav_history_kind_r_list);
            this.kindRightList.setLayoutManager(new LinearLayoutManager(
                    activity, LinearLayoutManager.VERTICAL, false));
        }

        if (null == this.contentList) {
            this.contentList = this.rootView.findViewById(R.id.fav_history_content_list);
            // The grid has six columns, and SpacingDecoration is given the same count.
            this.contentList.setLayoutManager(new GridLayoutManager(activity, 6));
            this.contentList.addItemDecoration(new SpacingDecoration(this.getContext(), 6));
        }

        if (null == this.kindAdapter) {
            this.kindAdapter = new KindAdapter(this.getContext(),
                    this.kindLeftList);
            this.kindLeftList.setAdapter(this.kindAdapter);
            // kindListener already exists here because onCreate created it.
            this.kindAdapter.addRvItemListener(this.kindListener);

            // Two fixed kinds sit at positions 0 and 1, named from R.string.fav_jl and
            // R.string.history_jl. onResume and every load use whichever one getCurrentKind
            // returns.
            List<VODKind> kinds = new ArrayList<>();
            VODKind kind = new VODKind();
            kind.setName(this.getString(R.string.fav_jl));
            kinds.add(kind);
            kind = new VODKind();
            kind.setName(this.getString(R.string.history_jl));
            kinds.add(kind);

            KindAdapter kindAdapter = this.kindAdapter;
            // datas and count are set by hand, so count must change together with the list; the
            // old list is cleared before it is replaced.
            if (kindAdapter.datas != null) {
                kindAdapter.datas.clear();
                kindAdapter.datas = null;
            }
            kindAdapter.datas = kinds;
            kindAdapter.count = kinds.size();
            kindAdapter.notifyDataSetChanged();
            // Posted so KindDataRunnable, given position 0, runs after the adapter change has been
            // handled.
            kindAdapter.recyclerView.post(new KindDataRunnable(kindAdapter, 0));
        }

        if (null == this.pageAdapter) {
            this.pageAdapter = new PageAdapter(this.getContext(),
                    this.kindRightList);
            this.kindRightList.setAdapter(this.pageAdapter);
            this.pageAdapter.addRvItemListener(this.pageListener);

            // A single placeholder entry from R.string.empty_datas makes count 1, which lets
            // KindListener's DPAD_RIGHT check pass before any list has loaded.
            List<String> data = new ArrayList<>();
            data.add(this.getString(R.string.empty_datas));

            PageAdapter pageAdapter = this.pageAdapter;
            if (pageAdapter.datas != null) {
                pageAdapter.datas.clear();
                pageAdapter.datas = null;
            }
            pageAdapter.datas = data;
            pageAdapter.count = data.size();
            pageAdapter.notifyDataSetChanged();
            pageAdapter.listView.post(new PageDataRunnable(pageAdapter, 0));
        }

        if (null == this.movieAdapter) {
            this.movieAdapter = new MovieAdapter(
                    this.contentList);
            this.contentList.setAdapter(this.movieAdapter);
            this.movieAdapter.addRvItemListener(this.movieListener);
            // Selection starts enabled. MovieListener's LEFT exit, PageListener's RIGHT entry and
            // the handler's empty-list case turn it off.
            this.movieAdapter.setSelectionEnabled(true);
        }

        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        // The handler and listeners must exist before onCreateView, which registers them with the
        // adapters.
        this.handler = new FragmentHandler(this);
        this.kindListener = new KindListener(this);
        this.movieListener = new MovieListener(this);
        this.pageListener = new PageListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // onCreateView runs before onResume, so kindAdapter is set. This is the only load here
        // that passes true as the last argument.
        VodDataManager.getInstance().startFavHistory(this.getContext(),
                this.handler, this.kindAdapter.getCurrentKind(), false, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        MLog.d(TAG, "execExDestroy");
        FragmentTracker.getInstance().remove(this);

        // The adapters lose their list views and listeners before release, and the fields are
        // nulled so nothing reuses them.
        if (null != this.kindAdapter) {
            this.kindAdapter.recyclerView = null;
            this.kindAdapter.listener = null;
            this.kindAdapter.release();
            this.kindAdapter = null;
        }

        if (null != this.pageAdapter) {
            this.pageAdapter.listView = null;
            this.pageAdapter.listener = null;
            this.pageAdapter.release();
            this.pageAdapter = null;
        }

        // Pending messages and posted callbacks are removed and the handler's fragment is cleared,
        // so anything still arriving hits the null check in handleMessage.
        if (null != this.handler) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.fragment = null;
            this.handler = null;
        }
    }

    public void showProgress(String msg) {
        // An earlier dialog is dismissed first so progressDialog holds at most one.
        // setCancelable(false) keeps the dialog up until FragmentHandler's what==3 case closes it.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = ProgressDialog.show(
                this.getActivity(), "", msg);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
}
