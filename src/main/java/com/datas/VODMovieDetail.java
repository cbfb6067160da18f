/*
 * Holds the detail of one movie as a mutable bean, passed between Android components as a Parcel
 * and stored column by column by VODMovieDetailDao. getPageTitles builds the labels of the episode
 * pages from playUrlNum and PAGE_SIZE alone, so playUrlNum must hold the number of play urls
 * before the labels are asked for.
 */
package com.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of the movie being viewed (one row in the cache database, kept by
 * VODMovieDetailDao); its play urls are VODMovieUrl rows.
 */
public class VODMovieDetail implements Parcelable {

    /** Episodes on one page of the episode grid. */
    public static final int PAGE_SIZE = 40;

    /**
     * The key of the detail row; it is a primitive, so it must be set before saving, and the DAO
     * stores it as the _id column.
     */
    public long mid;
    public String title;
    public String area;
    public String language;
    public int year;
    /** Minutes of one episode. */
    public int duration;
    public String director;
    public String actor;
    public String content;
    public String imgUrl;
    /**
     * The count of play urls; getPageTitles builds its labels from it, and zero or a negative
     * value yields an empty list.
     */
    public int playUrlNum;

    public VODMovieDetail() {
    }

    /**
     * Reads in the order writeToParcel writes. year, duration and playUrlNum are ints placed among
     * the strings, so a reordering on one side would shift values into the wrong fields.
     */
    protected VODMovieDetail(Parcel in) {
        mid = in.readLong();
        title = in.readString();
        area = in.readString();
        language = in.readString();
        year = in.readInt();
        duration = in.readInt();
        director = in.readString();
        actor = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        playUrlNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeString(title);
        dest.writeString(area);
        dest.writeString(language);
        dest.writeInt(year);
        dest.writeInt(duration);
        dest.writeString(director);
        dest.writeString(actor);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeInt(playUrlNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODMovieDetail> CREATOR = new Creator<VODMovieDetail>() {
        @Override
        public VODMovieDetail createFromParcel(Parcel in) {
            return new VODMovieDetail(in);
        }

        @Override
        public VODMovieDetail[] newArray(int size) {
            return new VODMovieDetail[size];
        }
    };

    /** The titles of the episode pages, "1-40", "41-45" and so on. */
    public List<String> getPageTitles() {
        // Steps i through the 0-based start of each page, so each label runs from i + 1 to the
        // page end, clipped to playUrlNum by Math.min.
        List<String> titles = new ArrayList<>();
        // For 80 urls i takes 0 and 40, giving 1-40 and 41-80; for 1 url it gives the single label
        // 1-1; for 0 the loop never runs.
        for (int i = 0; i < playUrlNum; i += PAGE_SIZE) {
            titles.add((i + 1) + "-" + Math.min(i + PAGE_SIZE, playUrlNum));
        }
        return titles;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPlayUrlNum() {
        return playUrlNum;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }
}
