package app.data.parser;

import android.content.Context;

import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a movie list answer, {"total","page","number","data":[{"id","title","img"}]}, for a kind:
 * each movie is stored at its absolute position (page - 1) * number + i, and the kind gets its
 * total, UI page count (12 a page) and cache page fields; a first parse sets uiPageIndex to -1 so
 * that the first startMovies shows page 0. needMore is true only while a later cache page exists.
 */
public class MovieListParser {

    public boolean needMore;

    public ArrayList<VODMovie> parsedData;

    /** The whole answer last read. */
    public JSONObject parsedExtra;

    public void parse(Context context, String json, VODKind kind, boolean first) {
        // Reset first, so an answer that fails to parse reports no further page.
        needMore = false;
        try {
            JSONObject answer = new JSONObject(json);
            int total = answer.getInt("total");
            int page = answer.getInt("page");
            int number = answer.getInt("number");
            JSONArray list = answer.getJSONArray("data");
            parsedData = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                VODMovie movie = new VODMovie();
                movie.setMid(item.getLong("id"));
                movie.setTitle(item.getString("title"));
                movie.setImgUrl(item.getString("img"));
                movie.setKid(kind.getKid());
                // Example: page 2 of 20 movies, i 3, gives position 23. With 12 on a UI page, that
                // is the last movie of UI page 1 (positions 12 to 23).
                movie.setPosition((page - 1) * number + i);
                parsedData.add(movie);
            }
            DBMgr dbMgr = DBMgr.Ins();
            dbMgr.movieDao.insertOrReplaceInTx(parsedData);

            // Rounds up. A total of 45 in pages of 20 gives 3 cache pages.
            int cachePageTotal = (total + number - 1) / number;
            kind.setTotalMovieNum(total);
            // The same total of 45 makes 4 UI pages of 12.
            kind.setUiPageTotalNum((total + DBMgr.PAGE_SIZE - 1) / DBMgr.PAGE_SIZE);
            kind.setCachePageTotalNum(cachePageTotal);
            kind.setCachePageIndex(page);
            kind.setCachePageMod(number);
            if (first) {
                kind.setUiPageIndex(-1);
            }
            // A kind without an id takes the id of the stored kind with its kid.
            dbMgr.updateVodKind(kind);
            parsedExtra = answer;
            // Page 3 of 3 gives false, so nothing more is fetched.
            needMore = page < cachePageTotal;
        } catch (Exception e) {
            MLog.e("MovieListParser", "parse " + e);
        }
    }

    /** The total of a list answer, -1 when it cannot be read. */
    public int parseTotal(String json) {
        try {
            return new JSONObject(json).getInt("total");
        } catch (Exception e) {
            return -1;
        }
    }
}
