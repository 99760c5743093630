package com.galvedex.mshop.beans;

import java.util.ArrayList;

/**
 * A category or subcategory, an item of data.categories.data of api_home.php and
 * api_categories.php. The JSON "sub" arrays are parsed by the callers and added with addCategory;
 * the list has another name so Gson leaves it empty.
 */
public class Category {

    private int id;
    private String name;
    private String mobile_verticle;
    private ArrayList<Category> subCategories = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile_verticle() {
        return mobile_verticle;
    }

    public ArrayList<Category> getSubCategories() {
        return subCategories;
    }

    public void addCategory(Category category) {
        subCategories.add(category);
    }
}
