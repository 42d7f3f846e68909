/*
 * Shows one local chat media file on its own screen. A type of 5 plays the file as a video in a
 * VideoView with playback controls. Any other type loads the file as an image through Glide. The
 * back image closes the activity.
 */
package com.ralvimex.messenger.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ralvimex.messenger.R;

import java.io.File;

/**
 * Full-screen viewer for a cached image or video of a chat. Started with "type" (4 image, 5 video,
 * the message types) and "path" (the local cache file).
 */
public class MediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        // Defaults to 4, so an intent without a type opens the file as an image.
        int type = getIntent().getIntExtra("type", 4);
        String path = getIntent().getStringExtra("path");

        ImageView imageView = findViewById(R.id.media_image);
        VideoView videoView = findViewById(R.id.media_video);
        ImageView backImg = findViewById(R.id.backImg);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only 5 selects video; every other value, not just 4, takes the image branch.
        if (type == 5) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(this);
            // Anchored to the video view so the play and seek controls appear over it.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Glide loads from the file path, so the image comes from the local cache file.
            Glide.with(this).load(new File(path)).into(imageView);
        }
    }
}
