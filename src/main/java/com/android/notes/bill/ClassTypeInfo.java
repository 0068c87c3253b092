/*
 * Plain holder for one bill category's type, name, code, entry count and total amount. Setting the
 * type also recomputes the expenditure flag from the bill theme helper.
 */
package com.android.notes.bill;

import com.android.notes.utils.BillThemeUtils;

public class ClassTypeInfo {

    private int type = 0;
    private String name = "";
    private String code = "";
    private int count;
    private int total;
    private boolean expenditure = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // The flag is derived here rather than set on its own, so it follows every type change
        // made through this setter; assigning the field directly would leave it stale.
        expenditure = BillThemeUtils.isDefaultTheme(type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
