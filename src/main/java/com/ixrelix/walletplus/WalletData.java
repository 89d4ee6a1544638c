package com.ixrelix.walletplus;

/**
 * One record of a wallet category: data holds the "name|value|..." pairs, inputType and
 * lockType one digit per field.
 */
public class WalletData {
    int uid;
    String category;
    String data;
    String inputType;
    String lockType;

    public WalletData(int uid, String category, String data, String inputType, String lockType) {
        this.uid = uid;
        this.category = category;
        this.data = data;
        this.inputType = inputType;
        this.lockType = lockType;
    }

    public int getUid() {
        return uid;
    }

    public String getCategory() {
        return category;
    }

    public String getData() {
        return data;
    }

    public String getInputType() {
        return inputType;
    }

    public String getLockType() {
        return lockType;
    }
}
