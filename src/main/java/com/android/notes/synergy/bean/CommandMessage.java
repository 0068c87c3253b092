/*
 * Message object sent through the IParcelData channel. It carries a command code, the selection
 * bounds and location, the current note id, a version, a timestamp and a JSON string payload. Each
 * field is tagged with a PackField order from 1 to 8, and timestamp takes order 4 even though it
 * is declared last. The payload and the toString text both come from the shared GsonHelper Gson
 * instance.
 */
package com.android.notes.synergy.bean;

import com.android.notes.synergy.SynergyConstants;
import com.android.notes.utils.GsonHelper;
import com.vivo.vsync.sdk.channel.annotation.PackField;
import com.vivo.vsync.sdk.data.IParcelData;

import java.util.Objects;

/**
 * 指令通信实体
 */
public class CommandMessage implements IParcelData {
    /**
     * 版本号
     */
    @PackField(order = 1)
    @SynergyConstants.Version
    public int version = 1;

    /**
     * 选区起始
     */
    @PackField(order = 2)
    public int selectionStart;

    /**
     * 选区结束
     */
    @PackField(order = 3)
    public int selectionEnd;

    /**
     * 指令
     */
    @PackField(order = 5)
    @SynergyConstants.Command
    public int command;

    /**
     * 附加信息
     */
    @PackField(order = 6)
    public String message;

    /**
     * 当前笔记id
     */
    @PackField(order = 7)
    public long currentNoteId;

    /**
     * 选区位置
     */
    @PackField(order = 8)
    public int selectionLocation = -1;

    /**
     * 时间戳
     */
    @PackField(order = 4)
    public long timestamp;

    public CommandMessage() {
    }

    /**
     * Leaves selectionLocation untouched, so a freshly built message keeps -1 there.
     */
    public void setSelection(int selectionStart, int selectionEnd) {
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    /**
     * Sets all three selection values in one call, and selectionLocation takes a SelectionLocate
     * value.
     */
    public void setSelection(@SynergyConstants.SelectionLocate int selectionLocation, int selectionStart, int selectionEnd) {
        this.selectionLocation = selectionLocation;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    /**
     * The payload is the Gson JSON of msgObject, or an empty string when msgObject is null.
     * Version stays 1 and selectionLocation stays -1.
     */
    public CommandMessage(@SynergyConstants.Command int command, Object msgObject) {
        this.command = command;
        this.message = msgObject != null ? GsonHelper.getInstance().getGson().toJson(msgObject) : "";
    }

    @Override
    public String getObjectName() {
        // Uses the runtime class, so a subclass reports its own fully qualified name.
        return this.getClass().getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommandMessage that = (CommandMessage) o;
        // Version, timestamp and selectionLocation are not compared, so two messages that differ
        // only in timestamp are equal.
        return selectionStart == that.selectionStart && selectionEnd == that.selectionEnd && command == that.command && currentNoteId == that.currentNoteId && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal messages give equal hashes.
        return Objects.hash(selectionStart, selectionEnd, command, currentNoteId, message);
    }

    @Override
    public String toString() {
        // The output is the JSON form of every serializable field.
        return GsonHelper.getInstance().getGson().toJson(this);
    }
}
