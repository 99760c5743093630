/*
 * Single-method callback interface, taking no arguments and returning nothing, for signalling a
 * change.
 */
package com.galvedex.mshop.Interface;

public interface AddorRemoveFilterCount {
    public void onChangeFilterItemsCount();
}
