/*
 * Shows a saved JPEG and lets the user send it to another app. The path and title come from the
 * starting intent. The Share button wraps the file in a FileProvider content URI, grants read
 * permission on it and hands an ACTION_SEND intent to a chooser.
 */
package com.camera.beautycameraplus;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * The screen Save opens: shows the JPEG named by "ImagePath" (titled with "FileName" when given) and
 * shares it through a chooser as a FileProvider content URI.
 */
public class ShareActivitySingle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_single);
        // The file is final so the click listener below can reuse it when building the share URI.
        final File file = new File(getIntent().getStringExtra("ImagePath"));
        ((TextView) findViewById(R.id.share_title)).setText(getIntent().getStringExtra("FileName"));
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // getUriForFile throws IllegalArgumentException if the file lies outside the roots
                // configured for this authority. The authority string must match the one the
                // provider is registered under.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivitySingle.this,
                        "com.camera.beautycameraplus.fileprovider", file));
                // Without this flag, the receiving app could not open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser wraps the send intent in EXTRA_INTENT.
                startActivity(Intent.createChooser(share, "Share image"));
            }
        });
    }
}
