package app.data.parser;

import android.content.Context;

import com.data.db.cls.DBMgr;
import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.rendara.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the filter tags answer, {"category":[{"id","name"}],"area":[{"name","en"}],
 * "language":[{"name","en"}]}, into the cache database: the categories as kinds with pid -5 and
 * their id as kid, the areas and languages as kinds with pid -4 and kid -2 and -3, and each area's
 * and language's English name as a SrcName2Oth row.
 */
public class FilterTagParser {

    public void parse(Context context, String json) {
        // Any parse error is logged and swallowed. All rows are collected before the first
        // database call, so a malformed answer writes nothing.
        try {
            JSONObject tags = new JSONObject(json);
            ArrayList<VODKind> kinds = new ArrayList<>();
            ArrayList<SrcName2Oth> names = new ArrayList<>();
            JSONArray categories = tags.getJSONArray("category");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                kinds.add(KindListParser.newKind(-5, category.getInt("id"), category.getString("name")));
            }
            addNames(tags.getJSONArray("area"), -2, kinds, names);
            addNames(tags.getJSONArray("language"), -3, kinds, names);
            DBMgr dbMgr = DBMgr.Ins();
            // Kinds are inserted without deleting earlier rows. The name table is emptied first,
            // so afterwards it holds only this answer's rows.
            dbMgr.kindDao.insertInTx(kinds);
            dbMgr.srcName2OthDao.deleteAll();
            dbMgr.srcName2OthDao.insertInTx(names);
        } catch (Exception e) {
            MLog.e("FilterTagParser", "parse " + e);
        }
    }

    /**
     * Every area gets kid -2 and every language kid -3, so entries of one list differ only by
     * name.
     */
    public static void addNames(JSONArray tags, int kid, ArrayList<VODKind> kinds, ArrayList<SrcName2Oth> names) throws Exception {
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            kinds.add(KindListParser.newKind(-4, kid, tag.getString("name")));
            SrcName2Oth name = new SrcName2Oth();
            name.setSrcName(tag.getString("name"));
            name.setEnName(tag.getString("en"));
            names.add(name);
        }
    }
}
