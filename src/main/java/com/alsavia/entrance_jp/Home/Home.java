package com.alsavia.entrance_jp.Home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.R;

/**
 * Main screen after sign-in.
 */
public class Home extends AppCompatActivity {

    // The subject and standard the content screens request; Capsule_3 reads them.
    public static int SUBJECT_ID, STANDARD_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
