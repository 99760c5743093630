/*
 * Groups one Category and one Banner in private fields, with no accessors.
 */
package com.galvedex.mshop.beans;

public class Home {

    private Category category;
    private Banner banner;
}
