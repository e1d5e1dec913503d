/*
 * Plain bean for one ad entry. Every field has a setter, but only apkname, des, picture and url
 * have getters, which are the four values BannerAdView.setAd takes. The times, id, target and time
 * are written and never read back in this class.
 */
package com.quavatra.base.ad.model;

/**
 * One banner ad as kept in bannerad.txt.
 */
public class AdModel {
    private String apkname;
    private String des;
    private long endtime;
    private int id;
    private String picture;
    private long starttime;
    private int target;
    private String url;
    private int time;

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
