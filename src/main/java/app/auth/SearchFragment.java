/*
 * Runs a search screen for remote or touch input: a key grid (pinyin or zhuyin, six-column full or
 * three-column T9) or, in English mode, the EditText collects a query in inputView and
 * inputBuffer. Each change sends message 5 to SearchHandler, which cancels running VodDataManager
 * jobs and starts a search for the shared searchKind. Message 3 fills the four-column movie grid
 * and colors the query in its title. D-pad focus moves between mode buttons, key grid and movie
 * grid by blocking and reopening descendant focus on their roots, and paging starts at grid edges
 * or on flings. Nested static listeners reach the fragment through public fields, several of which
 * onExecDestroy nulls.
 */
package app.auth;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.coorchice.library.SuperTextView;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.newvod.MainActivity;

import app.vod.VodDataManager;

import common.view.util.ViewUtils;

import app.adapter.KeyAdapter;
import app.adapter.MovieAdapter;
import app.adapter.MovieScrollTask;
import app.base.BaseFragment;
import app.listener.ItemEventListener;
import app.widget.FilterPopup;
import app.widget.KeyDecoration;
import app.widget.SpacingDecoration;
import app.widget.T9Popup;

import support.GestureListener;
import support.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Fields are public so the static nested listeners and handler can read and change them through
 * their fragment reference instead of holding an implicit outer-class reference.
 */
public class SearchFragment extends BaseFragment {

    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Inflated only on the first onCreateView call and kept afterwards, so a recreated view reuses
     * the same widgets and the state already set on them.
     */
    public View rootView;

    public FrameLayout keyRvRoot;
    public RecyclerView keyRecyclerView;
    public KeyAdapter keyAdapter;
    public KeyDecoration keyDecoration;
    public GridLayoutManager keyLayoutManager;

    public SuperTextView pinyinKey;
    public SuperTextView zhuyinKey;
    public SuperTextView fullKey;
    public SuperTextView t9Key;
    public LinearLayout keyRoot;
    public EditText inputView;
    public LinearLayout inputRoot;
    public TextView inputText;

    public TextView pageText;
    public FrameLayout moviesRoot;
    public RecyclerView contentRecyclerView;
    public MovieAdapter movieAdapter;
    public FilterPopup moviePopup;
    public SearchGestureListener gestureListener;

    public ItemEventListener movieItemListener;
    public ItemEventListener keyItemListener;

    public KeyModeClickListener modeClickListener;
    public SearchHandler handler;

    /**
     * Full-layout key labels are read once here, while the T9 arrays are read again on every T9
     * switch in updateKeyMode; pinyinKeysFull is also indexed by handleKeyInput for every
     * single-character key, whatever the input mode.
     */
    public String[] pinyinKeysFull;
    public String[] zhuyinKeysFull;

    /**
     * 0 is pinyin, 1 zhuyin, 2 English, as the cases of updateKeyMode use them; the value is also
     * passed to VodDataManager with each key-driven search.
     */
    public int inputType = 0;
    /**
     * 0 selects the six-column full grid, 1 the three-column T9 grid; it has no effect in English
     * mode.
     */
    public int keyType = 0;//key type : full,simple

    /**
     * Grows and shrinks together with inputView's text; its length decides whether "del" and
     * "empty" do anything, whether searchKind falls back to the hot-search name, and whether the
     * result title gets colored.
     */
    public StringBuilder inputBuffer;

    public int paddingLeftFull;
    public int paddingRightFull;
    public int paddingLeftT9;
    public int paddingRightT9;

    /**
     * One VODKind reused for every query: its name is the typed query or hotSearchName when
     * nothing is typed, and pid and kid stay -1.
     */
    public VODKind searchKind;
    public String hotSearchName;

    /**
     * Stores the last input and key mode; onCreateView treats -1 from it as no saved value.
     */
    public AppAdapter settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyDecoration = new KeyDecoration(this.getContext());

        settings = AppAdapter.getInstance(this.getContext());

        Resources resources = getResources();

        pinyinKeysFull = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeysFull = resources.getStringArray(R.array.zhuyin_key_full);

        // Starts at six columns, the full layout; updateKeyMode sets the real span count for each
        // mode.
        keyLayoutManager = new GridLayoutManager(getActivity(), 6);

