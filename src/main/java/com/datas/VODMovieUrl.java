package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One play url (episode) of a movie: the path under cr_host, its index, and the played progress
 * and total in ms. The key is keyOf(mid, urlIndex) in both databases: the cache holds the urls of
 * the movie being viewed, the lasting one the played urls. Stored by VODMovieUrlDao.
 */
public class VODMovieUrl implements Parcelable {

    /**
     * The row key, keyOf(mid, urlIndex). setMid and setUrlIndex leave it as it is.
     */
    public long id;
    public long mid;
    public int urlIndex;
    public String url;
    public int playProgress;
    public int playTotalProgress;

    public VODMovieUrl() {
    }

    /** The key of a movie's url at an index. */
    public static long keyOf(long mid, int urlIndex) {
        // For example, mid 123 with urlIndex 5 gives 1230005. Keys stay distinct only while
        // urlIndex is 0 to 9999, and mid * 10000 must fit in a long.
        return mid * 10000 + urlIndex;
    }

    /**
     * Reads in the exact order writeToParcel writes. A change to one must be made to the other.
     */
    protected VODMovieUrl(Parcel in) {
        id = in.readLong();
        mid = in.readLong();
        urlIndex = in.readInt();
        url = in.readString();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mid);
        dest.writeInt(urlIndex);
        dest.writeString(url);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayTotalProgress() {
        return playTotalProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }
}
