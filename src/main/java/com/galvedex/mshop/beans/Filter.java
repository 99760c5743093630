/*
 * Holds one filter option with an id, internal name, display name, checked flag and child options,
 * so filters can nest into a tree.
 */
package com.galvedex.mshop.beans;

import java.util.ArrayList;

public class Filter {

    private int id;
    private String name;
    private String dis_name;
    /**
     * Starts unchecked until setChecked changes it.
     */
    private boolean isChecked = false;
    /**
     * Begins as an empty list, so a filter with no children can be iterated without a null check
     * unless setSubFilters replaces it.
     */
    private ArrayList<Filter> subFilters = new ArrayList<>();

    public ArrayList<Filter> getSubFilters() {
        return subFilters;
    }

    public void setSubFilters(ArrayList<Filter> subFilters) {
        this.subFilters = subFilters;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDis_name() {
        return dis_name;
    }

    public void setDis_name(String dis_name) {
        this.dis_name = dis_name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
