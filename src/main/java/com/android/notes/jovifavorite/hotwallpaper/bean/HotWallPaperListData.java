/*
 * Holds one wallpaper list response (a status code, a message, a name string and an array of
 * WallPaperData entries) and decides when two responses match. Two responses are equal when stat
 * and msg match and both arrays hold the same entries in any order, each paired through
 * WallPaperData.equals. release drops the array, after which toString leaves out its size.
 */
package com.android.notes.jovifavorite.hotwallpaper.bean;

import android.text.TextUtils;

import com.android.notes.utils.LogUtils;

public class HotWallPaperListData {
    private static final String TAG = "HotWallPaperListData";

    private int stat;

    private String msg;

    private String algName;

    /**
     * May be null before setResList or after release; equals then treats the object as unequal to
     * any other instance.
     */
    private WallPaperData[] resList;

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public WallPaperData[] getResList() {
        return resList;
    }

    public void setResList(WallPaperData[] resList) {
        this.resList = resList;
    }

    /**
     * Only clears this reference; anyone else still holding the array keeps its entries.
     */
    public void release(){
        if(resList != null){
            resList = null;
        }
    }

    @Override
    public String toString() {
        if(resList != null){
            return "HotWallPaperListData{" +
                    "stat=" + stat +
                    ", msg='" + msg + '\'' +
                    ", algName='" + algName + '\'' +
                    ", size=" + resList.length +
                    '\'' +
                    '}';
        }else{
            return "HotWallPaperListData{" +
                    "stat=" + stat +
                    ", msg='" + msg + '\'' +
                    ", algName='" + algName + '\'' +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if(o == this){
            return true;
        }
        if(!(o instanceof HotWallPaperListData)){
            return false;
        }
        HotWallPaperListData bean = (HotWallPaperListData) o;
        // Falls back to Object.equals, which compares identity and so is false here, since o ==
        // this was already ruled out; algName takes no part in the comparison.
        if(bean.getStat() != this.getStat() || !TextUtils.equals(bean.getMsg(),getMsg())){
            return super.equals(o);
        }
        // Both arrays must be non-null and the same length; two empty arrays pass this check but
        // reach the last fallback and compare unequal.
        if(bean.getResList() != null && resList != null && bean.getResList().length == resList.length){
        }else{
            return super.equals(o);
        }
        // Order is ignored. Each entry of the other list needs its own equal entry here, so one
        // entry here matches at most one of the other's.
        if(bean.getResList().length > 0){
            // used marks entries of this list already paired; with this list [A, B] and the other
            // [A, A], the second A finds no free match and false is returned.
            boolean[] used = new boolean[resList.length];
            for(WallPaperData wallPaperData : bean.getResList()){
                boolean find = false;
                for(int i = 0; i < resList.length; i++){
                    if(!used[i] && resList[i].equals(wallPaperData)){
                        used[i] = true;
                        find = true;
                        break;
                    }
                }
                if(!find){
                    LogUtils.d(TAG,"<equals> not equal :"+wallPaperData);
                    return false;
                }
            }
            LogUtils.d(TAG,"<equals> equal");
            return true;
        }
        return super.equals(o);
    }
}
