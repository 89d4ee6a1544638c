/*
 * Holds one expense manager category, set at construction and read through getters; type is stored
 * as given, with no check that it is 0 or 1.
 */
package com.ixrelix.walletplus;

/**
 * An expense manager category; type 0 is expense, 1 income.
 */
public class WalletExpenseCategory {
    int uid;
    String name;
    int type;

    public WalletExpenseCategory(int uid, String name, int type) {
        this.uid = uid;
        this.name = name;
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
