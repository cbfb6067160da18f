package app.widget;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.datas.VODKind;
import com.rendara.utils.Utils;

import app.adapter.PrimaryKindAdapter;
import app.adapter.YearWheel;
import app.auth.VodBrowseFragment;
import app.listener.ItemEventListener;

/**
 * The filter dialog of the browse screen: a category, an area, a language and a year are chosen
 * (OK or a click on an item), and OK makes them the browse screen's kind (pid -4, kid -4, name
 * "category|area|language|year") with the category id as filterParams ("-5" for all), loaded
 * through message 5. Message 23 fills the lists.
 */
public class FilterDialog extends Dialog implements View.OnClickListener {

    public VodBrowseFragment host;
    public TextView titleView;
    public PrimaryKindAdapter categoryAdapter;
    public PrimaryKindAdapter areaAdapter;
    public PrimaryKindAdapter languageAdapter;
    public YearWheel yearWheel;
    public ItemEventListener yearListener;
    // the chosen position of each list: category, area, language, year
    public int[] filterState = new int[4];
    // the list chosen in last
    public int kindState;
    // the confirmed filter
    public VODKind selectedKind;
    public String filterParams;

    public FilterDialog(VodBrowseFragment host) {
        super(host.getActivity());
        this.host = host;
        setContentView(R.layout.filter_dialog);
        titleView = findViewById(R.id.filter_title_v);
        categoryAdapter = setUp(new PrimaryKindAdapter(findViewById(R.id.filter_category_list)), 0);
        areaAdapter = setUp(new PrimaryKindAdapter(findViewById(R.id.filter_area_list)), 1);
        languageAdapter = setUp(new PrimaryKindAdapter(findViewById(R.id.filter_language_list)), 2);
        yearWheel = setUp(new YearWheel(findViewById(R.id.filter_year_list)), 3);
        yearListener = yearWheel.listener;
        yearWheel.yearListener = yearListener;
        findViewById(R.id.filter_ok_v).setOnClickListener(this);
    }

    public <T extends PrimaryKindAdapter> T setUp(T adapter, int list) {
        RecyclerView view = adapter.recyclerView;
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setAdapter(adapter);
        adapter.addRvItemListener(new ChoiceListener(this, adapter, list));
        return adapter;
    }

    /** A new choice starts from "all" in every list; message 23 fills the lists again. */
    @Override
    public void show() {
        filterState = new int[4];
        kindState = 0;
        super.show();
    }

    /**
     * Shows the choices: filterState holds each list's chosen position (category, area, language,
     * year) and kindState the list whose choice changed, which adapter marks. item, the chosen
     * item, keeps the focus; with none the choice takes it. titleView (the dialog's title when
     * null) shows name, or the filter's name when name is null.
     */
    public void refresh(View item, TextView titleView, int[] filterState, int kindState, PrimaryKindAdapter adapter, String name) {
        this.filterState = filterState;
        this.kindState = kindState;
        adapter.setSelectedPosition(filterState[kindState]);
        if (item == null) {
            adapter.focusSelected();
        }
        (titleView == null ? this.titleView : titleView).setText(name == null ? filterName() : name);
    }

    /** "category|area|language|year" of the choices, "all" where nothing is chosen. */
    public String filterName() {
        return kindName(categoryAdapter, 0) + "|" + kindName(areaAdapter, 1) + "|" + kindName(languageAdapter, 2)
                + "|" + yearWheel.getYear(filterState[3]);
    }

    public String kindName(PrimaryKindAdapter adapter, int list) {
        VODKind kind = adapter.getKind(filterState[list]);
        return kind == null ? getContext().getString(R.string.all) : kind.getName();
    }

    /** OK: the choices become the browse screen's kind. */
    @Override
    public void onClick(View view) {
        VODKind category = categoryAdapter.getKind(filterState[0]);
        VODKind kind = new VODKind();
        kind.setPid(-4);
        kind.setKid(-4);
        kind.setName(filterName());
        selectedKind = kind;
        filterParams = category == null || category.getKid() == 0 ? "-5" : String.valueOf(category.getKid());
        dismiss();
        Utils.sendMsg(host.handler, 5);
    }

    public void release() {
        dismiss();
        categoryAdapter.release();
        areaAdapter.release();
        languageAdapter.release();
        yearWheel.release();
        yearListener = null;
        host = null;
    }

    /** A click on an item of one list chooses it. */
    public static class ChoiceListener implements ItemEventListener {

        public FilterDialog dialog;
        public PrimaryKindAdapter adapter;
        public int list;

        public ChoiceListener(FilterDialog dialog, PrimaryKindAdapter adapter, int list) {
            this.dialog = dialog;
            this.adapter = adapter;
            this.list = list;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (dialog != null) {
                dialog.filterState[list] = position;
                dialog.refresh(view, null, dialog.filterState, list, adapter, null);
            }
        }

        @Override
        public void onItemSelected(View view, int position) {
        }

        @Override
        public void onItemKey(View view, int position, KeyEvent event, int keyCode) {
        }

        @Override
        public void release() {
            dialog = null;
        }
    }
}
