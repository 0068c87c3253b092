/*
 * Plain holder for a folder's id, display name and color code, as the folder adapter reads them.
 */
package com.android.notes.folder;

public class FolderItem {
    /**
     * 文件夹id
     */
    private long id;
    /**
     * 文件夹名称
     */
    private String name;

    /**
     * 文件夹颜色
     */
    private int color;

    public FolderItem(){}
    /**
     * The id is taken as int and widened to long; setId accepts the full long range.
     */
    public FolderItem(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // The labels use the m-prefixed names even though the fields have no prefix.
        return "FolderItem{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mColor=" + color +
                '}';
    }
}
