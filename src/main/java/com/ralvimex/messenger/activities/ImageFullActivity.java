/*
 * Full-screen viewer: loads the "Photo" extra with Glide, or shows the user_dp placeholder, and
 * closes when the back image is tapped.
 */
package com.ralvimex.messenger.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ralvimex.messenger.R;

/**
 * Shows a user's profile photo full screen. Started with "Photo": the photo's full URL, or "" when
 * the user has none.
 */
public class ImageFullActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full);

        // Null when the extra is missing; TextUtils.isEmpty treats null and "" alike, and both
        // give the placeholder.
        String photo = getIntent().getStringExtra("Photo");

        ImageView imageView = findViewById(R.id.full_image);
        ImageView backImg = findViewById(R.id.backImg);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (!TextUtils.isEmpty(photo)) {
            // user_dp also stands in when the URL fails to load; trim drops stray spaces around
            // it.
            Glide.with(this).load(photo.trim()).error(R.drawable.user_dp).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.user_dp);
        }
    }
}
