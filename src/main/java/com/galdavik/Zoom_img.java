/*
 * Builds its only view in code, so no layout file is involved. FIT_CENTER shows the whole image
 * without cropping, and Glide loads it asynchronously, tied to this activity's lifecycle.
 */
package com.galdavik;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/** Shows the image named by the "path" extra full screen. */
public class Zoom_img extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        Glide.with(this).load(getIntent().getStringExtra("path")).into(imageView);
    }
}
