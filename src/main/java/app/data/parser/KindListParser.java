/*
 * Flattens the two-level kind tree into one list of VODKind rows and passes it to the database in
 * one insertInTx call after all parsing is done.
 */
package app.data.parser;

import android.content.Context;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.rendara.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the kind list answer, {"data":[{"id","name","children":[{"id","name"}]}]}, into the cache
 * database: the primary kinds with pid 0, each one's secondary kinds with pid = its kid.
 */
public class KindListParser {

    public void parse(Context context, String json) {
        // Any JSON or database error is logged and swallowed; since the insert comes last, a
        // malformed answer writes no rows.
        try {
            ArrayList<VODKind> kinds = new ArrayList<>();
            JSONArray primaries = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < primaries.length(); i++) {
                JSONObject primary = primaries.getJSONObject(i);
                // A parent is added before its children: id 1 with children 5 and 6 gives rows
                // (pid 0, kid 1), (1, 5), (1, 6).
                kinds.add(newKind(0, primary.getInt("id"), primary.getString("name")));
                JSONArray children = primary.getJSONArray("children");
                for (int j = 0; j < children.length(); j++) {
                    JSONObject child = children.getJSONObject(j);
                    kinds.add(newKind(primary.getInt("id"), child.getInt("id"), child.getString("name")));
                }
            }
            DBMgr.Ins().kindDao.insertInTx(kinds);
        } catch (Exception e) {
            MLog.e("KindListParser", "parse " + e);
        }
    }

    /**
     * Shared with FilterTagParser, which passes negative pids.
     */
    public static VODKind newKind(int pid, int kid, String name) {
        VODKind kind = new VODKind();
        kind.setPid(pid);
        kind.setKid(kid);
        kind.setName(name);
        return kind;
    }
}
