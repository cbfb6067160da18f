/*
 * Runs a three-column video browser: a left list of top-level kinds, a middle list of sub-kinds
 * for the chosen top-level kind, and a six-column grid of movies for the chosen sub-kind. Loads go
 * through the VodDataManager singleton, and its replies reach MessageHandler as numbered messages.
 * The handler fills the adapters and starts the next load, so a new top-level kind refreshes the
 * middle list and then the grid. The listener classes move focus between columns by switching each
 * container's descendant focusability. Flings, edge keys and the filter popup request more movie
 * pages.
 */
package app.auth;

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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MovieAdapter;
import app.adapter.MovieScrollTask;
import app.adapter.PrimaryKindAdapter;
import app.adapter.PrimaryKindScrollTask;
import app.adapter.SecondaryKindAdapter;
import app.adapter.SecondaryKindScrollTask;
import app.adapter.YearWheel;
import app.base.BaseFragment;
import app.listener.ItemEventListener;
import app.vod.VodDataManager;
import app.widget.FilterDialog;
import app.widget.FilterPopup;
import app.widget.SpacingDecoration;

import com.android.cr.vod.R;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.newvod.MainActivity;

import common.view.util.ViewUtils;

import support.EventBus;
import support.GestureListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Most fields are public because the nested static listener and handler classes reach them through
 * a host reference rather than being inner classes. The item listeners and the handler return
 * early once that reference is null. The references are cleared in release() or in onExecDestroy.
 */
public class VodBrowseFragment extends BaseFragment
{
    public static final String TAG = VodBrowseFragment.class.getSimpleName();

    public TextView tipsText;

    /**
     * The sub-kind whose movies the grid shows. It is set from the middle list, either to its
     * first entry when that list loads or to the selected row. In message 5 a live filter dialog's
     * selectedKind replaces it. While it is null, fling and edge-key page loads are skipped.
     */
    public VODKind currentKind;

    /**
     * Each focus move in the listeners blocks the container being left and opens the one being
     * entered with FOCUS_AFTER_DESCENDANTS. onResume and message 3 read these flags to tell which
     * column is active.
     */
    public FrameLayout primaryKindRoot;
    public FrameLayout secondaryKindRoot;
    public FrameLayout contentRoot;
    // root view
    public View rootView;
    // 一级分类
    public RecyclerView primaryKindList;
    // 二级分类
    public RecyclerView secondaryKindList;
    // 分类标题
    public TextView kindText;
    // 分页信息
    public TextView pageText;
    // 内容区
    public RecyclerView movieList;
    // adapter
    public PrimaryKindAdapter primaryKindAdapter;
    public SecondaryKindAdapter secondaryKindAdapter;
    public MovieAdapter movieAdapter;
    // handler
    public MessageHandler handler;
    // listener
    public ItemEventListener primaryKindListener;
    public ItemEventListener secondaryKindListener;
    public ItemEventListener movieListener;
    // 滑动监听
    public FlingListener flingListener;
    // 筛选弹窗
    public FilterDialog filterDialog;
    // 综合筛选
    public FilterPopup popup;

