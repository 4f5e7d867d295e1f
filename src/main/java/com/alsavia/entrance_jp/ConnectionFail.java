package com.alsavia.entrance_jp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown in place of a list whose request failed.
 */
public class ConnectionFail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_fail);
    }
}
