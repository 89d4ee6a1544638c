/*
 * Holds one income or expense entry as an integer uid and seven strings. The constructor sets
 * every field and the getters only read them. No setter is declared, but the fields are
 * package-private, so code in the same package can still write them.
 */
package com.ixrelix.walletplus;

/**
 * One expense or income entry; date is stored as yyyy-MM-dd.
 */
public class WalletTransaction {
    int uid;
    String type;
    String currency;
    /**
     * Kept as text such as "250.5" or "1200". Nothing here parses or checks it.
     */
    String value;
    String category;
    String account;
    String date;
    String notes;

    public WalletTransaction(int uid, String type, String currency, String value, String category,
                             String account, String date, String notes) {
        this.uid = uid;
        this.type = type;
        this.currency = currency;
        this.value = value;
        this.category = category;
        this.account = account;
        this.date = date;
        this.notes = notes;
    }

    public int getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }

    public String getAccount() {
        return account;
    }

    public String getDate() {
        return date;
    }

    public String getNotes() {
        return notes;
    }
}
