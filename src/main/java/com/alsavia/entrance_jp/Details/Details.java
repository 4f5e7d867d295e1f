/*
 * Lets a signed-in user with no institute attach one by code. The user id arrives as the "id"
 * extra, and the field is prefilled from the referralCode stored in "user_and_institute_id".
 * Submitting posts the code through setInstitute. A true status stores the returned institute_id
 * in the same preferences and replaces this screen with Home. Any other answer toasts the
 * backend's message or "Connection failed".
 */
package com.alsavia.entrance_jp.Details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.Model.LoginResponse;
import com.alsavia.entrance_jp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks a user with no institute (extra id) for the institute code, prefilled with the referral
 * code Splash stored from a launch link.
 */
public class Details extends AppCompatActivity {

    EditText instituteCodeET;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        instituteCodeET = findViewById(R.id.instituteCodeET);
        // Defaults to 0 when the extra is missing, and is sent as user_id unchanged.
        userId = getIntent().getIntExtra("id", 0);

        int referralCode = getSharedPreferences("user_and_institute_id", MODE_PRIVATE).getInt("referralCode", 0);
        // A stored 0, which is also the default when nothing was stored, leaves the field empty. A
        // stored 4521 shows as "4521".
        if (referralCode != 0) {
            instituteCodeET.setText(String.valueOf(referralCode));
        }
    }

    public void onClickSubmit(View view) {
        // Only surrounding spaces are removed. An empty code is still sent to the backend.
        String code = instituteCodeET.getText().toString().trim();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiService.setInstitute(ApiClient.apiKey, userId, code);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                if (loginResponse != null && loginResponse.getStatus()) {
                    // commit writes synchronously, so institute_id is saved before Home starts and
                    // reads it.
                    getSharedPreferences("user_and_institute_id", MODE_PRIVATE).edit()
                            .putInt("institute_id", loginResponse.getInstitute_id())
                            .commit();
                    startActivity(new Intent(Details.this, Home.class));
                    // Closing this screen keeps Back from returning to the code form after
                    // success.
                    finish();
                } else {
                    // Retrofit gives a null body for a non-2xx answer, so the message falls back
                    // to "Connection failed".
                    Toast.makeText(Details.this, loginResponse != null ? loginResponse.getMessage() : "Connection failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                Toast.makeText(Details.this, "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
