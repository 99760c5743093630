package com.galvedex.mshop.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvedex.mshop.Interface.CallbackAlertDialog;
import com.galvedex.mshop.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    /** The shop's phone number, for the WhatsApp and call buttons. */
    public static String mobileNumber = "+91 00000 00000";

    /** The app version the server reports, set by SplashActivity; 0 until then. */
    public static int appVersionOnPlayStore = 0;

    /**
     * The "token" header: SHA-256 of the package name and installed version code, Base64 without
     * line breaks, so it holds no "\n".
     */
    public static String getHash(Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + getVersionCode(context)).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the text, as the OTP and password are kept in prefs. */
    public static String encodeText(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeText(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** A null label leaves that button out; each button hands the dialog to its callback. */
    public static void showAlertDialog(Context context, String message, String positive, String negative,
                                       String neutral, final CallbackAlertDialog callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme).setMessage(message);
        if (positive != null)
            builder.setPositiveButton(positive, (dialog, which) -> callback.onPositiveButtonClick(dialog));
        if (negative != null)
            builder.setNegativeButton(negative, (dialog, which) -> callback.onNegativeButtonClick(dialog));
        if (neutral != null)
            builder.setNeutralButton(neutral, (dialog, which) -> callback.onNeutralButtonClick(dialog));
        builder.show();
    }

    /** Sizes a ListView inside a ScrollView to the sum of its rows and dividers. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(0, 0);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
