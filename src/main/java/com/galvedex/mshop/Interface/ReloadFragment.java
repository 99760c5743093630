/*
 * Callback interface with two no-argument void methods for an implementer to handle.
 */
package com.galvedex.mshop.Interface;

public interface ReloadFragment {
    void reloadDownloadFragment();
    void reloadWalletFragment();
}
