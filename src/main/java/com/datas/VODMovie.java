/*
 * Holds one movie entry as a mutable bean with public fields, passed between Android components as
 * a Parcel and stored column by column by VODMovieDao. The key mid is a primitive, so it must be
 * set before saving. The two flags and their times are independent fields, so one row can be a
 * favourite, a history entry, both or neither.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie of a list: in the cache database at its absolute position in the list of its kind, in
 * the lasting database as a favourite and/or history entry with its play position (the episode,
 * -1 = no play record). The movie id is the key in both. Stored by VODMovieDao.
 */
public class VODMovie implements Parcelable {

    /**
     * Never null, so BaseDao.hasKey is true for every entity and each insert carries this id.
     */
    public long mid;
    public int kid;
    public int position;
    public String title;
    public String imgUrl;
    /**
     * The -1 default holds only for beans made with new VODMovie(); readEntity and the Parcel
     * constructor overwrite it with the stored value.
     */
    public int playPos = -1;
    public boolean isFav;
    public boolean isHistory;
    /**
     * Stored and parcelled as plain longs; a bean carries zero until a caller sets them, and no
     * code here checks them against isFav or isHistory.
     */
    public long favTime;
    public long historyTime;

    public VODMovie() {
    }

    /**
     * Must mirror writeToParcel field for field; each boolean travels as one byte, written as 1 or
     * 0 and read back as true for any nonzero byte.
     */
    protected VODMovie(Parcel in) {
        mid = in.readLong();
        kid = in.readInt();
        position = in.readInt();
        title = in.readString();
        imgUrl = in.readString();
        playPos = in.readInt();
        isFav = in.readByte() != 0;
        isHistory = in.readByte() != 0;
        favTime = in.readLong();
        historyTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeInt(kid);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeInt(playPos);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isHistory ? 1 : 0));
        dest.writeLong(favTime);
        dest.writeLong(historyTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public long getFavTime() {
        return favTime;
    }

    public void setFavTime(long favTime) {
        this.favTime = favTime;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }
}
