/*
 * Sends a user's written report about one item to the backend. onCreate reads the item id and type
 * from the extras. onClickSend refuses empty text, then posts the report with the user_id stored
 * in "user_and_institute_id". The screen closes only when the backend answers with a true status.
 * A false status or null body toasts "Something wrong", and a transport failure toasts "Connection
 * failed"; in both cases the text stays for another try.
 */
package com.alsavia.entrance_jp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.Model.SubmitPollResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Report screen for an item: extras con_id (the item) and type (5 audio, 3 capsule). The text
 * the user writes is sent to the backend with the stored user id.
 */
public class ExamPopup extends AppCompatActivity {

    EditText reportET;
    int conId, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_popup);
        reportET = findViewById(R.id.reportET);
        conId = getIntent().getIntExtra("con_id", 0);
        // Both con_id and type default to 0 when the extra is missing.
        type = getIntent().getIntExtra("type", 0);
    }

    public void onClickSend(View view) {
        String report = reportET.getText().toString().trim();
        // An empty report is not sent.
        if (report.isEmpty()) {
            Toast.makeText(this, "Please write your report", Toast.LENGTH_SHORT).show();
            return;
        }
        // The id Otp stored after sign-in. It is 0 when none was stored.
        int userId = getSharedPreferences("user_and_institute_id", MODE_PRIVATE).getInt("user_id", 0);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<SubmitPollResponse> call = apiService.report(ApiClient.apiKey, userId, type, conId, report);
        call.enqueue(new Callback<SubmitPollResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubmitPollResponse> call, @NonNull Response<SubmitPollResponse> response) {
                SubmitPollResponse submitResponse = response.body();
                // The backend's own message is shown only on success; failures use fixed texts.
                if (submitResponse != null && submitResponse.isStatus()) {
                    Toast.makeText(ExamPopup.this, submitResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ExamPopup.this, "Something wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubmitPollResponse> call, @NonNull Throwable t) {
                Toast.makeText(ExamPopup.this, "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
