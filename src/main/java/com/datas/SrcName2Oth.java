/*
 * Holds one name pair of the catalogue as a plain bean. It moves between Android components as a
 * Parcel and between Java and SQLite through SrcName2OthDao, whose bindValues and readEntity read
 * and write the public fields directly. The nullable id stays null for a new row and is filled in
 * from the row id after insert.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalogue name (area or language, in the source language Chinese) and its English
 * translation, from the filter tags. Stored in the cache database by SrcName2OthDao.
 */
public class SrcName2Oth implements Parcelable {

    public Long id;
    public String srcName;
    public String enName;

    public SrcName2Oth() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, so a change to one order must
     * be made to the other or values land in the wrong fields; readValue pairs with writeValue so
     * a null id survives the trip.
     */
    protected SrcName2Oth(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        srcName = in.readString();
        enName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(srcName);
        dest.writeString(enName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SrcName2Oth> CREATOR = new Creator<SrcName2Oth>() {
        @Override
        public SrcName2Oth createFromParcel(Parcel in) {
            return new SrcName2Oth(in);
        }

        @Override
        public SrcName2Oth[] newArray(int size) {
            return new SrcName2Oth[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