    /**
     * Set in onCreate and used there and in onExecDestroy. The listeners and the handler call
     * VodDataManager.getInstance() directly instead.
     */
    public VodDataManager dataManager;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment.
     */
    public VodBrowseFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MLog.d(BASE_TAG,"onActivityCreated");
        MLog.d(TAG,"onActivityCreated");
    }

    public boolean hasFilterDialog()
    {
        // Whether a dialog exists decides two things: whether page loads pass its filterParams or
        // an empty string, and whether message 5 takes its selectedKind.
        return filterDialog != null;
    }

    public void dismissFilterDialog()
    {
        // After the release the field is nulled, so later loads fall back to an empty filter.
        // Calling this again does nothing.
        if (filterDialog != null)
        {
            filterDialog.release();
            filterDialog = null;
        }
    }

    public void showPopup()
    {
        // Built once on first use and reused for every later show. onExecDestroy releases it.
        if (popup == null)
        {
            popup = new FilterPopup(this);
        }
        popup.show(rootView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MLog.d(TAG,"onCreateView");
        // Each view reference and adapter is behind a null check because the fields outlive the
        // view. When the view is asked for again, the earlier rootView is returned with its lists,
        // adapters and data already in place, instead of a fresh layout being inflated.
        FragmentActivity activity = getActivity();

        // root view
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.main_fragment, container, false);
        }

        // 分类菜单容器
        if (primaryKindRoot == null)
        {
            primaryKindRoot = rootView.findViewById(R.id.main_kind_l_root);
        }

        // 二级分类容器
        if (secondaryKindRoot == null)
        {
            secondaryKindRoot = rootView.findViewById(R.id.main_kind_r_root);
        }

        // 电影列表容器
        if (contentRoot == null)
        {
            contentRoot = rootView.findViewById(R.id.main_content_root);
        }

        // 分类标题
        if (kindText == null)
        {
            kindText = rootView.findViewById(R.id.main_content_kind_v);
        }

        // 分页信息
        if (pageText == null)
        {
            pageText = rootView.findViewById(R.id.main_content_page_v);
        }

        // 筛选 提示
        if (tipsText == null)
        {
            tipsText = rootView.findViewById(R.id.main_tips_v);
        }
        // Runs on every call, which only replaces the earlier click listener.
        tipsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                showPopup();
            }
        });

        // 一级分类列表
        if (primaryKindList == null)
        {
            primaryKindList = rootView.findViewById(R.id.main_kind_l_list);
            primaryKindList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        // 二级分类列表
        if (secondaryKindList == null)
        {
            secondaryKindList = rootView.findViewById(R.id.main_kind_r_list);
            secondaryKindList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        // 电影列表
        if (movieList == null)
        {
            movieList = rootView.findViewById(R.id.main_content_list);
            // The grid has six columns. MovieListener's first-row and first-column tests use
            // movieAdapter.getSpanCount(), so that value has to match this count for the edge keys
            // to act on the right cells.
            movieList.setLayoutManager(new GridLayoutManager(activity, 6));
            movieList.addItemDecoration(new SpacingDecoration(getContext(), 6));
        }

        // 一级分类适配器 & 监听
        if (primaryKindAdapter == null)
        {
            primaryKindAdapter = new PrimaryKindAdapter(primaryKindList);
            primaryKindList.setAdapter(primaryKindAdapter);
            // primaryKindListener and the other item listeners are created in onCreate, which runs
            // before onCreateView. The adapters therefore receive non-null listeners here.
            primaryKindAdapter.addRvItemListener(primaryKindListener);
        }

        // 二级分类监听 & 适配器
        if (secondaryKindAdapter == null)
        {
            secondaryKindAdapter = new SecondaryKindAdapter(getContext(), secondaryKindList);
            secondaryKindList.setAdapter(secondaryKindAdapter);
            secondaryKindAdapter.addRvItemListener(secondaryKindListener);
        }

        // 影片列表适配器 & 监听
        if (movieAdapter == null)
        {
            movieAdapter = new MovieAdapter(movieList);
            movieList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            movieAdapter.setSelectionEnabled(true);
        }

        // 手势监听
        if (flingListener == null)
        {
            flingListener = new FlingListener(this, movieList);
            // Added only when created: the list and the listener outlive a rebuilt view.
            movieList.addOnItemTouchListener(flingListener);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MLog.d(TAG,"onCreate");

        // The handler and the three item listeners have to exist before startMediaKinds is called,
        // because its reply is delivered to this handler as message 1. They must also exist before
        // onCreateView passes the listeners to the adapters.
        handler = new MessageHandler(this);
        primaryKindListener = new PrimaryKindListener(this);
        movieListener = new MovieListener(this);
        secondaryKindListener = new SecondaryKindListener(this);

        dataManager = VodDataManager.getInstance();
        // 加载一级分类（消息 1）
        dataManager.startMediaKinds(getContext(), handler);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        MLog.d(TAG,"onPause");
    }

    /**
     * Turns vertical flings on the movie grid into page loads. Both directions first cancel the
     * cover scan and any pending movie load. Each then restarts startMovies for currentKind with
     * the filter's params, and the two differ only in the third argument: true for up, false for
     * down. Results come back as message 3. A long press opens the filter popup and a tap does
     * nothing.
     */
    public static class FlingListener extends GestureListener
    {
        public VodBrowseFragment host;

        public FlingListener(VodBrowseFragment host, RecyclerView view)
        {
            super(view);
            this.host = host;
        }


        @Override
        public void onTap(View view)
        {
            // nothing
        }

        @Override
        public void onLongPress(View view)
        {
            host.showPopup();
        }

        @Override
        public void onFlingUp()
        {
            MLog.d(TAG,"onFlingUp");
            VodDataManager controller = VodDataManager.getInstance();
            // 暂停图库封面扫描
            controller.cancelScanServer();
            // 取消加载影片
            controller.cancelMovies();

            // A fling before any sub-kind has loaded does nothing beyond the two cancels.
            if (host.currentKind != null)
            {
                // 加载数据
                controller.startMovies(host.currentKind, host.getContext(), true, false, host.handler,
                        3, host.hasFilterDialog() ? host.filterDialog.filterParams: "");
            }
        }

        @Override
        public void onFlingDown()
        {
            VodDataManager controller = VodDataManager.getInstance();
            controller.cancelScanServer();
            controller.cancelMovies();
            if (host.currentKind != null)
            {

                controller.startMovies(host.currentKind, host.getContext(), false, false, host.handler, 3,
                        host.hasFilterDialog() ? host.filterDialog.filterParams: "");
            }
        }
    }

    /**
     * Handles the left column. Only selection triggers loading, and clicks are ignored. Pressing
     * right or menu moves focus or opens the popup.
     */
    public static class PrimaryKindListener implements ItemEventListener
    {
        public VodBrowseFragment host;

        public PrimaryKindListener(VodBrowseFragment host)
        {
            this.host = host;
        }

        @Override
        public void onItemClick(View view, final int position)
        {
        }

        @Override
        public void onItemSelected(View view, final int position)
        {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));

            if (host == null)
            {
                return;
            }
            // 一级分类
            if(position != host.primaryKindAdapter.getSelectedPosition())
            {
                // The cover scan and any kind load still running are cancelled before the new
                // sub-kind request starts. Without this, a slower reply for the earlier kind could
                // still be running alongside the new one.
                VodDataManager controller = VodDataManager.getInstance();
                // 暂停图库封面扫描
                controller.cancelScanServer();
                // 暂停加载分类
                controller.cancelInitKind();
                // 设置一级分类当前状态
                host.primaryKindAdapter.setSelectedPosition(position);
                // 加载二级分类
                VodDataManager.getInstance().startKindsForPid(host.getContext(), host.handler,
                        host.primaryKindAdapter.getKind(position));
            }
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode)
        {
            if (host == null)
            {
                return;
            }
            // Right moves focus to the middle column only when that column has entries. The order
            // matters: the left root is made unfocusable and blocked first, then the middle root
            // is made focusable. Focusing the selected row and opening its descendants happen in a
            // posted runnable, which runs after the current key event has been handled.
            switch (keyCode)
            {
                // 打开二级分类菜单
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // 二级分类有数据显示二级分类列表
                    if (host.secondaryKindAdapter.getItemCount() > 0)
                    {
                        // unfocus primary kind
                        host.primaryKindAdapter.unfocusSelected();
                        // primary kind no longer focusable
                        ViewUtils.setFocusState(host.primaryKindRoot, false, false);
                        ViewUtils.setFocusState(host.primaryKindList, false, false);
                        // block focus of primary kind root
                        host.primaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // secondary kind root focusable
                        ViewUtils.setFocusState(host.secondaryKindRoot, true, false);
                        // focus secondary kind
                        host.movieList.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                host.secondaryKindAdapter.focusSelected();
                                host.secondaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            }
                        });
                    }
                    break;
                // 显示筛选控件弹窗
                case KeyEvent.KEYCODE_MENU:
                    host.showPopup();
                    break;
            }
        }

        @Override
        public void release()
        {
            host = null;
        }
    }

    /**
     * Handles the middle column. Selecting or clicking a different row makes it currentKind,
     * removes the filter dialog and sends message 5, whose handler case starts the load. Left and
     * right hand focus to the neighbouring columns, and menu opens the popup.
     */
    public static class SecondaryKindListener implements ItemEventListener
    {
        public VodBrowseFragment host;

        public SecondaryKindListener(VodBrowseFragment host)
        {
            this.host = host;
        }

        @Override
        public void onItemSelected(View view, final int position)
        {
            MLog.d(TAG, "CKind onItemSelected " + String.valueOf(position));
            if (host == null)
            {
                return;
            }

            // 二级分类菜单变化
            if (position != host.secondaryKindAdapter.getSelectedPosition())
            {
                VodDataManager controller = VodDataManager.getInstance();
                // 暂停图库封面扫描
                controller.cancelScanServer();
                // 暂停加载二级分类
                controller.cancelInitKind();
                // 设置当前二级分类状态
                host.secondaryKindAdapter.setSelectedPosition(position);
                // 设置当前分类
                host.currentKind = host.secondaryKindAdapter.getKind(position);
                // 隐藏筛选弹窗
                host.dismissFilterDialog();
                // 加载当前二级分类影片
                Utils.sendMsg(host.handler, 5, 100L);
            }
        }

        @Override
        public void onItemClick(View view, final int position)
        {
            if (host == null)
            {
                return;
            }
            // unfocus secondary kind
            boolean selected = host.secondaryKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS ;
            if (selected)
            {
                host.secondaryKindAdapter.focusSelected();
            }
            // 二级分类菜单变化
            if (position != host.secondaryKindAdapter.getSelectedPosition())
            {
                VodDataManager controller = VodDataManager.getInstance();
                // 暂停图库封面扫描
                controller.cancelScanServer();
                // 暂停加载二级分类
                controller.cancelInitKind();
                // 设置当前二级分类状态
                host.secondaryKindAdapter.setSelectedPosition(position);
                // 设置当前分类
                host.currentKind = host.secondaryKindAdapter.getKind(position);
                // 隐藏筛选弹窗
                host.dismissFilterDialog();
                // 加载当前二级分类影片
                Utils.sendMsg(host.handler, 5, 100L);
            }

            if (selected)
            {
                host.secondaryKindAdapter.unfocusSelected();
            }

        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode)
        {
            if (host == null)
            {
                return;
            }
            switch (keyCode)
            {
                // 打开内容列表
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Moving right into an empty grid is refused, so focus never lands on a column
                    // with nothing to select.
                    if (host.movieAdapter.getItemCount() > 0)
                    {
                        // 禁用影片列表控件
                        host.movieAdapter.setSelectionEnabled(false);
                        // 二级分类菜单失去焦点
                        host.secondaryKindAdapter.unfocusSelected();
                        // 二级分类列表不再获取焦点
                        ViewUtils.setFocusState(host.secondaryKindRoot, false, false);
                        ViewUtils.setFocusState(host.secondaryKindList, false, false);
                        // 设置二级分类容器状态关闭
                        host.secondaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // 内容容器可获取焦点
                        ViewUtils.setFocusState(host.contentRoot, true, false);
                        // 内容容器获取焦点
                        host.movieList.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                host.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                // Entering the grid always scrolls to the first movie, not the one
                                // selected earlier.
                                host.movieAdapter.scrollTo(0);
                            }
                        });
                    }
                    break;
                // 返回一级分类
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // 二级分类菜单失去焦点
                    host.secondaryKindAdapter.unfocusSelected();
                    // 二级分类列表不再获取焦点
                    ViewUtils.setFocusState(host.secondaryKindRoot, false, false);
                    ViewUtils.setFocusState(host.secondaryKindList, false, false);
                    // 设置二级分类容器状态关闭
                    host.secondaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    // 一级分类容器可获取焦点
                    ViewUtils.setFocusState(host.primaryKindRoot, true, false);
                    ViewUtils.setFocusState(host.primaryKindList, true, false);
                    // The left root is opened and its selected row focused only after the post.
                    // This keeps the same order as the other column moves: block the old column
                    // first, open the new one later.
                    host.primaryKindList.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            host.primaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            // 一级分类控件获取焦点
                            host.primaryKindAdapter.focusSelected();
                        }
                    });
                    break;
                case KeyEvent.KEYCODE_MENU:
                    host.showPopup();
                    break;
            }
        }

        @Override
        public void release()
        {
            host = null;
        }
    }

    /**
     * Handles the movie grid. lastKey records the arrow key that last started a page load, so
     * holding that key does not request page after page. Message 3 resets it to -1 when a reply
     * arrives, and that reset lets the same key request again.
     */
    public static class MovieListener implements ItemEventListener
    {
        public VodBrowseFragment host;

        /**
         * -1 means no key-triggered load is waiting for its reply.
         */
        public int lastKey;

        public MovieListener(VodBrowseFragment host)
        {
            this.host = host;
            this.lastKey = -1;
        }

        @Override
        public void onItemSelected(View view, int position)
        {
            if (host == null)
            {
                return;
            }

            host.movieAdapter.setSelectedPosition(position);
        }

        @Override
        public void onItemClick(View view, int position)
        {

            if (host == null)
            {
                return;
            }
            // The detail screen opens only when the position maps to a movie and the host activity
            // is a MainActivity. Otherwise the click does nothing.
            VODMovie movie = host.movieAdapter.getMovie(position);
            if (movie != null)
            {
                FragmentActivity activity = host.getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).changeFragment(DetailFragment.newInstance(host.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode)
        {
            if (host == null)
            {
                return;
            }

            VodDataManager controller = VodDataManager.getInstance();

            // Any key other than the one that started the last load cancels the cover scan and the
            // outstanding movie load. Repeating that same key leaves the running load alone. For
            // example, with lastKey -1, even a right press cancels both.
            if (lastKey != keyCode)
            {
                // cancel find cover if not scan compete
                controller.cancelScanServer();
                // cancel startMovies movie info
                controller.cancelMovies();
            }

            switch (keyCode)
            {
                // move to first line, open top
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With a span of 6, positions 0 to 5 form the top row. An up press at position
                    // 3 with lastKey -1 requests a page with the flag set to true and records UP
                    // in lastKey. Further up presses are then ignored until message 3 arrives.
                    if (position < host.movieAdapter.getSpanCount() && lastKey != KeyEvent.KEYCODE_DPAD_UP)
                    {
                        if (host.currentKind == null)
                        {
                            break;
                        }

                        controller.startMovies(host.currentKind, host.getContext(), true, false, host.handler,
                                3, host.hasFilterDialog() ? host.filterDialog.filterParams: "");
                        lastKey = keyCode;
                    }
                    break;
                // move to last line, open bottom
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down loads with the flag set to false in two cases: the focused item is past
                    // the first row, or all items fit in one row. With 4 items and a span of 6,
                    // down at position 2 loads because 6 >= 4. With 20 items, down at position 2
                    // does not load, but down at position 8 does.
                    if ((position >= host.movieAdapter.getSpanCount() || host.movieAdapter.getSpanCount() >= host.movieAdapter.getItemCount() ) && lastKey != KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        if (host.currentKind == null)
                        {
                            break;
                        }

                        controller.startMovies(host.currentKind, host.getContext(), false, false, host.handler,
                                3, host.hasFilterDialog() ? host.filterDialog.filterParams: "");
                        lastKey = keyCode;
                    }
                    break;
                // move left
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Only the leftmost column hands focus back to the middle column. With a span
                    // of 6, positions 0, 6 and 12 give a remainder of 0. The grid is then closed
                    // and the middle column reopened, blocking first and opening in a posted
                    // runnable.
                    if ((position % host.movieAdapter.getSpanCount()) == 0)
                    {
                        // 禁用影片列表控件
                        host.movieAdapter.setSelectionEnabled(false);
                        MovieAdapter.FocusListener focusListener = host.movieAdapter.focusListener;
                        if (focusListener != null)
                        {
                            // When a focus listener is set on the adapter, it is told the grid
                            // lost focus before the container is blocked.
                            focusListener.onFocusChanged(host.movieAdapter, false);
                        }
                        // 内容列表不再获取焦点
                        ViewUtils.setFocusState(host.contentRoot, false, false);
                        ViewUtils.setFocusState(host.movieList, false, false);
                        // 设置内容列表容器状态关闭
                        host.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // 二级分类容器可获取焦点
                        ViewUtils.setFocusState(host.secondaryKindRoot, true, false);
                        ViewUtils.setFocusState(host.secondaryKindList, true, true);

                        host.secondaryKindList.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                host.secondaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                // 通知二级分类控件获取焦点
                                host.secondaryKindAdapter.focusSelected();
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    host.showPopup();
                    break;

            }
        }

        @Override
        public void release()
        {
            host = null;
        }
    }

    // 处理分类、影片、筛选数据加载及提示消息
    public static class MessageHandler extends Handler
    {
        public VodBrowseFragment host;

        public MessageHandler(VodBrowseFragment host)
        {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // host is null after onExecDestroy, so any message still delivered then does nothing.
            if (host == null)
            {
                return;
            }

            VodDataManager controller;

            switch (msg.what)
            {
                case 1:
                    Bundle data = msg.getData();
                    if (data != null)
                    {
                        // 更新一级分类控件
                        PrimaryKindAdapter adapter = host.primaryKindAdapter;
                        if (adapter != null)
                        {
                            // 获取分类列表数据
                            List<VODKind> datas = data.getParcelableArrayList(host.getString(R.string.load_datas));
                            adapter.setData(datas);
                            // The scroll is posted so it runs after the list has taken the new
                            // data. When there is at least one kind, the first kind's sub-kinds
                            // are requested straight away, which fills the middle column at start
                            // without any selection event.
                            host.primaryKindList.post(new PrimaryKindScrollTask(adapter, 0));
                            if (host.primaryKindAdapter.getItemCount() > 0)
                            {
                                VodDataManager.getInstance().startKindsForPid(host.getContext(), host.handler,
                                        host.primaryKindAdapter.getKind(0));
                            }
                        }
                    }
                    break;
                case 5:
                    String fParams;
                    // A live filter dialog replaces currentKind with its own selectedKind and
                    // supplies its params. Without a dialog, the kind chosen in the middle column
                    // loads with an empty filter string.
                    if (host.hasFilterDialog())
                    {
                        host.currentKind = host.filterDialog.selectedKind;
                        fParams = host.filterDialog.filterParams;
                    }
                    else
                    {
                        fParams = "";
                    }
                    controller = VodDataManager.getInstance();
                    // Like startMovies, the kind's movies come back as message 3.
                    controller.startInitKind(host.currentKind, host.getContext(), host.handler, 3, fParams);
                    break;
                case 23:
                    data = msg.getData();
                    if (data != null)
                    {
                        // Any of these lists is null when the bundle lacks its key, and it is
                        // passed to the adapter unchanged.
                        ArrayList categoryDatas = data.getParcelableArrayList(host.getString(R.string.load_filter_category_datas));
                        ArrayList areaDatas = data.getParcelableArrayList(host.getString(R.string.load_filter_area_datas));
                        ArrayList languageDatas = data.getParcelableArrayList(host.getString(R.string.load_filter_language_datas));
                        FilterDialog filterDialog = host.filterDialog;
                        if (filterDialog != null)
                        {
                            filterDialog.categoryAdapter.setData(categoryDatas, 0);
                            filterDialog.areaAdapter.setData(areaDatas, 0);
                            filterDialog.languageAdapter.setData(languageDatas, 0);
                            // 年份列表从当前年份开始
                            YearWheel yearWheel = filterDialog.yearWheel;
                            yearWheel.yearListener = filterDialog.yearListener;
                            // The wheel is reset on every message 23: 41 entries counted from the
                            // calendar's current year, with the selection on the first entry.
                            yearWheel.currentYear = Calendar.getInstance().get(Calendar.YEAR);
                            yearWheel.yearCount = 41;
                            yearWheel.selectedPosition = 0;
                            yearWheel.notifyDataSetChanged();
                            // Only a dialog that is currently showing is redrawn with the new
                            // lists.
                            if (filterDialog.isShowing())
                            {
                                filterDialog.refresh(null, null, filterDialog.filterState, filterDialog.kindState, filterDialog.categoryAdapter, null);
                            }
                        }
                    }
                    break;
                case 2:
                    data = msg.getData();
                    if (data != null)
                    {
                        // 更新二级分类控件
                        SecondaryKindAdapter adapter = host.secondaryKindAdapter;
                        if (adapter != null)
                        {
                            // 获取分类列表数据
                            List<VODKind> datas = data.getParcelableArrayList(host.getString(R.string.load_datas));
                            adapter.setData(datas);
                            host.secondaryKindList.post(new SecondaryKindScrollTask(adapter, 0));
                        }
                        // This check sits outside the adapter null guard. The first sub-kind
                        // becomes currentKind and message 5 follows, so loading a top-level kind
                        // leads on to its first sub-kind's movies. An empty list leaves
                        // currentKind and the grid as they were.
                        if (host.secondaryKindAdapter.getItemCount() > 0)
                        {
                            host.currentKind = host.secondaryKindAdapter.getKind(0);
                            Utils.sendMsg(host.handler, 5);
                        }
                    }
                    break;

                case 3:
                    data = msg.getData();
                    if (data != null)
                    {
                        // 更新影片列表
                        MovieAdapter movieAdapter = host.movieAdapter;
                        if (movieAdapter != null)
                        {
                            List<VODMovie> datas = data.getParcelableArrayList(host.getString(R.string.load_datas));
                            movieAdapter.setData(datas);
                            host.movieList.post(new MovieScrollTask(movieAdapter, 0));
                            // When a page arrives empty while the grid is the active column, focus
                            // is handed back to the middle column. The steps are the same as the
                            // left-key path in MovieListener.
                            if (host.movieAdapter.getItemCount() <= 0 //
                                    && host.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
                            {
                                // 禁用影片列表控件
                                host.movieAdapter.setSelectionEnabled(false);
                                MovieAdapter.FocusListener focusListener = host.movieAdapter.focusListener;
                                if (focusListener != null)
                                {
                                    focusListener.onFocusChanged(host.movieAdapter, false);
                                }
                                // 内容列表不再获取焦点
                                ViewUtils.setFocusState(host.contentRoot, false, false);
                                ViewUtils.setFocusState(host.movieList, false, false);
                                // 设置内容列表容器状态关闭
                                host.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                // 二级分类容器可获取焦点
                                ViewUtils.setFocusState(host.secondaryKindRoot, true, false);
                                ViewUtils.setFocusState(host.secondaryKindList, true, true);

                                host.secondaryKindList.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        host.secondaryKindRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        // 通知二级分类控件获取焦点
                                        host.secondaryKindAdapter.focusSelected();
                                    }
                                });
                            }

                            // set kind/page info
                            String infoText = data.getString(host.getString(R.string.kind_info_key));
                            // Text up to and including the first bar is drawn large, and the rest
                            // small. For "Action|12", indexOf gives 6 and sep is 7, so characters
                            // 0 to 6 are large and "12" is small. With no bar, indexOf gives -1
                            // and sep is 0, so the large span is empty and the whole text is
                            // small.
                            int sep = infoText.indexOf("|") + 1;
                            SpannableString ss = new SpannableString(infoText);
                            ss.setSpan(new AbsoluteSizeSpan((int)host.getResources().getDimension(R.dimen.main_kind_big_textsize)), 0, sep, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new AbsoluteSizeSpan((int)host.getResources().getDimension(R.dimen.main_kind_small_textsize)), sep >= 0 ? sep : 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            host.kindText.setText(ss);
                            host.pageText.setText(data.getString(host.getString(R.string.page_info_key)));
                        }
                    }
                    ((MovieListener) host.movieListener).lastKey = -1;
                    break;
                case 6:
                    data = msg.getData();
                    if (data != null)
                    {
                        String toastInfo = data.getString(host.getString(R.string.info_key));
                        int[] toastParams = data.getIntArray(host.getString(R.string.toast_params_key));
                        // A missing array counts as length 0. The toast shows only when exactly
                        // four ints are present; otherwise the message is dropped.
                        if ((toastParams == null ? 0 : toastParams.length) == 4)
                        {
                            ViewUtils.showToast(host.getActivity(), toastInfo, toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

        MLog.d(TAG, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MLog.d(TAG,"onResume");
        // Scrolls the active column back to its remembered selection. The checks run in order:
        // grid, then middle, then left, and the first root found open wins. An empty active column
        // is not scrolled. The scroll is posted so it runs after the list has been laid out again.
        if (contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
        {
            int itemCount = (movieAdapter == null ? 0: movieAdapter.getItemCount());
            if (itemCount > 0)
            {
                movieList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        movieAdapter.scrollTo(movieAdapter.getSelectedPosition());
                    }
                });
            }
        }
        else if (secondaryKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
        {
            int itemCount = (secondaryKindAdapter == null ? 0: secondaryKindAdapter.getItemCount());
            if (itemCount > 0)
            {
                secondaryKindList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        secondaryKindAdapter.scrollTo(secondaryKindAdapter.getSelectedPosition());
                    }
                });
            }
        }
        else if (primaryKindRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS)
        {
            int itemCount = (primaryKindAdapter == null ? 0 : primaryKindAdapter.getItemCount());
            if (itemCount > 0)
            {
                secondaryKindList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        primaryKindAdapter.scrollTo(primaryKindAdapter.getSelectedPosition());
                    }
                });
            }
        }
    }

    @Override
    public void onExecStop()
    {
        super.onExecStop();
        MLog.d(TAG,"execExStop");
    }

    @Override
    public void onExecDestroy()
    {
        super.onExecDestroy();
        MLog.d(TAG,"execExDestroy");
        EventBus.getInstance().unregister(this);
        dataManager.cancelInitKind();
        dataManager.cancelScanServer();
        dataManager = null;

        if (popup != null)
        {
            popup.release();
            popup = null;
        }

        if (primaryKindAdapter != null)
        {
            primaryKindAdapter.release();
            primaryKindAdapter = null;
        }

        if (secondaryKindAdapter != null)
        {
            secondaryKindAdapter.release();
            secondaryKindAdapter = null;
        }

        if (flingListener != null)
        {
            flingListener.release();
            flingListener.host = null;
            flingListener = null;
        }

        if (handler != null)
        {
            // removeCallbacksAndMessages(null) drops every pending message and posted runnable on
            // this handler, including a queued message 5. This happens before host is cleared, so
            // no queued load starts after destruction.
            handler.removeCallbacksAndMessages(null);
            handler.host = null;
            handler = null;
        }

    }

}
