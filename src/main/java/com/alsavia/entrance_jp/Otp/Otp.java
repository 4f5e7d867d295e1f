/*
 * Checks the one-time code for a phone number. The phone and token come in as extras, and
 * onClickVerify posts them with the trimmed code through checkOtp. A true status stores the
 * returned user fields in "user_and_institute_id", starts Splash and closes this screen. A false
 * status toasts "Invalid OTP", while a null body or transport failure toasts "Connection failed"
 * and keeps the screen open.
 */
package com.alsavia.entrance_jp.Otp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.Launcher.Splash;
import com.alsavia.entrance_jp.Model.LoginResponse;
import com.alsavia.entrance_jp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the code the backend sent for the extras phone and token. A right code stores the user
 * in "user_and_institute_id" and hands over to Splash, which picks the next screen.
 */
public class Otp extends AppCompatActivity {

    EditText otpET;
    String phone, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        otpET = findViewById(R.id.otpET);
        phone = getIntent().getStringExtra("phone");
        // Either extra is null when the starting intent did not carry it, and is sent as is.
        token = getIntent().getStringExtra("token");
    }

    public void onClickVerify(View view) {
        // An empty code is not caught here; it is posted and left for the backend to refuse.
        String otp = otpET.getText().toString().trim();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiService.checkOtp(ApiClient.apiKey, phone, token, otp);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                // Retrofit gives a null body for a non-2xx answer, so that case counts as a
                // connection problem, not a wrong code.
                if (loginResponse == null) {
                    Toast.makeText(Otp.this, "Connection failed", Toast.LENGTH_SHORT).show();
                } else if (loginResponse.getStatus()) {
                    onOtpSuccess(loginResponse);
                } else {
                    Toast.makeText(Otp.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                Toast.makeText(Otp.this, "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onOtpSuccess(LoginResponse loginResponse) {
        // commit writes synchronously, so every value is on disk before Splash reads it. Missing
        // string fields are stored as null.
        getSharedPreferences("user_and_institute_id", MODE_PRIVATE).edit()
                .putInt("user_id", loginResponse.getUser_id())
                .putInt("institute_id", loginResponse.getInstitute_id())
                .putString("token", loginResponse.getToken())
                .putString("y_key", loginResponse.getY_key())
                .putInt("payment_status", loginResponse.getPayment_status())
                .putInt("ad_status", loginResponse.getAd_status())
                .putString("user_image", loginResponse.getUser_image())
                .putString("expiry_date", loginResponse.getExpiry_date())
                .commit();
        // Splash routes from the stored ids: Details for institute -1, else Home.
        startActivity(new Intent(this, Splash.class));
        // Closing Otp keeps Back from returning to the code entry after sign-in.
        finish();
    }
}
