package com.galvedex.mshop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Converter {

    /**
     * Draws a badge layout into a drawable for a toolbar item: the icon in the ImageView iconViewId,
     * the count in the TextView countViewId, and the panel panelViewId hidden when the count is 0.
     */
    public static Drawable convertLayoutToImage(Context context, int layout, int count, int iconRes,
                                                int countViewId, int iconViewId, int panelViewId) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((ImageView) view.findViewById(iconViewId)).setImageResource(iconRes);
        ((TextView) view.findViewById(countViewId)).setText(String.valueOf(count));
        view.findViewById(panelViewId).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
