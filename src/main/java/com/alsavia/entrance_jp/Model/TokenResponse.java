/*
 * Answer to generateToken, holding a status flag and a token.
 */
package com.alsavia.entrance_jp.Model;

public class TokenResponse {
    private boolean status;
    private String token;

    public boolean isStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }
}
