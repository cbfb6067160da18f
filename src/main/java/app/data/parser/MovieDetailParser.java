/*
 * Turns a detail answer into a VODMovieDetail and its ordered play urls, writes both to the cache
 * database, and keeps the detail in parsedData. The mid comes from the given movie, not from the
 * answer's id, so the stored rows are keyed by the movie the caller asked for.
 */
package app.data.parser;

import android.content.Context;

import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.rendara.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a detail answer, {"data":{"id","title","area","language","year","duration","director",
 * "actor","content","img","urls":[path, …]}}, into the cache database: the movie's detail and one
 * VODMovieUrl for each play url, in order.
 */
public class MovieDetailParser {

    /**
     * Set only after both database writes; a failed parse leaves the previous value.
     */
    public VODMovieDetail parsedData;

    public void parse(Context context, VODMovie movie, String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            VODMovieDetail detail = new VODMovieDetail();
            detail.setMid(movie.getMid());
            detail.setTitle(data.getString("title"));
            detail.setArea(data.getString("area"));
            detail.setLanguage(data.getString("language"));
            detail.setYear(data.getInt("year"));
            detail.setDuration(data.getInt("duration"));
            detail.setDirector(data.getString("director"));
            detail.setActor(data.getString("actor"));
            detail.setContent(data.getString("content"));
            detail.setImgUrl(data.getString("img"));
            JSONArray urls = data.getJSONArray("urls");
            detail.setPlayUrlNum(urls.length());
            ArrayList<VODMovieUrl> movieUrls = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                VODMovieUrl movieUrl = new VODMovieUrl();
                // keyOf(mid, i) keys each url by movie and index, the same key queryVodMovieUrl
                // builds from the movie's play position.
                movieUrl.setId(VODMovieUrl.keyOf(movie.getMid(), i));
                movieUrl.setMid(movie.getMid());
                movieUrl.setUrlIndex(i);
                movieUrl.setUrl(urls.getString(i));
                movieUrls.add(movieUrl);
            }
            // Every field is read before anything is written, so malformed JSON or a missing field
            // stores nothing.
            DBMgr dbMgr = DBMgr.Ins();
            dbMgr.detailDao.insertOrReplace(detail);
            dbMgr.urlDao.insertOrReplaceInTx(movieUrls);
            parsedData = detail;
        } catch (Exception e) {
            MLog.e("MovieDetailParser", "parse " + e);
        }
    }
}
