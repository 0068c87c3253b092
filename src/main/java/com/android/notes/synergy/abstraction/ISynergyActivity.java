package com.android.notes.synergy.abstraction;

/**
 * 碰一碰接口方法
 */
public interface ISynergyActivity {
    /**
     * 强制推送笔记信息
     */
    void pushNoteInfoForce();

    /**
     * 更新等待标记
     */
    void notifyWaitingFlag(boolean enableCommit);

    /**
     * 更新等待标记并推送
     */
    void notifyWaitingFlagAndPush(boolean enableCommit);

}
