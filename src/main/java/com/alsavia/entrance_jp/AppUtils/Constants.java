package com.alsavia.entrance_jp.AppUtils;

public class Constants {
    // The institute this app is published for; sent with login, poll and rank list requests.
    public static final int INSTITUTE_ID = 1;
}
