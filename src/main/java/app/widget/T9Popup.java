package app.widget;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.cr.vod.R;
import com.rendara.utils.Utils;

import java.util.Arrays;

import app.auth.SearchFragment;

/**
 * The letters of a T9 key, shown around the pressed key (left, up, right, down, centre). The
 * direction key of a side, or OK for the centre, enters that letter into the search; the popup
 * then closes through the search screen's message 14, as it does on BACK.
 */
public class T9Popup {

    public SearchFragment owner;
    public PopupWindow popupWindow;
    public View contentView;
    /** The five letter slots: left, up, right, down, centre. */
    public TextView[] keyViews;
    public KeyHandler keyHandler;
    public int offsetX;
    public int offsetY;

    public T9Popup(SearchFragment owner) {
        this.owner = owner;
        contentView = LayoutInflater.from(owner.getContext()).inflate(R.layout.t9_popup_layout, null);
        keyViews = new TextView[]{contentView.findViewById(R.id.t9_key_left), contentView.findViewById(R.id.t9_key_up),
                contentView.findViewById(R.id.t9_key_right), contentView.findViewById(R.id.t9_key_down),
                contentView.findViewById(R.id.t9_key_center)};
        int size = (int) owner.getResources().getDimension(R.dimen.search_t9_popup_size);
        // Focusable, so the remote's keys reach the popup rather than the screen behind it.
        popupWindow = new PopupWindow(contentView, size, size, true);
        keyHandler = new KeyHandler(this);
        // Keys go to the content view, so it must hold the focus. The attach listener gives it the
        // focus on each showing.
        contentView.setOnKeyListener(keyHandler);
        contentView.addOnAttachStateChangeListener(keyHandler);
        // centred over the pressed T9 key
        offsetX = (int) owner.getResources().getDimension(R.dimen.search_t9_popup_offsetX);
        offsetY = (int) owner.getResources().getDimension(R.dimen.search_t9_popup_offsetY);
    }

    /** Takes the popup's keys: the focus on each showing, then the letter picks. */
    public static class KeyHandler implements View.OnKeyListener, View.OnAttachStateChangeListener {

        public T9Popup popup;

        public KeyHandler(T9Popup popup) {
            this.popup = popup;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // The content is attached again on every show, so the focus is requested each time.
            view.requestFocus();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key downs are handled. Key ups, and keys after the owner is gone, pass through
            // unhandled.
            if (popup == null || popup.owner == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            int slot;
            // The slot numbers must follow the order of keyViews: left, up, right, down, centre.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    slot = 0;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    slot = 1;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    slot = 2;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    slot = 3;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    slot = 4;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // BACK enters nothing and only closes the popup.
                    slot = -1;
                    break;
                default:
                    return false;
            }
            SearchFragment owner = popup.owner;
            if (slot >= 0) {
                String letter = popup.keyViews[slot].getText().toString();
                // An empty slot swallows the key and keeps the popup open.
                if (letter.isEmpty()) {
                    return true;
                }
                // the search buffer takes the full keyboard's entry at the letter's position
                String[] keys = owner.inputType == 1 ? owner.zhuyinKeysFull : owner.pinyinKeysFull;
                owner.handleKeyInput(popup.keyViews[slot], letter, Arrays.asList(keys).indexOf(letter));
            }
            // Both a letter and BACK close the popup through the search screen's handler.
            Utils.sendMsg(owner.handler, 14);
            return true;
        }
    }
}
