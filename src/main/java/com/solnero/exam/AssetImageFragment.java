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
    int screenWidth;
    int screenHeight;
    DragImageView dragImageView;
    int topOffset;

    public AssetImageFragment(String ques, String chapter) {
        this.assetDir = chapter;
        // ques has the form "imageName=title" or "imageName=title=tip"
        String[] arg = ques.split("=");
        if (arg.length < 3) {
            this.imgTip = "";
        } else {
            this.imgTip = arg[2];
        }
        this.imgName = arg[0];
        this.imgTitle = arg[1];
    }

    @SuppressLint({"UseValueOf"})
    private int getImageScaleHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        Double width = new Double(this.bitmap.getWidth());
        Double height = new Double(this.bitmap.getHeight());
        int dialogHeight = (int) ((this.screenWidth / width.doubleValue()) * height.doubleValue());
        return dialogHeight;
    }

    @SuppressLint({"UseValueOf"})
    private void showTaskDialog() {
        if (this.dialog == null) {
            View layoutView = getActivity().getLayoutInflater().inflate(R.layout.customerdialog_image, (ViewGroup) null);
            int dialogHeight = getImageScaleHeight();
            this.dragImageView = (DragImageView) layoutView.findViewById(R.id.dragImageView);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, dialogHeight);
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

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.bitmap != null) {
            showTaskDialog();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.asset_image, (ViewGroup) null);
        ImageView imgView = (ImageView) this.view.findViewById(R.id.imgContext);
        TextView title = (TextView) this.view.findViewById(R.id.imgTitle);
        TextView tip = (TextView) this.view.findViewById(R.id.imgTip);
        title.setText(this.imgTitle);
        tip.setText("      " + this.imgTip);
        imgView.setOnClickListener(this);
        try {
            InputStream is = getActivity().getResources().getAssets().open(String.valueOf(this.assetDir) + "/" + this.imgName);
            this.bitmap = BitmapFactory.decodeStream(is);
            imgView.setImageBitmap(this.bitmap);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.view;
    }
}
