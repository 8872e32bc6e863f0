/*
 * Decodes the file named by ImagePath for the preview with FilterActivity's downsampling decode,
 * and builds the send intent from the same path only when the share button is tapped.
 */
package com.tordetix.camera.selfieeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.tordetix.camera.selfieeditor.edit.FilterActivity;

import java.io.File;

/**
 * Shows the saved collage at the extra "ImagePath" and shares it through a chooser as a
 * FileProvider content uri.
 */
public class ShareActivitySingle extends AppCompatActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("ImagePath");
        ImageView sharePreview = (ImageView) findViewById(R.id.sharePreview);
        sharePreview.setImageBitmap(FilterActivity.decode(imagePath));
        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
    }

    private void shareImage() {
        // The authority must match the FileProvider declared for the app, and the file must lie in
        // a folder that provider exposes; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.tordetix.camera.selfieeditor.fileprovider",
                new File(imagePath));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the chosen app read access to the content uri; without this flag the receiver
        // cannot open the stream.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, "Share image"));
    }
}
