package com.ixrelix.walletplus;

/**
 * A grid tile of the wallet home: category name, record count and colour index.
 */
public class WalletContent {
    String title;
    int count;
    int flag;

    public WalletContent(String title, int count, int flag) {
        this.title = title;
        this.count = count;
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getFlag() {
        return flag;
    }
}
