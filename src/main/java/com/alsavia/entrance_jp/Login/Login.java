/*
 * Phone-number entry screen that starts the OTP flow. Tapping login with exactly ten characters
 * asks LoginPresenter for a token. When onTokenSuccess arrives, the screen sends the login request
 * with the phone and token, then opens Otp with both values and finishes. The login request's own
 * result only produces a toast, and this activity is already finishing by then. The phone field is
 * read on the click and kept in a field, because the token callback needs it.
 */
package com.alsavia.entrance_jp.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.Home.ExpiredUserDialog;
import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.Otp.Otp;
import com.alsavia.entrance_jp.R;

public class Login extends AppCompatActivity implements LoginPresenter.LoginInterface{

    LoginPresenter loginPresenter;
    EditText mobile;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = findViewById(R.id.mobile);
        // A numeric keypad with the signed flag, so a "+" sign can also be typed.
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        // A caller can launch this screen with isExpiredUser set to true to show ExpiredUserDialog
        // on top of it.
        if(getIntent().hasExtra("isExpiredUser") && getIntent().getBooleanExtra("isExpiredUser", false)){
            new ExpiredUserDialog(this).show();
        }

        // Prefixes the number with the country code; not attached to the field
        TextWatcher countryCodeWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If the field holds only the prefix, it is cleared. If it holds anything without
                // the prefix, the prefix is added and the cursor moves to the end. For example,
                // typing "9" becomes "+919".
                String number = mobile.getText().toString().trim();
                if(number.equalsIgnoreCase("+91"))
                    mobile.setText("");
                else if (!number.startsWith("+91") && number.length()>0)
                {
                    mobile.setText("+91"+s.toString());
                    Selection.setSelection(mobile.getText(), mobile.getText().length());
                }
            }
        };
        loginPresenter = new LoginPresenter();
    }

    public void onClickLogin(View view) {

        phone = mobile.getText().toString();
        // The length counts every character, so only a bare ten-digit number passes. A prefixed
        // number such as "+91" plus ten digits has 13 characters and is rejected.
        if(phone.length()==10)
            loginPresenter.generateToken(Login.this, phone);
        else
            Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess() {
        Toast.makeText(this, "Otp Sent", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginFailure(String msg) {
        // The presenter's message is ignored, and the same fixed toast is shown for every login
        // failure.
        Toast.makeText(this, "Connection failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTokenSuccess(boolean status,String token) {
        // The presenter calls this only when the status is true, so the else branch only matters
        // for other callers. It reuses the token-failure toast.
        if(status){
            loginPresenter.login(Login.this, phone,token);
            Intent intent  = new Intent(Login.this, Otp.class);
            intent.putExtra("phone", phone);
            intent.putExtra("token",token);
            finish();
            startActivity(intent);
        }else{
            onTokenFailure("");
        }
    }

    @Override
    public void onTokenFailure(String msg) {
        Toast.makeText(this, "An Error Occurred...", Toast.LENGTH_SHORT).show();
    }

    /**
     * When a user id is stored, this opens Home and finishes. Either way it returns false.
     */
    private boolean first_time_check() {
        SharedPreferences preferences = getSharedPreferences("user_and_institute_id",MODE_PRIVATE);
        int userId = preferences.getInt("user_id", 0);
        if (userId != 0) {
            Intent homeIntent = new Intent(Login.this, Home.class);
            finish();
            startActivity(homeIntent);
        }
        return false;
    }
}
