package com.ixrelix.walletplus;

import java.util.ArrayList;

/**
 * One record of a category as a group: its title, its name/value pairs and the text shown beside
 * the title.
 */
public class ViewCategoryGroupItem {
    String title;
    ArrayList<ViewCategoryListItem> items;
    String field;

    public ViewCategoryGroupItem(String title, ArrayList<ViewCategoryListItem> items, String field) {
        this.title = title;
        this.items = items;
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ViewCategoryListItem> getItems() {
        return items;
    }

    public String getField() {
        return field;
    }
}
