/*
 * Holds one settings row: a title and summary fixed at construction, an int flag, and an int
 * value, which is the only field with a setter.
 */
package com.ixrelix.walletplus;

public class SettingsItem {

	String title, summary;
	int flag, value;

	public SettingsItem(String title, String summary, int flag, int value) {
		this.title = title;
		this.summary = summary;
		this.flag = flag;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getFlag() {
		return flag;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
