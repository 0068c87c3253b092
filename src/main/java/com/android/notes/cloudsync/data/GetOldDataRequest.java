/*
 * Two public mutable fields, a string id and an int type, with no accessors or checks. An unset
 * type reads 0.
 */
package com.android.notes.cloudsync.data;

/**
 * 获取云侧数据请求参数
 */
public class GetOldDataRequest {

    public String metaId;

    public int type;

}
