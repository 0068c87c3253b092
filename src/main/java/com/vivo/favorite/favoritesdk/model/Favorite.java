/*
 * Plain serializable record of one saved favorite: FavoriteUtils.parseFavorite fills it from the
 * service's JSON and toFavoriteJson writes it back, with each field matching a JSON key of the
 * same name. Fields have only Java's defaults, so a record built by hand starts with null strings
 * and zero numbers, while one parsed from JSON holds empty strings for absent keys.
 */
package com.vivo.favorite.favoritesdk.model;

import java.io.Serializable;

/**
 * 收藏结构体
 */
public class Favorite implements Serializable {

    /* base info */
    /** 收藏标题 */
    private String title;
    /** 收藏网址 */
    private String url;
    /** 收藏类型 */
    private int type;

    /* extra info */
    /** 应用标签 */
    private String packageLabel;
    /** 包名 */
    private String packageName;
    /** 版本号 */
    private long packageVersionCode;
    /** 版本名 */
    private String packageVersionName;
    /** 图片地址 */
    private String imageUri;
    /** 是否已收藏了 */
    private boolean isAlreadyExist;
    /** 创建时间戳 */
    private long createTimeDes;
    
    /** 收藏内容摘要 */
    private String summary;
    
    /** 是否可分析的数据*/
    private int analyzable;
    
    /** 数据校验值*/
    private String md5;
    
    /** 收藏内容类型 */
    private int classification;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * On requests built by toAddFavorite, the type key carries the fixed submission value 8 from
     * FavoriteUtils, while the caller's FavoriteReq type (URL, image or text) travels as
     * classification.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getPackageVersionCode() {
        return packageVersionCode;
    }

    public void setPackageVersionCode(long packageVersionCode) {
        this.packageVersionCode = packageVersionCode;
    }

    public String getPackageVersionName() {
        return packageVersionName;
    }

    public void setPackageVersionName(String packageVersionName) {
        this.packageVersionName = packageVersionName;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * getIsAlreadyExist/setIsAlreadyExist and isAlreadyExist/setAlreadyExist below read and write
     * the same field; FavoriteUtils uses the first pair, so any change to the field must keep both
     * pairs in step.
     */
    public boolean getIsAlreadyExist() {
        return isAlreadyExist;
    }

    public void setIsAlreadyExist(boolean isAlreadyExist) {
        this.isAlreadyExist = isAlreadyExist;
    }

    /**
     * FavoriteUtils.toAddFavorite fills this from System.currentTimeMillis, a wall-clock time in
     * milliseconds since the epoch.
     */
    public long getCreateTimeDes() {
        return createTimeDes;
    }

    public void setCreateTimeDes(long createTimeDes) {
        this.createTimeDes = createTimeDes;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isAlreadyExist() {
        return isAlreadyExist;
    }

    public void setAlreadyExist(boolean isAlreadyExist) {
        this.isAlreadyExist = isAlreadyExist;
    }

    /**
     * classification holds the FavoriteReq type constant written by toAddFavorite: 0 for URL, 1
     * for image, 2 for text.
     */
    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public int getAnalyzable() {
        return analyzable;
    }

    public void setAnalyzable(int analyzable) {
        this.analyzable = analyzable;
    }

    /**
     * md5 and analyzable are only copied between JSON and this object; nothing shown here computes
     * or checks them.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }    
}
