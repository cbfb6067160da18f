/*
 * A focusable popup menu over a host fragment, whose filter entry shows only when the host is the
 * browse screen. A click closes the popup and then either opens the host's filter dialog and asks
 * VodDataManager to load filter kinds through the host's handler, or replaces the screen through
 * MainActivity with a new search or favourites/history fragment. release clears the window and
 * host, so show and onClick must not run after it.
 */
package app.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.cr.vod.R;
import com.newvod.MainActivity;

import app.auth.FavHistoryFragment;
import app.auth.SearchFragment;
import app.auth.VodBrowseFragment;
import app.base.BaseFragment;
import app.vod.VodDataManager;

/**
 * The MENU popup of the browse and search screens: Filter (browse screen only) opens the filter
 * dialog, Search and Favourites/history open their screens.
 */
public class FilterPopup implements View.OnClickListener {

    public BaseFragment host;
    public PopupWindow popupWindow;

    public FilterPopup(BaseFragment host) {
        this.host = host;
        View content = LayoutInflater.from(host.getContext()).inflate(R.layout.filter_popup, null);
        View filterView = content.findViewById(R.id.popup_filter_v);
        // Hidden on other hosts, so the cast to VodBrowseFragment in onClick is reached only from
        // the browse screen.
        filterView.setVisibility(host instanceof VodBrowseFragment ? View.VISIBLE : View.GONE);
        filterView.setOnClickListener(this);
        content.findViewById(R.id.popup_search_v).setOnClickListener(this);
        content.findViewById(R.id.popup_fav_history_v).setOnClickListener(this);
        // The last argument makes the window focusable, so remote keys reach its entries.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        int id = view.getId();
        if (id == R.id.popup_filter_v) {
            // 筛选：打开筛选弹窗并加载筛选条件（消息 23）
            VodBrowseFragment browse = (VodBrowseFragment) host;
            if (browse.filterDialog == null) {
                // Made once and kept on the fragment; its show starts every opening from fresh
                // choices.
                browse.filterDialog = new FilterDialog(browse);
            }
            browse.filterDialog.show();
            VodDataManager.getInstance().startFilterKinds(browse.getContext(), browse.handler);
        } else if (id == R.id.popup_search_v) {
            // 搜索
            ((MainActivity) host.getActivity()).changeFragment(new SearchFragment());
        } else if (id == R.id.popup_fav_history_v) {
            // 收藏/历史
            ((MainActivity) host.getActivity()).changeFragment(new FavHistoryFragment());
        }
    }

    public void release() {
        popupWindow.dismiss();
        popupWindow = null;
        host = null;
    }
}
