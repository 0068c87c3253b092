package com.android.notes.javabean;

/**
 * 数据上报，便签点击信息搜集实体
 */
public class NoteDataCollection {
    /**
     * Plain holder for click reporting; each int field takes one of the codes listed in its own
     * comment.
     */
    public long id; // 唯一id，标记流水
    public long t_sd; //点击操作时间
    public int t_type; // 0视图模式，1编辑模式
    public int sd_num; // 操作之后列表中显示的便签数
    public int handle; //操作行为: 1增 2删 3分享 4进搜索框 5菜单返回主页 6菜单设置 7菜单卡片
    public int format; //内容格式 0普通文本 1富文本
    public int distribute; // 内容填充方式 0打字输入 1涂鸦输入 2转文字输入 3涂鸦转文字 4语音输入 5语音转文字
    public int remind; // 有无定时备忘 0无 1有
    public int skin_type; //取消权限默认为2
}
