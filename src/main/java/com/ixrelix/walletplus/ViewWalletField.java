/*
 * Holds one field of a wallet entry for display: its label, its value, and a lock type that
 * ViewWalletFieldAdapter checks to decide whether to mask the value.
 */
package com.ixrelix.walletplus;

public class ViewWalletField {

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    /**
     * 0 means unlocked; any other value shows the lock icon and asterisks.
     */
    int lockType;
    String viewFieldName;

    public ViewWalletField(String viewFieldName, String viewFieldValue, int lockType) {
        this.viewFieldName = viewFieldName;
        this.viewFieldValue = viewFieldValue;
        this.lockType = lockType;
    }

    public String getViewFieldName() {
        return viewFieldName;
    }

    public void setViewFieldName(String viewFieldName) {
        this.viewFieldName = viewFieldName;
    }

    public String getViewFieldValue() {
        return viewFieldValue;
    }

    public void setViewFieldValue(String viewFieldValue) {
        this.viewFieldValue = viewFieldValue;
    }

    String viewFieldValue;

}
