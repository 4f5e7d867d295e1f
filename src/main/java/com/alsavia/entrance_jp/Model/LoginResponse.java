/*
 * The user record returned by login, checkOtp and setInstitute. Otp stores every field except
 * status and message in "user_and_institute_id". Details keeps only institute_id. expiry_date is
 * later read back by CommonUtils.checkUserExpiry as "yyyy-MM-dd".
 */
package com.alsavia.entrance_jp.Model;

public class LoginResponse {
    private boolean status;
    private String message;
    private int user_id;
    private int institute_id;
    private String token;
    private String y_key;
    private int payment_status;
    private int ad_status;
    private String user_image;
    private String expiry_date;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getInstitute_id() {
        return institute_id;
    }

    public String getToken() {
        return token;
    }

    public String getY_key() {
        return y_key;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public int getAd_status() {
        return ad_status;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getExpiry_date() {
        return expiry_date;
    }
}