        modeClickListener = new KeyModeClickListener(this);
        keyPressListener = new KeyPressListener(this);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        paddingLeftFull = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_full);
        paddingLeftT9 = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_t9);
        paddingRightFull = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_full);
        paddingRightT9 = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_t9);

        keyItemListener = new KeyItemListener(this);
        movieItemListener = new MovieItemListener(this);

        inputBuffer = new StringBuilder();

        // SearchHandler calls the no-argument Handler constructor, so its messages run on the
        // looper of the thread running onCreate, the main thread.
        handler = new SearchHandler(this);

        // The first search, sent from onCreateView, uses this hot-search kind because the buffer
        // is still empty.
        searchKind = new VODKind();
        searchKind.setName(hotSearchName = getString(R.string.hot_search));
        searchKind.setPid(-1);
        searchKind.setKid(-1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Descendant focus is reopened on moviesRoot only while focus is in the movie grid, so on
        // return from another fragment the grid scrolls back to the remembered item; post runs it
        // after the current layout pass.
        if(moviesRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS &&
                (movieAdapter==null?0:movieAdapter.getItemCount())>0){
            moviesRoot.post(new Runnable() {
                @Override
                public void run() {
                    movieAdapter.scrollTo(movieAdapter.getSelectedPosition());
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup below runs once per fragment instance, because rootView is kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.vod_search_layout, container, false);

            keyRvRoot = rootView.findViewById(R.id.search_key_rv_root_v);
            keyRecyclerView = rootView.findViewById(R.id.search_key_rv);

            pinyinKey = rootView.findViewById(R.id.search_pinyin_v);
            zhuyinKey = rootView.findViewById(R.id.search_zhuyin_v);
            fullKey = rootView.findViewById(R.id.search_fullkey_v);
            t9Key = rootView.findViewById(R.id.search_t9key_v);

            keyRoot = rootView.findViewById(R.id.search_key_root_v);

            inputView = rootView.findViewById(R.id.search_input_v);
            inputRoot = rootView.findViewById(R.id.search_input_root_v);
            inputText = rootView.findViewById(R.id.search_input_text_v);
            pageText = rootView.findViewById(R.id.search_movies_page_v);

            moviesRoot = rootView.findViewById(R.id.search_movies_root_v);
            contentRecyclerView = rootView.findViewById(R.id.search_content_list);

            //init input mode & key mode
            inputType = settings.getInt(getString(R.string.type_input_key));
            // With no saved mode, a device whose locale country is "TW" starts in zhuyin (1) and
            // every other country, or a null locale ("unknown"), starts in pinyin (0).
            keyType = settings.getInt(getString(R.string.type_key_key));
            if (inputType == -1) {
                Locale locale = ViewUtils.getLocale(getContext());
                String language = "unknown";
                if (locale != null) {
                    language = locale.getCountry();
                }
                if (language.equalsIgnoreCase("tw")) {
                    inputType = 1;
                } else {
                    inputType = 0;
                }
                MLog.d(TAG, String.format("language = %s", language));
            }

            if (keyType == -1) {
                keyType = 0;
            }

            keyRecyclerView.setLayoutManager(keyLayoutManager);
            keyRecyclerView.addItemDecoration(keyDecoration);
            keyAdapter = new KeyAdapter(keyRecyclerView);
            keyRecyclerView.setAdapter(keyAdapter);
            keyAdapter.addRvItemListener(keyItemListener);

            // Four columns here must match the four used by SpacingDecoration, or the spacing
            // would follow a different column count.
            contentRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
            contentRecyclerView.addItemDecoration(new SpacingDecoration(this.getContext(),4));
            movieAdapter = new MovieAdapter(contentRecyclerView);
            contentRecyclerView.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieItemListener);

            // Sent without delay so the grid fills with hot-search results before anything is
            // typed.
            Utils.sendMsg(handler, 5);

            //add listener
            pinyinKey.setOnClickListener(modeClickListener);
            zhuyinKey.setOnClickListener(modeClickListener);
            fullKey.setOnClickListener(modeClickListener);
            t9Key.setOnClickListener(modeClickListener);

            // Only the full and T9 buttons take a key listener: a D-pad down from them enters the
            // key grid.
            fullKey.setOnKeyListener(keyPressListener);
            t9Key.setOnKeyListener(keyPressListener);

            //final request focus
            updateKeyMode(true);

            if (gestureListener == null) {
                gestureListener = new SearchGestureListener(this, contentRecyclerView);
            }
            // One gesture listener per instance, attached once since this block runs once.
            contentRecyclerView.addOnItemTouchListener(gestureListener);
        }
        return rootView;
    }

    @Override
    public void onExecDestroy() {
        super.onExecDestroy();
        // Destroying the fragment stops data jobs and cuts every back-reference to it, so late
        // callbacks find null and return.
        EventBus.getInstance().unregister(this);
        VodDataManager.getInstance().cancelInitKind();
        VodDataManager.getInstance().cancelScanServer();

        // The popup window is dismissed before its fields are nulled, since afterwards nothing
        // would reach it.
        if(t9Popup!=null){
            t9Popup.popupWindow.dismiss();
            T9Popup.KeyHandler keyHandler = t9Popup.keyHandler;
            if (keyHandler != null) {
                keyHandler.popup = null;
                t9Popup.keyHandler = null;
            }
            t9Popup.owner = null;
            t9Popup.keyViews = null;
            t9Popup.contentView = null;
            t9Popup.popupWindow = null;
            t9Popup = null;
        }

        if(handler!=null){
            handler.fragment = null;
            // Dropping all queued messages also discards a pending delayed search (message 5) that
            // would otherwise start a job after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(modeClickListener!=null){
            modeClickListener.fragment = null;
            modeClickListener = null;
        }

        if(keyPressListener!=null) {
            keyPressListener.fragment = null;
            keyPressListener = null;
        }

        if(gestureListener!=null){
            // The detector's listener and view links are cut as well, so the detector no longer
            // reaches the gesture listener or the recycler view.
            GestureListener.Detector detector = gestureListener.detector;
            if (detector != null) {
                detector.listener = null;
                detector.view = null;
                gestureListener.detector = null;
            }
            gestureListener.recyclerView = null;
            gestureListener.fragment = null;
            gestureListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Redraws the mode buttons and the key grid for the current inputType and keyType. The span
     * count encodes the result: 6 for full, 3 for T9, 0 for English, which hides the grid and
     * hands focus to the EditText. An inputType outside 0 to 2 takes the default case: six columns
     * and null keys, so keyCount becomes 0. fresh moves focus to the current input-mode button.
     */
    public final void updateKeyMode(boolean fresh) {
        int keyRecyclerSpanCount = 0;
        String[] keys = null;
        SuperTextView selectedView = null;
        switch (inputType) {
            case 0://pinyin
                selectedView = pinyinKey;
                pinyinKey.m = true;
                pinyinKey.postInvalidate();
                zhuyinKey.m = false;
                zhuyinKey.postInvalidate();
                if (keyType == 0) {//full
                    keyRecyclerSpanCount = 6;
                    keys = pinyinKeysFull;
                    fullKey.m = true;
                    fullKey.postInvalidate();
                    t9Key.m = false;
                    t9Key.postInvalidate();
                } else {
                    keyRecyclerSpanCount = 3;
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKey.m = false;
                    fullKey.postInvalidate();
                    t9Key.m = true;
                    t9Key.postInvalidate();
                }
                break;
            case 1://zhuyin(bopomofo)
                selectedView = zhuyinKey;
                pinyinKey.m = false;
                pinyinKey.postInvalidate();
                zhuyinKey.m = true;
                zhuyinKey.postInvalidate();
                if (keyType == 0) {//full
                    keyRecyclerSpanCount = 6;
                    keys = zhuyinKeysFull;
                    fullKey.m = true;
                    fullKey.postInvalidate();
                    t9Key.m = false;
                    t9Key.postInvalidate();
                } else {
                    keyRecyclerSpanCount = 3;
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKey.m = false;
                    fullKey.postInvalidate();
                    t9Key.m = true;
                    t9Key.postInvalidate();
                }
                break;
            case 2://eng
                pinyinKey.m = false;
                pinyinKey.postInvalidate();
                zhuyinKey.m = false;
                zhuyinKey.postInvalidate();
                break;
            default:
                keyRecyclerSpanCount = 6;
                break;
        }

        // Every mode change clears the typed text and buffer, but no new search is scheduled here,
        // so the grid keeps its last results.
        inputView.setText("");
        inputBuffer.setLength(0);

        if (keyRecyclerSpanCount == 0) {
            keyRoot.setVisibility(View.INVISIBLE);
            keyRvRoot.setVisibility(View.INVISIBLE);
            //set focus
            ViewUtils.setFocusState(inputView,true,true);//for eng
        } else {
            // In grid modes the EditText loses focusability so the D-pad cannot land in it.
            if(inputView.isFocusable()){
                ViewUtils.setFocusState(inputView,false,false);
            }

            boolean fullKeys = keyRecyclerSpanCount == 6;
            keyDecoration.fullKeys = fullKeys;
            //set padding
            if (fullKeys) {
                keyRecyclerView.setPadding(paddingLeftFull, 0, paddingRightFull, 0);
            } else {
                keyRecyclerView.setPadding(paddingLeftT9, 0, paddingRightT9, 0);
            }

            // Modes are saved only when a grid is shown; English (span 0) returns before this, so
            // the next start uses the last grid mode saved.
            settings.saveInt(getString(R.string.type_input_key),inputType);
            settings.saveInt(getString(R.string.type_key_key),keyType);
            
            keyRoot.setVisibility(View.VISIBLE);
            keyRvRoot.setVisibility(View.VISIBLE);
            keyLayoutManager.setSpanCount(keyRecyclerSpanCount);
            keyAdapter.keys = keys;
            keyAdapter.fullKeys = fullKeys;
            // Null keys give a count of 0, which KeyItemListener uses to find the last key.
            keyAdapter.keyCount = keys != null ? keys.length : 0;
            keyAdapter.notifyDataSetChanged();
            // onCreateView passes true; mode clicks pass false, so focus stays on the button just
            // clicked.
            if (fresh) {
                //set focus (key)
                ViewUtils.setFocusState(selectedView, true, true);
            }
        }
    }

    /**
     * Dispatches one key by its label: "del" removes the last character, "empty" clears
     * everything, a label longer than one character opens the T9 popup with its letters, and any
     * other label is typed. The "del" and "empty" checks must come before the length test, since
     * both names are longer than one character and would otherwise open the popup.
     */
    public void handleKeyInput(View view, String name, int pos) {
        int len = name.length();
        if (name.equals("del")) {
            if (inputBuffer.length() == 0) {
                return;
            }
            int iLen = inputBuffer.length();
            // The last character of the view and of the buffer are removed together, keeping the
            // two lengths in step.
            inputView.getText().delete(iLen - 1, iLen);
            inputBuffer.setLength(iLen - 1);
        } else if (name.equals("empty")) {
            if (inputBuffer.length() == 0) {
                return;
            }
            inputBuffer.setLength(0);
            inputView.setText("");
        } else if (len > 1) {//t9 popup window
            if (t9Popup == null) {
                t9Popup = new T9Popup(this);
            }
            if (!TextUtils.isEmpty(name)) {
                // Line breaks inside a T9 label are dropped before its letters are placed one per
                // popup slot; a label of four letters fills slots 0 to 3 and the loop below blanks
                // slot 4.
                String letters = name.replaceAll("\n", "");
                int count = letters.length();
                int index;
                for (index = 0; index < count; index++) {
                    t9Popup.keyViews[index].setText(String.valueOf(letters.charAt(index)));
                }
                // clear the remaining slots of the five-key popup
                for (; index < 5; index++) {
                    t9Popup.keyViews[index].setText("");
                }
            }
            t9Popup.contentView.setBackgroundResource(R.drawable.bg_t9_default);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup opens at the pressed key's screen position shifted back by the popup's
            // offsets; returning here skips the search until a letter is picked.
            t9Popup.popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - t9Popup.offsetX, location[1] - t9Popup.offsetY);
            return;
        } else {
            // The buffer takes the pinyinKeysFull entry at the key's position, while the view
            // shows the label itself.
            inputBuffer.append(pinyinKeysFull[pos]);
            inputView.getText().append(name);
        }
        searchKind.setName(inputBuffer.length() == 0 ? hotSearchName : inputBuffer.toString());
        // A new query starts with the kind's cached page total reset to 0.
        searchKind.setCachePageTotalNum(0);
        // The search goes out as handler message 5 after 200 ms rather than at once; a key typed
        // within that time replaces the pending search (two would race in the data tasks).
        handler.removeMessages(5);
        Utils.sendMsg(handler, 5, 200L);
    }

    //******** key press monitor
    public KeyPressListener keyPressListener;
    /**
     * Moves focus from the full or T9 button down into the key grid. The input row and mode row
     * are blocked first so the grid is the only target; selecting key 0 is posted so it runs after
     * the grid root reopens descendant focus. Returning false lets normal key handling go on.
     */
    public static class KeyPressListener implements View.OnKeyListener{
        public SearchFragment fragment;

        public KeyPressListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Acts on key-down and repeats, never on the release.
            if(fragment!=null && keyEvent.getAction()!=KeyEvent.ACTION_UP){
                if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
                    int id = view.getId();
                    if(id==R.id.search_fullkey_v || id==R.id.search_t9key_v){
                        ViewUtils.setFocusState(fragment.inputRoot,false,false);
                        ViewUtils.setFocusState(fragment.keyRoot,false,false);
                        fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocusState(fragment.keyRvRoot,true,false);
                        ViewUtils.setFocusState(fragment.keyRecyclerView,true,true);
                        fragment.keyRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyRvRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.keyAdapter.selectItem(0);
                            }
                        });
                    }
                }
            }
            return false;
        }
    }

    //*********T9 keys popup
    public T9Popup t9Popup;
    /**
     * Each mode button changes only its own setting and only when it differs, so clicking the
     * current mode does not clear the typed text through updateKeyMode.
     */
    public static class KeyModeClickListener implements View.OnClickListener {

        public SearchFragment fragment;

        public KeyModeClickListener(SearchFragment fragment) {
            this.fragment = fragment;
        }


        @Override
        public void onClick(View v) {
            if(fragment==null){
                return;
            }
            switch (v.getId()) {
                case R.id.search_pinyin_v:
                    if (fragment.inputType != 0) {
                        fragment.inputType = 0;
                        fragment.updateKeyMode(false);
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if (fragment.inputType != 1) {
                        fragment.inputType = 1;
                        fragment.updateKeyMode(false);
                    }
                    break;
                case R.id.search_fullkey_v:
                    if (fragment.keyType != 0) {
                        fragment.keyType = 0;
                        fragment.updateKeyMode(false);
                    }
                    break;
                case R.id.search_t9key_v:
                    if (fragment.keyType != 1) {
                        fragment.keyType = 1;
                        fragment.updateKeyMode(false);
                    }
                    break;
            }
        }

    }

    /**
     * Handles keys in the key grid: leaving it to the right into the movies, or up into the input
     * and mode rows, and typing on click.
     */
    public static class KeyItemListener implements ItemEventListener {
        public SearchFragment fragment;

        public KeyItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemKey(View v, int pos, KeyEvent event, int keyCode) {
            if(fragment==null){
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    int newPos = pos + 1;
                    // Leaves when the key is in the last column or is the last key. With six
                    // columns, pos 5 gives newPos 6 and 6 % 6 == 0; in a T9 grid pos 2 does the
                    // same; in a short last row the final key qualifies through keyCount.
                    if ((newPos) % fragment.keyLayoutManager.getSpanCount() == 0 || newPos==fragment.keyAdapter.keyCount) {
                        // With no movies loaded, focus stays in the key grid.
                        if(fragment.movieAdapter.getItemCount()>0){
                            fragment.movieAdapter.setSelectionEnabled(true);

                            ViewUtils.setFocusState(fragment.keyRvRoot, false, false);
                            ViewUtils.setFocusState(fragment.keyRecyclerView, false, false);
                            fragment.keyRvRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            ViewUtils.setFocusState(fragment.moviesRoot, true, false);
                            // Descendant focus on moviesRoot is reopened in a posted task, after
                            // the blocking above has taken effect, and the grid then scrolls to
                            // item 0.
                            fragment.contentRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.moviesRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.movieAdapter.scrollTo(0);
                                }
                            });
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the top row, positions below the span count, leaves upward.
                    if (pos < fragment.keyLayoutManager.getSpanCount()) {
                        ViewUtils.setFocusState(fragment.keyRvRoot, false, false);
                        ViewUtils.setFocusState(fragment.keyRecyclerView, false, false);

                        fragment.keyRvRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        ViewUtils.setFocusState(fragment.inputRoot, true, false);
                        fragment.keyRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                ViewUtils.setFocusState(fragment.keyRoot,true,true);
                            }
                        });
                    }
                    break;
            }

        }

        @Override
        public void onItemClick(View v, int pos) {
            if(fragment==null){
                return;
            }
            // The selection is stored before the lookup, so it is kept even when the lookup fails.
            fragment.keyAdapter.selectedIndex = pos;

            String key="";
            try {
                // A position outside the keys array, or a null array, is caught and key stays the
                // empty string.
                key = fragment.keyAdapter.keys[pos];
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("","");
            }
            fragment.handleKeyInput(v, key, pos);
        }

        @Override
        public void onItemSelected(View v, int pos) {
            if(fragment==null){
                return;
            }
            fragment.keyAdapter.selectedIndex = pos;
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Receives what 5 (start a search), 3 (movie results), 6 (toast) and 14 (close the T9 popup)
     * on the main looper.
     */
    public static class SearchHandler extends Handler{

        public SearchFragment fragment;

        public SearchHandler(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is read once into a local, because onExecDestroy sets the field to
            // null.
            SearchFragment ft = fragment;
            if(ft==null){
                 return;
            }
            switch (msg.what){
                case 5:
                    // Jobs still running for an earlier query are cancelled first, and this
                    // handler is passed so their replies come back here.
                    VodDataManager.getInstance().cancelInitKind();
                    VodDataManager.getInstance().cancelScanServer();
                    VodDataManager.getInstance().startInitKind(ft.searchKind,ft.getContext(), ft.handler, ft.inputType,ft.inputView.getText().toString());
                    break;
                case 3://handle movies
                    Bundle bundleMovies = msg.getData();
                    if (bundleMovies != null) {
                        if (ft.movieAdapter != null) {
                            List<VODMovie> movies = bundleMovies.getParcelableArrayList(ft.getString(R.string.load_datas));
                            MovieAdapter adapter = ft.movieAdapter;
                            // Results replace the grid contents, and the scroll to item 0 is
                            // posted so it follows the data change.
                            adapter.setData(movies);
                            adapter.recyclerView.post(new MovieScrollTask(adapter, 0));
                            //update search movies part
                            String title = bundleMovies.getString(ft.getString(R.string.kind_info_key));
                            int indexStart = title.indexOf("(");
                            // The highlight assumes "(" at index 0. For the title "(abc) 20" and
                            // the name "abc": indexStart 0, indexEnd 4, and characters 1 to 3,
                            // "abc", are colored. An empty buffer gives -1 and the plain title.
                            int indexEnd = ft.inputBuffer.length() == 0 ? -1 : ft.searchKind.getName().length() + 1;
                            if (indexStart < 0 || indexEnd <= indexStart || indexEnd >= title.length()) {
                                ft.inputText.setText(title);
                            } else {
                                SpannableString span = new SpannableString(title);
                                span.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), indexStart + 1, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                ft.inputText.setText(span);
                            }
                            ft.pageText.setText(bundleMovies.getString(ft.getString(R.string.page_info_key)));
                        }
                    }
                    //initial key event for movies load
                    ((MovieItemListener)ft.movieItemListener).lastKeyCode = -1;
                    break;
                case 6:
                    Bundle toastData = msg.getData();
                    if (toastData != null) {
                        String toastInfo = toastData.getString(ft.getString(R.string.info_key));
                        int[] toastParams = toastData.getIntArray(ft.getString(R.string.toast_params_key));
                        int len = toastParams == null ? 0 : toastParams.length;
                        // The toast is shown only when exactly four integers came with the text.
                        if (len == 4) {
                            ViewUtils.showToast(ft.getActivity(), toastInfo, toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                        }
                    }
                    break;
                case 14:
                    if(ft.t9Popup!=null){
                        ft.t9Popup.popupWindow.dismiss();
                    }
                    break;

            }
        }
    }

    /**
     * Handles keys and clicks in the movie grid. lastKeyCode stops a held or repeated up or down
     * key from starting the same page load again until message 3 resets it.
     */
    public static class MovieItemListener implements ItemEventListener {
        public SearchFragment fragment;

        public MovieItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        public int lastKeyCode = -1;

        @Override
        public void onItemKey(View v, int pos, KeyEvent event, int keyCode) {
            if(fragment==null){
                return;
            }
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_UP:
                    // In the top row, up starts a load with true as the direction argument, the
                    // value onFlingUp also passes.
                    if(pos < fragment.movieAdapter.getSpanCount() && lastKeyCode != KeyEvent.KEYCODE_DPAD_UP){
                        VodDataManager.getInstance().startMovies(fragment.searchKind, fragment.getContext(), true, false, fragment.handler, fragment.inputType, fragment.inputView.getText().toString());
                        lastKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down starts a load unless the item is in the first row and the list holds
                    // more than one row. With four columns and ten items, pos 2 loads nothing and
                    // pos 6 loads; with three items, pos 1 loads.
                    if(!(pos < fragment.movieAdapter.getSpanCount() && fragment.movieAdapter.getSpanCount()<fragment.movieAdapter.getItemCount()) && lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN){
                        VodDataManager.getInstance().startMovies(fragment.searchKind, fragment.getContext(), false, false, fragment.handler, fragment.inputType, fragment.inputView.getText().toString());
                        lastKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT://move to keys
                    // The first column leaves left to the key grid; the adapter's focus listener
                    // is told first so the movie highlight is cleared before focus moves.
                    if((pos%fragment.movieAdapter.getSpanCount())==0){
                        fragment.movieAdapter.setSelectionEnabled(false);
                        MovieAdapter adapter = fragment.movieAdapter;
                        MovieAdapter.FocusListener focusListener = adapter.focusListener;
                        if (focusListener != null) {
                            focusListener.onFocusChanged(adapter, false);
                        }

                        ViewUtils.setFocusState(fragment.moviesRoot, false, false);
                        ViewUtils.setFocusState(fragment.contentRecyclerView, false, false);
                        fragment.moviesRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        ViewUtils.setFocusState(fragment.keyRvRoot, true, false);
                        ViewUtils.setFocusState(fragment.keyRecyclerView, true, true);

                        fragment.keyRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyRvRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.keyAdapter.selectItem(0);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void onItemClick(View v, int pos) {
            if(fragment==null){
                return;
            }
            VODMovie movie = null;
            try {
                // A failed lookup leaves movie null, and nothing opens.
                movie = fragment.movieAdapter.getMovie(pos);
            } catch (Exception e) {
                // no movie at this position
            }
            if(movie != null) {
                FragmentActivity activity = fragment.getActivity();
                // The detail screen opens only when the host is MainActivity.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.changeFragment(DetailFragment.newInstance(fragment.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(View v, int pos) {
            if(fragment==null){
                return;
            }
            // The remembered position is the one onResume scrolls back to.
            fragment.movieAdapter.setSelectedPosition(pos);
        }

        @Override
        public void release() {
            fragment = null;
        }
    }

    /**
     * Adds touch paging and a filter popup to the movie grid. Flings cancel scan and movie jobs
     * before loading, and pass 3 as the input-type argument with empty text, unlike the key-driven
     * loads.
     */
    public static class SearchGestureListener extends GestureListener{

        public SearchFragment fragment;

        public SearchGestureListener(SearchFragment fragment,RecyclerView recyclerView) {
            super(recyclerView);
            this.fragment = fragment;
        }

        @Override
        public void onFlingUp() {
            MLog.d(TAG, "onFlingUp");
            VodDataManager.getInstance().cancelScanServer();
            VodDataManager.getInstance().cancelMovies();
            if(fragment.searchKind!=null){
                VodDataManager.getInstance().startMovies(fragment.searchKind,fragment.getContext(),true,false,fragment.handler,3,"");
            }
        }

        @Override
        public void onFlingDown() {
            VodDataManager.getInstance().cancelScanServer();
            VodDataManager.getInstance().cancelMovies();
            if(fragment.searchKind!=null){
                VodDataManager.getInstance().startMovies(fragment.searchKind,fragment.getContext(),false,false,fragment.handler,3,"");
            }
        }

        @Override
        public void onTap(View v) {
        }

        @Override
        public void onLongPress(View v) {
            // The filter popup is created on the first long press and reused, centered on the root
            // view.
            if(fragment.moviePopup==null){
                fragment.moviePopup = new FilterPopup(fragment);
            }
            fragment.moviePopup.popupWindow.showAtLocation(fragment.rootView, Gravity.CENTER, 0, 0);
        }

    }

}
