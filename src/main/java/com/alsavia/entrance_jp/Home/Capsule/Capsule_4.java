/*
 * Shows the heading and description received as intent extras, marks the window secure against
 * screenshots, and closes when onClickBack is called.
 */
package com.alsavia.entrance_jp.Home.Capsule;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.R;

public class Capsule_4 extends AppCompatActivity {
    ImageView image;
    TextView headingTV,descriptionTV;
    String description,heading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capsule_4);

        headingTV=findViewById(R.id.heading);
        descriptionTV=findViewById(R.id.description);

        // A missing extra gives null, and TextView shows null as empty text.
        heading=getIntent().getStringExtra("heading");
        description=getIntent().getStringExtra("description");
        headingTV.setText(heading);
        descriptionTV.setText(description);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

    }

    public void onClickBack(View view) {
        finish();
    }
}
