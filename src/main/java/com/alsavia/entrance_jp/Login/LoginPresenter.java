/*
 * Sends the two phone-login requests through Retrofit with ApiClient.apiKey. generateToken fetches
 * a token for a phone number, and login sends the phone, that token and the institute id from
 * Constants. A caller must run generateToken first and pass its token to login, as the Login
 * screen does from onTokenSuccess. No state is kept, and each outcome reaches only the
 * LoginInterface passed with that call.
 */
package com.alsavia.entrance_jp.Login;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.AppUtils.Constants;
import com.alsavia.entrance_jp.Model.LoginResponse;
import com.alsavia.entrance_jp.Model.TokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter {

    public interface LoginInterface {
        void onLoginSuccess();
        void onLoginFailure(String msg);
        void onTokenSuccess(boolean status, String token);
        void onTokenFailure(String msg);
    }

    public LoginPresenter() {
    }

    public void login(LoginInterface loginInterface, String phone, String token) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<LoginResponse> call = apiService.login(ApiClient.apiKey, phone, token, Constants.INSTITUTE_ID);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                if (loginResponse != null && loginResponse.getStatus()) {
                    loginInterface.onLoginSuccess();
                }else {
                    // When a body exists but its status is false, the server's own message is
                    // forwarded. A null body, for example from a non-2xx reply, gets the fixed
                    // connection text instead.
                    loginInterface.onLoginFailure(loginResponse != null ? loginResponse.getMessage() : "Connection failed");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                loginInterface.onLoginFailure("Connection failed");
            }
        });
    }

    public void generateToken(LoginInterface loginInterface, String phone){

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<TokenResponse> call = apiService.generateToken(ApiClient.apiKey, phone);
        call.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                TokenResponse tokenResponse = response.body();
                if (tokenResponse != null && tokenResponse.isStatus()) {
                    // The status passed on is always true here, because this branch already
                    // requires it.
                    loginInterface.onTokenSuccess(tokenResponse.isStatus(),tokenResponse.getToken());
                }else {
                    // A rejected or empty reply and a transport error give different texts, so a
                    // listener can tell the two cases apart.
                    loginInterface.onTokenFailure("Something Error");
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                 // Reached on network or conversion errors, when Retrofit never delivered a
                 // response.
                 loginInterface.onTokenFailure("Connection Failed");
            }
        });
    }
}
