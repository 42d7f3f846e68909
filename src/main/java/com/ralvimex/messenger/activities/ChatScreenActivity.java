/*
 * Activity that only shows the chat_list_activity layout and attaches no listeners or data of its
 * own.
 */
package com.ralvimex.messenger.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvimex.messenger.R;

public class ChatScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);
    }
}
