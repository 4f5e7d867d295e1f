/*
 * Launch screen that chooses the first real screen from ids stored in the "user_and_institute_id"
 * preferences, then finishes without showing a layout of its own. A missing user id (read as 0)
 * leads to Login, an institute id of -1 leads to Details with the user id, and any other pair
 * leads to Home. On the first two routes it also looks up a Firebase Dynamic Link. If the link
 * carries a numeric "institute" query value, that value is written to the same preferences under
 * "referralCode".
 */
package com.alsavia.entrance_jp.Launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.alsavia.entrance_jp.Details.Details;
import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.Login.Login;
import com.alsavia.entrance_jp.R;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before the window is
        // built.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        routeToAppropriatePage();
    }

    private void routeToAppropriatePage(){
        SharedPreferences sp = getSharedPreferences("user_and_institute_id",MODE_PRIVATE);
        // Both reads default to 0, so a missing user counts as logged out. A stored user with no
        // institute key also reads 0, not -1, and goes to Home.
        int userId = sp.getInt("user_id",0);
        int instituteID = sp.getInt("institute_id",0);
        Intent intent;
        if(userId == 0){
            // The link lookup runs asynchronously. Its listeners are not bound to this activity,
            // which finishes straight after startActivity below, so a late answer is still stored.
            getReferralCode();
            intent = new Intent(Splash.this, Login.class);
        }else if(instituteID == -1){
            getReferralCode();
            intent = new Intent(Splash.this, Details.class);
            intent.putExtra("id",userId);
        }else{
            intent = new Intent(Splash.this, Home.class);
        }
        startActivity(intent);
        finish();
    }

    private void getReferralCode(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri url = null;

                        // The link data is null when the app was not opened through a dynamic
                        // link, and then nothing is stored.
                        if(pendingDynamicLinkData!=null) {
                            url = pendingDynamicLinkData.getLink();
                        }

                        if(url!=null){
                            String referralCodeQ = url.getQueryParameter("institute");

                            if(referralCodeQ!=null){
                                try{
                                    // The parse also checks the value. For example, "12" is stored
                                    // as 12, while "abc" throws and is only logged, leaving any
                                    // earlier referralCode unchanged.
                                    int referralCode = Integer.parseInt(referralCodeQ);   //check if it is a valid number

                                    Log.e("referral code:", referralCodeQ + "#################################");

                                    SharedPreferences sp = getSharedPreferences("user_and_institute_id",MODE_PRIVATE);
                                    SharedPreferences.Editor editor= sp.edit();
                                    editor.putInt("referralCode",referralCode);
                                    // commit writes synchronously, so the value is on disk when
                                    // this listener returns.
                                    editor.commit();

                                }catch(NumberFormatException nfe){
                                    Log.e("referral code:", "number format#################################");
                                }

                            }

                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup is only logged, because routing has already happened
                        // without it.
                        Log.e("dyn link", "getDynamicLink:onFailure", e);
                    }
                });
    }
}
