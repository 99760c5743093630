/*
 * Callback interface with one handler per dialog button kind, each receiving the DialogInterface
 * it concerns.
 */
package com.galvedex.mshop.Interface;

import android.content.DialogInterface;

public interface CallbackAlertDialog {
    void onPositiveButtonClick(DialogInterface dialog);
    void onNegativeButtonClick(DialogInterface dialog);
    void onNeutralButtonClick(DialogInterface dialog);
}
