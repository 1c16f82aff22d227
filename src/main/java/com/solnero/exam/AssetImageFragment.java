/*
 * Shows one image from the app's assets with a title and an optional tip, all parsed from a
 * description string by the constructor. onCreateView decodes the asset into a bitmap and displays
 * it. Tapping the image opens a dialog holding a DragImageView whose height is scaled to the
 * screen width. The dialog is built on the first tap and reused after that. Building it records
 * the screen size in fields that AssetImageLayoutListener later reads to give the DragImageView
 * its usable screen area.
 */
package com.solnero.exam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.utils.DragImageView;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint({"ValidFragment"})
public class AssetImageFragment extends Fragment implements View.OnClickListener {
    private String assetDir;
    private ViewTreeObserver observer;
    private View view;
    private String imgName;
    private String imgTitle;
    private String imgTip;
    private Bitmap bitmap;
    private AlertDialog dialog;
    // Screen size in pixels, filled by getImageScaleHeight and read by AssetImageLayoutListener.
    int screenWidth;
    int screenHeight;
    DragImageView dragImageView;
    // Height of the area above the visible window frame; 0 means not yet measured, and
    // AssetImageLayoutListener only measures while it is 0.
    int topOffset;

    public AssetImageFragment(String description, String assetDir) {
        this.assetDir = assetDir;
        // description has the form "imageName=title" or "imageName=title=tip"
        String[] parts = description.split("=");
        // A missing tip becomes an empty string and parts past the third are ignored; a
        // description with no '=' has no parts[1], so reading the title throws.
        if (parts.length < 3) {
            this.imgTip = "";
        } else {
            this.imgTip = parts[2];
        }
        this.imgName = parts[0];
        this.imgTitle = parts[1];
    }

    @SuppressLint({"UseValueOf"})
    private int getImageScaleHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        Double width = new Double(this.bitmap.getWidth());
        Double height = new Double(this.bitmap.getHeight());
        // Scales the bitmap height to the screen width, keeping the aspect ratio and truncating to
        // int: a 540x300 bitmap on a 1080-pixel-wide screen gives 1080 / 540 * 300 = 600.
        return (int) ((this.screenWidth / width.doubleValue()) * height.doubleValue());
    }

    @SuppressLint({"UseValueOf"})
    private void showImageDialog() {
        // Built only on the first tap; later taps reuse the dialog, so its height and bitmap are
        // fixed at that moment.
        if (this.dialog == null) {
            View layoutView = getActivity().getLayoutInflater().inflate(R.layout.customerdialog_image, null);
            // Runs before the layout listener is attached, so screenWidth and screenHeight are set
            // by the time the listener reads them.
            int dialogHeight = getImageScaleHeight();
            this.dragImageView = (DragImageView) layoutView.findViewById(R.id.dragImageView);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dialogHeight);
            this.dragImageView.setLayoutParams(param);
            this.dragImageView.setImageBitmap(this.bitmap);
            this.dragImageView.setmActivity(getActivity());
            this.observer = this.dragImageView.getViewTreeObserver();
            this.observer.addOnGlobalLayoutListener(new AssetImageLayoutListener(this));
            AlertDialog.Builder tBuilder = new AlertDialog.Builder(getActivity());
            tBuilder.setView(layoutView);
            this.dialog = tBuilder.create();
        }
        this.dialog.show();
    }

    @Override
    public void onClick(View v) {
        // bitmap stays null when the asset could not be opened or decoded, and then the tap does
        // nothing.
        if (this.bitmap != null) {
            showImageDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.asset_image, null);
        ImageView imgView = (ImageView) this.view.findViewById(R.id.imgContext);
        TextView title = (TextView) this.view.findViewById(R.id.imgTitle);
        TextView tip = (TextView) this.view.findViewById(R.id.imgTip);
        title.setText(this.imgTitle);
        tip.setText("      " + this.imgTip);
        imgView.setOnClickListener(this);
        try {
            InputStream is = getActivity().getResources().getAssets().open(this.assetDir + "/" + this.imgName);
            this.bitmap = BitmapFactory.decodeStream(is);
            imgView.setImageBitmap(this.bitmap);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.view;
    }
}
