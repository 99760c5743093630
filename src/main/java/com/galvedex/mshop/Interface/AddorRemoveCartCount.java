/*
 * Callback interface whose three no-argument methods let a caller signal changes to its
 * implementer.
 */
package com.galvedex.mshop.Interface;

public interface AddorRemoveCartCount {
    public void onChangeCartItemsCount();
    public void onChangeCartItemsCounts();
    public void changeProfileImage();
}
