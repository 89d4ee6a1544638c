package com.ixrelix.walletplus;

import java.util.List;

/**
 * One group of the report summary: its title, its transactions and their total.
 */
public class ReportSummaryGroupItem {
    private String title;
    private List<WalletTransaction> transactions;
    private String total;

    public ReportSummaryGroupItem(String title, List<WalletTransaction> transactions, String total) {
        this.title = title;
        this.transactions = transactions;
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public List<WalletTransaction> getTransactions() {
        return transactions;
    }

    public String getTotal() {
        return total;
    }
}
