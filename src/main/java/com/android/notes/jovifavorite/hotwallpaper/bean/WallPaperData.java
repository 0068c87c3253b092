/*
 * Carries one wallpaper entry's fields through plain getters and setters and chooses which image
 * variant to use. getProperImageUrl and getProperImageMd5 each pick a resolution key from filesize
 * (the key with the smallest parsed size), look it up in size or md5, and fall back to url_img or
 * imgMd5. The first key found there is cached in mProperImageKey and reused by both methods on
 * later calls. equals identifies an entry by img_id and url_click alone.
 */
package com.android.notes.jovifavorite.hotwallpaper.bean;

import android.text.TextUtils;

import com.android.notes.utils.LogUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WallPaperData {
    private static final String TAG = "WallPaperData";
    /**
     * Starts as "" rather than null, like the other string fields set here; TextUtils.equals in
     * equals treats null and "" as different.
     */
    private String img_id = "";
    private String url_img ;
    private String imgMd5;
    private String cfrom = "";
    private String title = "";
    private String content = "";
    private String type_id = "";
    private String type_name = "";
    private String url_click;
    /**
     * Looked up with the same keys as md5 and filesize, including the default "720x1280"; the
     * chosen key's value is cast to String.
     */
    private Map<String, Object> size;
    private Map<String, Object> md5;
    private String imgScale;
    private String imgVersion;
    private Integer sideslipShow = 0;
    private Integer imgType;
    private Integer linkType;
    private Integer position;
    private String thumbUp = "0";
    private String start_time = "0";
    private String end_time = "0";
    private String thumb_pic;
    private int zan_num;
    private int orderIndex;
    private String imgCopyright;
    private String publisherName;
    private String imgProvider;
    private int needMultiLang;
    private String langCode;
    private int showClick;
    /**
     * Values may be numbers or strings; getIntValue parses each one, and entries with null values
     * are skipped when choosing a key.
     */
    private Map<String, Object> filesize;

    /**
     * Stays null until a search finds its chosen key with a non-null value in size or md5; once
     * set, both proper-image methods skip the search and read this key directly.
     */
    private String mProperImageKey = null;


    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getUrl_img() {
        return url_img;
    }

    public void setUrl_img(String url_img) {
        this.url_img = url_img;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public String getCfrom() {
        return cfrom;
    }

    public void setCfrom(String cfrom) {
        this.cfrom = cfrom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getUrl_click() {
        return url_click;
    }

    public void setUrl_click(String url_click) {
        this.url_click = url_click;
    }

    public Map<String, Object> getSize() {
        return size;
    }

    public void setSize(Map<String, Object> size) {
        this.size = size;
    }

    public Map<String, Object> getMd5() {
        return md5;
    }

    public void setMd5(Map<String, Object> md5) {
        this.md5 = md5;
    }

    public String getImgScale() {
        return imgScale;
    }

    public void setImgScale(String imgScale) {
        this.imgScale = imgScale;
    }

    public String getImgVersion() {
        return imgVersion;
    }

    public void setImgVersion(String imgVersion) {
        this.imgVersion = imgVersion;
    }

    public Integer getSideslipShow() {
        return sideslipShow;
    }

    public void setSideslipShow(Integer sideslipShow) {
        this.sideslipShow = sideslipShow;
    }

    public Integer getImgType() {
        return imgType;
    }

    public void setImgType(Integer imgType) {
        this.imgType = imgType;
    }

    public Integer getLinkType() {
        return linkType;
    }

    public void setLinkType(Integer linkType) {
        this.linkType = linkType;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getThumbUp() {
        return thumbUp;
    }

    public void setThumbUp(String thumbUp) {
        this.thumbUp = thumbUp;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getThumb_pic() {
        return thumb_pic;
    }

    public void setThumb_pic(String thumb_pic) {
        this.thumb_pic = thumb_pic;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getImgCopyright() {
        return imgCopyright;
    }

    public void setImgCopyright(String imgCopyright) {
        this.imgCopyright = imgCopyright;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getImgProvider() {
        return imgProvider;
    }

    public void setImgProvider(String imgProvider) {
        this.imgProvider = imgProvider;
    }

    public int getNeedMultiLang() {
        return needMultiLang;
    }

    public void setNeedMultiLang(int needMultiLang) {
        this.needMultiLang = needMultiLang;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public int getShowClick() {
        return showClick;
    }

    public void setShowClick(int showClick) {
        this.showClick = showClick;
    }

    public Map<String, Object> getFilesize() {
        return filesize;
    }

    public void setFilesize(Map<String, Object> filesize) {
        this.filesize = filesize;
    }

    public String getProperImageUrl() {
        LogUtils.d(TAG, "getProperImageUrl mProperImageKey:" + mProperImageKey);
        String properImageUrl = null;
        // With no size map, url_img is returned and the cache is left untouched.
        if (size == null || size.isEmpty()) {
            properImageUrl = url_img;
            return properImageUrl;
        }
        // A cached key returns the map's value as is, even null, without the url_img fallback
        // below; a key cached by getProperImageMd5 is used here too.
        if (!TextUtils.isEmpty(mProperImageKey)) {

            properImageUrl = (String)size.get(mProperImageKey);

            return properImageUrl;

        }

        //Choose the key of the smallest file; default to "720x1280".
        String properImageKey = "720x1280";
        // Example: filesize {"720x1280": 350.7, "1080x1920": "800"} parses to 350 and 800, so
        // 720x1280 is chosen. On equal sizes the strict > keeps whichever entry the map iterates
        // first. If filesize is null, empty or holds only nulls, the default key stays.
        if (filesize != null && !filesize.isEmpty()) {
            int tmpFileSize = -1;
            for (Map.Entry<String, Object> entry : filesize.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                int fileSize = getIntValue(entry.getValue());
                // -1 marks that nothing has been seen yet; getIntValue never returns a negative
                // number, so the first non-null entry always takes this branch.
                if (tmpFileSize < 0) {
                    tmpFileSize = fileSize;
                    properImageKey = entry.getKey();
                } else {
                    if (tmpFileSize > fileSize) {
                        tmpFileSize = fileSize;
                        properImageKey = entry.getKey();
                    }
                }
            }
        }
        // The cache is written only when the chosen key exists with a non-null value, so a miss
        // leaves it null and the next call searches again.
        if (size.containsKey(properImageKey) && size.get(properImageKey) != null) {
            properImageUrl = (String)size.get(properImageKey);
            mProperImageKey = properImageKey;
        }
        // Covers both a key that was not found and a value that is an empty string.
        if (TextUtils.isEmpty(properImageUrl)) {
            properImageUrl = url_img;
        }
        return properImageUrl;
    }

    /**
     * Mirrors getProperImageUrl step for step over md5 and imgMd5, with the same search, fallback
     * and shared cached key; if getProperImageUrl cached a key that md5 lacks, this returns null.
     */
    public String getProperImageMd5() {
        LogUtils.d(TAG, "getProperImageMd5 mProperImageKey:" + mProperImageKey);
        String properImageMd5 = null;
        if (md5 == null || md5.isEmpty()) {
            properImageMd5 = imgMd5;
            return properImageMd5;
        }
        if (!TextUtils.isEmpty(mProperImageKey)) {
            properImageMd5 = (String)md5.get(mProperImageKey);
            return properImageMd5;
        }

        String properImageKey = "720x1280";
        if (filesize != null && !filesize.isEmpty()) {
            int tmpFileSize = -1;
            for (Map.Entry<String, Object> entry : filesize.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                int fileSize = getIntValue(entry.getValue());
                if (tmpFileSize < 0) {
                    tmpFileSize = fileSize;
                    properImageKey = entry.getKey();
                } else {
                    if (tmpFileSize > fileSize) {
                        tmpFileSize = fileSize;
                        properImageKey = entry.getKey();
                    }
                }
            }
        }
        if (md5.containsKey(properImageKey) && md5.get(properImageKey) != null) {
            properImageMd5 = (String)md5.get(properImageKey);
            mProperImageKey = properImageKey;
        }
        if (TextUtils.isEmpty(properImageMd5)) {
            properImageMd5 = imgMd5;
        }
        return properImageMd5;
    }

    /**
     * Parses a value to int by cutting it at the first dot: 2048.0 gives 2048 and "350.7" gives
     * 350. Text that does not start with a digit, such as "abc" or "-5", gives 0. Digit runs
     * beyond int range make Integer.valueOf throw NumberFormatException.
     */
    private int getIntValue(Object o) {
        int intValue = 0;
        String stringValue = String.valueOf(o);
        Pattern pattern = Pattern.compile("^\\d[0-9|\\.]*");
        Matcher matcher = pattern.matcher(stringValue);
        if (matcher.matches()) {
            // The pattern requires a leading digit, so a dot is never at index 0 and > 0 catches
            // every dot; with several dots, as in "1.2.3", only the text before the first counts,
            // giving 1.
            if (stringValue.indexOf(".") > 0) {
                intValue = Integer.valueOf(stringValue.substring(0, stringValue.indexOf("."))).intValue();
            } else {
                intValue = Integer.valueOf(stringValue).intValue();
            }
        }
        return intValue;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if(o == this){
            return true;
        }
        if(o instanceof WallPaperData){
            WallPaperData wallPaperData = (WallPaperData) o;
            // Both fields are compared null-safe, so entries with the same img_id and both
            // url_click null match; title, size and every other field are ignored. Anything else
            // falls back to Object identity, which is false here.
            if(TextUtils.equals(this.img_id,wallPaperData.getImg_id())
                && TextUtils.equals(this.url_click,wallPaperData.getUrl_click())
                ){
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "WallPaperData{" +
                "img_id='" + img_id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
