/*
 * Holds one category template and hands its parts back through getters. There are no setters, so
 * after construction the values change only through direct field access from within the package.
 */
package com.ixrelix.walletplus;

/**
 * A category template: fields is "Title|f1|..|Notes", inputType and lockType one digit per field.
 */
public class WalletCategory {
    int uid;
    String name;
    /**
     * Kept as one packed string; nothing here checks that inputType and lockType have one digit
     * for each field it lists.
     */
    String fields;
    String inputType;
    String lockType;

    public WalletCategory(int uid, String name, String fields, String inputType, String lockType) {
        this.uid = uid;
        this.name = name;
        this.fields = fields;
        this.inputType = inputType;
        this.lockType = lockType;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getFields() {
        return fields;
    }

    public String getInputType() {
        return inputType;
    }

    public String getLockType() {
        return lockType;
    }
}
