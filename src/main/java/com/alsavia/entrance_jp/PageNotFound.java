package com.alsavia.entrance_jp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown in place of a list the backend answered with no items.
 */
public class PageNotFound extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_not_found);
    }
}
