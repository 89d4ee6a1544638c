/*
 * Holds one summary row that pairs an expense title and value with an income title and value under
 * a uid, all values kept as strings, with plain getters and setters.
 */
package com.ixrelix.walletplus;

public class WalletTransactionSummary {

	String expenseTitle, incomeTitle, expenseValue, incomeValue;
	int uid;
	
	/**
	 * The argument order is expense title, expense value, income title, income value, which
	 * differs from the order the fields are declared in.
	 */
	public WalletTransactionSummary(int uid, String expenseTitle, String expenseValue, String incomeTitle, String incomeValue) {
		this.uid = uid;
		this.expenseTitle = expenseTitle;
		this.expenseValue = expenseValue;
		this.incomeTitle = incomeTitle;
		this.incomeValue = incomeValue;
	}

	public String getExpenseTitle() {
		return expenseTitle;
	}

	public void setExpenseTitle(String expenseTitle) {
		this.expenseTitle = expenseTitle;
	}

	public String getExpenseValue() {
		return expenseValue;
	}

	public void setExpenseValue(String expenseValue) {
		this.expenseValue = expenseValue;
	}

	public String getIncomeTitle() {
		return incomeTitle;
	}

	public void setIncomeTitle(String incomeTitle) {
		this.incomeTitle = incomeTitle;
	}

	public String getIncomeValue() {
		return incomeValue;
	}

	public void setIncomeValue(String incomeValue) {
		this.incomeValue = incomeValue;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
