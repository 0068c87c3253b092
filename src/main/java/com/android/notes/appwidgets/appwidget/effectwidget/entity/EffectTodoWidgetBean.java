package com.android.notes.appwidgets.appwidget.effectwidget.entity;

import android.os.Parcel;
import android.os.Parcelable;

import bean.TodoBean;

import common.AppLogger;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectTodoWidgetBean extends TodoBean implements Parcelable {

    /**
     * Stored in JSON under the key "isExpired", not "expired"; it is 0 for beans built with the
     * no-argument constructor.
     */
    public int expired = 0;

    public long createTime;

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Required by Parcelable: Android calls it to rebuild single beans and bean arrays from a
     * Parcel.
     */
    public static final Creator<EffectTodoWidgetBean> CREATOR = new Creator<EffectTodoWidgetBean>() {
        @Override
        public EffectTodoWidgetBean createFromParcel(Parcel in) {
            return new EffectTodoWidgetBean(in);
        }

        @Override
        public EffectTodoWidgetBean[] newArray(int size) {
            return new EffectTodoWidgetBean[size];
        }
    };

    public EffectTodoWidgetBean() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same position in the other, or every later value is read into the wrong
     * field.
     */
    protected EffectTodoWidgetBean(Parcel in) {
        createTime = in.readLong();
        modifiedTime = in.readLong();
        type = in.readInt();
        colorKey = in.readString();
        content = in.readString();
        reminderTime = in.readLong();
        reminderType = in.readLong();
        order = in.readDouble();
        todoGuid = in.readString();
        symbolInfo = in.readInt();
        updateSequenceNum = in.readLong();
        repeatMode = in.readInt();
        alarmPendingId = in.readInt();
        expired = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(type);
        dest.writeString(colorKey);
        dest.writeString(content);
        dest.writeLong(reminderTime);
        dest.writeLong(reminderType);
        dest.writeDouble(order);
        dest.writeString(todoGuid);
        dest.writeInt(symbolInfo);
        dest.writeLong(updateSequenceNum);
        dest.writeInt(repeatMode);
        dest.writeInt(alarmPendingId);
        dest.writeInt(expired);
    }


    /**
     * Missing keys do not throw, because each opt call falls back to its default. An absent
     * numeric key becomes 0, and an absent "order" becomes NaN.
     */
    public static EffectTodoWidgetBean fromJson(JSONObject object) {
        EffectTodoWidgetBean bean = new EffectTodoWidgetBean();

        bean.createTime = object.optLong("createTime");
        bean.modifiedTime = object.optLong("modifiedTime");
        bean.type = object.optInt("type");
        bean.colorKey = object.optString("colorKey");
        bean.content = object.optString("content");
        bean.reminderTime = object.optLong("reminderTime");
        bean.reminderType = object.optLong("reminderType");
        bean.order = object.optDouble("order");
        bean.todoGuid = object.optString("todoGuid");
        bean.symbolInfo = object.optInt("symbolInfo");
        bean.updateSequenceNum = object.optLong("updateSequenceNum");
        bean.repeatMode = object.optInt("repeatMode");
        bean.alarmPendingId = object.optInt("alarmPendingId");
        bean.expired = object.optInt("isExpired");

        return bean;
    }

    public double getOrder() {
        return order;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        // A put that throws ends the block, so the returned object holds only the keys put before
        // it. For example, a NaN order, which fromJson leaves when "order" is absent, makes put
        // fail and drops "order" and every key after it.
        try {
            object.put("createTime", createTime);
            object.put("modifiedTime", modifiedTime);
            object.put("type", type);
            object.put("colorKey", colorKey);
            object.put("content", content);
            object.put("reminderTime", reminderTime);
            object.put("reminderType", reminderType);
            object.put("order", order);
            object.put("todoGuid", todoGuid);
            object.put("symbolInfo", symbolInfo);
            object.put("updateSequenceNum", updateSequenceNum);
            object.put("repeatMode", repeatMode);
            object.put("alarmPendingId", alarmPendingId);
            object.put("isExpired", expired);
        } catch (JSONException e) {
            AppLogger.error("EffectTodoWidgetBean", " toJsonStringError ", e);
        }

        return object;
    }

    @Override
    public boolean equals(Object o) {
        // Beans are equal only when guid, creation and modification times, colour key, content,
        // reminder time and expired flag all match. Type, order, reminder type and the remaining
        // fields are ignored. Each primitive is boxed on both sides, so values are compared, not
        // references.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EffectTodoWidgetBean that = (EffectTodoWidgetBean) o;
        return (Objects.equals(this.todoGuid, that.todoGuid)
                && Long.valueOf(this.createTime).equals(that.createTime)
                && Long.valueOf(this.modifiedTime).equals(that.modifiedTime)
                && Objects.equals(this.colorKey, that.colorKey)
                && Objects.equals(this.content, that.content)
                && Long.valueOf(this.reminderTime).equals(that.reminderTime)
                && Integer.valueOf(this.expired).equals(that.expired)
        );


    }

    @Override
    public int hashCode() {
        return Objects.hash(this.todoGuid);
    }
}
