/*
 * Extends the to-do entity with repeat-reminder fields for imported iPhone to-dos, and keeps its
 * own creation time that replaces the parent's getter. Its toString prints these fields together
 * with the inherited ones.
 */
package com.android.notes.easyshare.mov.applebean;

import com.android.notes.todo.entity.ToDoBean;

import java.util.Arrays;

/**
 * All the added fields are public and are read and written directly, with no accessors.
 */
public class TodoIPhoneBean extends ToDoBean {

	/** 提醒频率 */
	public int mRemindFrequency;
	/** 重复间隔 */
	public int mInterval;
	/**
     * 日期标记
     */
    public int[] mSelectDates;
    public int mWeekOfMonths;
    /**
     * 月份标记
     */
    public int[] mSelectMonths;
    public int mWeekOfMonth;
    /**
     * 结束重复提醒时间
     */
    public long mEndRepeatTime;
    /**
     * 创建时间
     */
    public long mCreateTime;
	@Override
	public long getCreateTime() {
		return mCreateTime;
	}

	/**
	 * Sets only the field of this class; any creation-time field in the parent keeps its old
	 * value.
	 */
	public void setCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the array contents, or "null" for a null array, instead of the
		// array's identity hash.
		return "TodoIPhoneBean{" +
				"mRemindFrequency=" + mRemindFrequency +
				", mInterval=" + mInterval +
				", mSelectDates=" + Arrays.toString(mSelectDates) +
				", mWeekOfMonths=" + mWeekOfMonths +
				", mSelectMonths=" + Arrays.toString(mSelectMonths) +
				", mWeekOfMonth=" + mWeekOfMonth +
				", mEndRepeatTime=" + mEndRepeatTime +
				", mCreateTime=" + mCreateTime +
				", id=" + id +
				", modifiedTime=" + modifiedTime +
				", type=" + type +
				", colorKey='" + colorKey + '\'' +
				", content='" + content + '\'' +
				", reminderTime=" + reminderTime +
				", reminderType=" + reminderType +
				", order=" + order +
				", todoGuid='" + todoGuid + '\'' +
				", symbolInfo=" + symbolInfo +
				", updateSequenceNum=" + updateSequenceNum +
				", isFolded=" + isFolded +
				", isMultiSelect=" + isMultiSelect +
				", repeatMode=" + repeatMode +
				", alarmPendingId=" + alarmPendingId +
				", oldAlarmTime=" + oldAlarmTime +
				", realAlarmTime=" + realAlarmTime +
				'}';
	}
}
