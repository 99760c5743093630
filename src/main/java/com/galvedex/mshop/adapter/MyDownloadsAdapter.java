/*
 * Binds purchased-download rows showing name, rupee price, date, order, design and payment details
 * plus an image, and starts a file download from each row's button. The constructor keeps only the
 * activity; rows come from the Listener set through setListener and are read again for every count
 * and bind, so it must be set before the list is laid out. On Android 6.0 and above a tap first
 * checks the write-storage permission. If it is missing, the activity requests it with code 100
 * and that tap downloads nothing. If it is present, or on older versions,
 * MainActivity.DownloadFileFromURL runs with the row's download link.
 */
package com.galvedex.mshop.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.beans.Download;

import java.util.ArrayList;

public class MyDownloadsAdapter extends RecyclerView.Adapter<MyDownloadsAdapter.ViewHolder> {

    private Activity activity = null;
    private Listener mListener = null;


    /**
     * Supplies the download list at call time; each bind and each tap looks the row up through it
     * again.
     */
    public interface Listener {
        ArrayList<Download> getDownloadList();
    }

    public MyDownloadsAdapter(Activity activity, ArrayList<Download> downloads) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtName;
        TextView txtPrice;
        TextView txtDate;
        TextView txtOrderID;
        TextView txtDesignID;
        TextView txtPaymentBy;
        Button btnDownload;
        String fileUrl = null;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.text_item_download_image);
            txtName = (TextView) view.findViewById(R.id.text_item_download_name);
            txtPrice = (TextView) view.findViewById(R.id.text_item_download_price);
            txtDate = (TextView) view.findViewById(R.id.text_item_download_date);
            txtOrderID = (TextView) view.findViewById(R.id.text_item_download_order_id);
            txtDesignID = (TextView) view.findViewById(R.id.text_item_download_design_id);
            txtPaymentBy = (TextView) view.findViewById(R.id.text_item_download_payment_by);
            btnDownload = (Button) view.findViewById(R.id.btn_download_design);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_row_download_item_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        viewHolder.txtName.setText(mListener.getDownloadList().get(i).getName());
        // The price gets the rupee sign and a space in front, so 250 shows as "₹ 250".
        viewHolder.txtPrice.setText("₹ " + mListener.getDownloadList().get(i).getPrice());
        viewHolder.txtDate.setText(mListener.getDownloadList().get(i).getDate());
        viewHolder.txtOrderID.setText(mListener.getDownloadList().get(i).getOrder_id());
        viewHolder.txtDesignID.setText(mListener.getDownloadList().get(i).getDesign_id());
        viewHolder.txtPaymentBy.setText(mListener.getDownloadList().get(i).getPayment_by());
        viewHolder.fileUrl = mListener.getDownloadList().get(i).getDownload_link();

        // Null and empty image URLs fall back to the product drawable, and a failed load shows it
        // too through error().
        if (mListener.getDownloadList().get(i).getImage() != null) {
            if (!mListener.getDownloadList().get(i).getImage().equalsIgnoreCase("")) {

                mListener.getDownloadList().get(i).getImage().replace("http","https");
                // fit() defers loading until the ImageView has been measured and scales the image
                // to that size; centerInside keeps the whole image visible.
                Picasso.with(activity)
                        .load(mListener.getDownloadList().get(i).getImage())
                        .placeholder(R.drawable.product)
                        .error(R.drawable.product)
                        .fit()
                        .centerInside()
                        .into(viewHolder.imageView);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.product);
            }
        } else {
            viewHolder.imageView.setImageResource(R.drawable.product);
        }

        viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //For Android 6.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The permission is checked with the clicked view's context, but the request
                    // goes through the held activity. The answer arrives in that activity's
                    // onRequestPermissionsResult with code 100.
                    if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //this will open the pop-up dialog if there is no permission
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        //download the file here if have permission
                        new MainActivity.DownloadFileFromURL().execute(mListener.getDownloadList().get(i).getDownload_link());
                    }
                } else {
                    // Below Android 6.0 the permission is granted at install.
                    new MainActivity.DownloadFileFromURL().execute(mListener.getDownloadList().get(i).getDownload_link());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListener.getDownloadList().size();
    }
}
