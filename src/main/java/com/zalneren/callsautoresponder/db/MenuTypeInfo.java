/*
 * Holds a category's name and show flag along with the CategoryTable that read it.
 */
package com.zalneren.callsautoresponder.db;

public class MenuTypeInfo {

    String name;
    boolean show;
    final CategoryTable categoryTable;

    public MenuTypeInfo(CategoryTable categoryTable, String name, boolean show) {
        this.categoryTable = categoryTable;
        this.name = name;
        this.show = show;
    }
}
