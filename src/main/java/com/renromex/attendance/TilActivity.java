/*
 * Shows the activity_til layout and adds no behavior to AppCompatActivity.
 */
package com.renromex.attendance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TilActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_til);
    }
}
