package com.android.notes.appwidget.effectwidget.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.notes.utils.LogUtils2;

import java.util.Objects;

import todo.BaseTodoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectTodoWidgetBean extends BaseTodoBean implements Parcelable {

    /**
     * Creation timestamp, the one field added on top of the inherited to-do fields; it takes part
     * in JSON, Parcel and equals.
     */
    public long createTime;

    public EffectTodoWidgetBean() {
    }

    /**
     * Missing keys never throw: optLong and optInt give 0, optString gives an empty string, and
     * optDouble gives NaN, so an absent order stays NaN.
     */
    public static EffectTodoWidgetBean fromJson(JSONObject jsonObject) {
        EffectTodoWidgetBean bean = new EffectTodoWidgetBean();
        bean.createTime = jsonObject.optLong("createTime");
        bean.modifiedTime = jsonObject.optLong("modifiedTime");
        bean.type = jsonObject.optInt("type");
        bean.colorKey = jsonObject.optString("colorKey");
        bean.content = jsonObject.optString("content");
        bean.reminderTime = jsonObject.optLong("reminderTime");
        bean.reminderType = jsonObject.optLong("reminderType");
        bean.order = jsonObject.optDouble("order");
        bean.todoGuid = jsonObject.optString("todoGuid");
        bean.symbolInfo = jsonObject.optInt("symbolInfo");
        bean.updateSequenceNum = jsonObject.optLong("updateSequenceNum");
        bean.repeatMode = jsonObject.optInt("repeatMode");
        bean.alarmPendingId = jsonObject.optInt("alarmPendingId");
        return bean;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("createTime", createTime);
            jsonObject.put("modifiedTime", modifiedTime);
            jsonObject.put("type", type);
            jsonObject.put("colorKey", colorKey);
            jsonObject.put("content", content);
            jsonObject.put("reminderTime", reminderTime);
            jsonObject.put("reminderType", reminderType);
            // JSONObject rejects NaN with a JSONException, which would skip every later key;
            // leaving order out instead lets fromJson read it back as NaN.
            if (!Double.isNaN(order)) {
                jsonObject.put("order", order);
            }
            jsonObject.put("todoGuid", todoGuid);
            jsonObject.put("symbolInfo", symbolInfo);
            jsonObject.put("updateSequenceNum", updateSequenceNum);
            jsonObject.put("repeatMode", repeatMode);
            jsonObject.put("alarmPendingId", alarmPendingId);
        } catch (JSONException e) {
            LogUtils2.d("EffectTodoWidgetBean", " toJsonStringError ", e);
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only guid, the two timestamps, color key, content and reminder time are compared, so
        // beans that differ only in type, order, repeat mode or the other fields are equal.
        EffectTodoWidgetBean that = (EffectTodoWidgetBean) o;
        return Objects.equals(todoGuid, that.todoGuid)
                && Objects.equals(createTime, that.createTime)
                && Objects.equals(modifiedTime, that.modifiedTime)
                && Objects.equals(colorKey, that.colorKey)
                && Objects.equals(content, that.content)
                && Objects.equals(reminderTime, that.reminderTime);
    }


    @Override
    public int hashCode() {
        return Objects.hash(todoGuid);
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in the Parcel constructor below; changing one side
     * alone shifts every later value.
     */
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
    }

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
    }
}
