package com.ixrelix.walletplus;

/**
 * One name/value pair of a record; lockType 0 shows the value, 1 masks it.
 */
public class ViewCategoryListItem {
    int lockType;
    String name;
    String value;

    public ViewCategoryListItem(int lockType, String name, String value) {
        this.lockType = lockType;
        this.name = name;
        this.value = value;
    }

    public int getLockType() {
        return lockType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
