/*
 * Holds one catalogue kind as a mutable bean with public fields. It is passed between Android
 * components as a Parcel and written and read column by column by VODKindDao. Apart from the
 * nullable row id, every field is a primitive or a string, so a new instance starts with zeros, a
 * null name and a null id until insert assigns one.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalogue kind: a primary kind (pid 0), a secondary kind (pid = its primary kind), the search
 * kind (kid -1), a filter kind (pid -4) or a filter tag row; with the movie totals and the UI and
 * cache page state of its movie list. Stored in the cache database by VODKindDao.
 */
public class VODKind implements Parcelable {

    /**
     * Null for a kind not yet inserted; VODKindDao leaves it unbound so SQLite assigns it, then
     * stores the new row id here after insert.
     */
    public Long id;
    public int kid;
    public int pid;
    public String name;
    public int totalMovieNum;
    /**
     * The ui and cache page fields are stored and parcelled as plain ints, and nothing in this
     * class ties them to each other or to totalMovieNum, so the code that sets them owns their
     * meaning and ranges.
     */
    public int uiPageIndex;
    public int uiPageTotalNum;
    public int cachePageIndex;
    public int cachePageMod;
    public int cachePageTotalNum;

    public VODKind() {
    }

    /**
     * Must read in the same order and with the same kinds as writeToParcel. readValue pairs with
     * writeValue, which can carry a null id, and the ints and the string then follow in
     * declaration order.
     */
    protected VODKind(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        kid = in.readInt();
        pid = in.readInt();
        name = in.readString();
        totalMovieNum = in.readInt();
        uiPageIndex = in.readInt();
        uiPageTotalNum = in.readInt();
        cachePageIndex = in.readInt();
        cachePageMod = in.readInt();
        cachePageTotalNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeString(name);
        dest.writeInt(totalMovieNum);
        dest.writeInt(uiPageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageIndex);
        dest.writeInt(cachePageMod);
        dest.writeInt(cachePageTotalNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalMovieNum() {
        return totalMovieNum;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    public int getCachePageIndex() {
        return cachePageIndex;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public int getCachePageMod() {
        return cachePageMod;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }
}
