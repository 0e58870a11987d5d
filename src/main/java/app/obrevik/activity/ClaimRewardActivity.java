/*
 * Lets the user submit a referral code and, when the server accepts it, shows a message dialog
 * while an interstitial ad loads. The claim button calls activateReferCodeAPICall, which posts the
 * code to a URL held in SharedData. A reply that carries a "data" object leads to
 * showWatchAdDialog, which builds the dialog and starts the ad through showFullscreenAds. The
 * dialog field links those two methods: it must be assigned before an ad callback or the close
 * button dismisses it. Back, goBack and the finishing paths all return to MainViewActivity with
 * CLEAR_TOP.
 */
package app.obrevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimRewardActivity extends AppCompatActivity {
    private AppCompatEditText etRewardCode;
    private Button btnClaim;
    /**
     * Assigned by showWatchAdDialog and dismissed from the ad listener and the close button, so
     * those callbacks act on whichever dialog was built last.
     */
    private Dialog dialog;

    /**
     * Shows a progress dialog, then queues a form-encoded POST. The success path and the error
     * path each hide the dialog again, so any new branch must also call hideProgressDialog or the
     * spinner stays up.
     */
    private void activateReferCodeAPICall() {
        MyApplication.getInstance().showProgressDialog(this,"Claiming Rewards..");
        SharedData sharedData = new SharedData(getApplicationContext());
        String url = sharedData.getReferActivateURL();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    MyApplication.getInstance().hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "message" is required: a reply without it throws JSONException and ends
                        // in the parse-error toast. "data" is optional and picks the branch below.
                        String message = jsonObject.getString("message");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if(data != null) {
                            // Only a data object holding rewarded_amount marks the referral as
                            // used. A data object without that key still gets the notification and
                            // the dialog, but the flag stays unset.
                            if (data.has("rewarded_amount")) {
                                SharedData sharedData2 = new SharedData(getApplicationContext());
                                sharedData2.setReferUsed(true);
                                sharedData2.save();
                            }
                            MyApplication.getInstance().sendNotification(message);
                            // finishOnClose is true here, so closing the ad or the dialog leaves
                            // this screen for home.
                            showWatchAdDialog(ClaimRewardActivity.this, message, true);
                        }
                        else{
                            // Without a data object only a toast of the server message appears,
                            // and the user stays here with the code still in the field.
                            Toast.makeText(ClaimRewardActivity.this, message + " ", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                    }
                }, error -> {
                    // Any Volley error, whether network or HTTP status, ends with the same
                    // connectivity toast.
                    MyApplication.getInstance().hideProgressDialog();
                    MyApplication.getInstance().showToast("Please Check Your Internet");
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                // The stored number is sent through encodeStringToEncrypted. The code is read from
                // the field when Volley builds the request body, not at click time.
                paramV.put("username", MyApplication.getInstance().encodeStringToEncrypted(sharedData.getNumber()));
                paramV.put("referral_code", etRewardCode.getText().toString());
                paramV.put("customer", MyApplication.getInstance().customer);
                return paramV;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Unlike back and goBack, this adds no pageName extra to the home intent.
     */
    private void gotoHome(){
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pageName "claim_reward" tells MainViewActivity which page the user came from.
        intent.putExtra("pageName","claim_reward");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    public void goBack(View view) {
        Intent intent = new Intent(this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName","claim_reward");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Light status bar icons need API 23. The try block keeps a styling failure from
            // stopping setContentView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_claim_reward);

        etRewardCode = findViewById(R.id.etRewardCode);
        btnClaim = findViewById(R.id.btnClaim);

        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so a code made only of spaces is still sent.
                if(!etRewardCode.getText().toString().isEmpty()) {
                    activateReferCodeAPICall();
                }
                else{
                    MyApplication.getInstance().showToast("Refer code cannot be empty!");
                }
            }
        });
    }

    /**
     * Does anything only when both adRequest and mInterstitialAd exist. Otherwise no callback ever
     * fires, and the dialog stays until its close button is pressed. The listener is set after
     * loadAd is called. onAdLoaded shows the ad as soon as it arrives.
     */
    public void showFullscreenAds(String message, boolean finishOnClose) {
        if(MyApplication.getInstance().adRequest != null && MyApplication.getInstance().mInterstitialAd != null) {
            MyApplication.getInstance().mInterstitialAd.loadAd(MyApplication.getInstance().adRequest);
            try {
                MyApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                        Log.e("Interstitial : ", "Clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the interstitial ad is closed.
                        Log.e("Interstitial : ", "Closed");
                        // After the ad closes, the dialog is dismissed. When finishOnClose is set,
                        // the user goes home and the server message is shown again as a toast.
                        dialog.dismiss();
                        if(finishOnClose) {
                            gotoHome();
                            MyApplication.getInstance().showToast(message + " ");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Code to be executed when an ad request fails.
                        Log.e("Interstitial : ", "Failed : " + adError);
                        // A failed load is handled like a close, so the non-cancelable dialog does
                        // not trap the user.
                        dialog.dismiss();
                        if(finishOnClose) {
                            gotoHome();
                            MyApplication.getInstance().showToast(message + " ");
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        Log.e("Interstitial : ", "Loaded");
                        MyApplication.getInstance().mInterstitialAd.show();
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when the ad is displayed.
                        Log.e("Interstitial : ", "Opened");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the dialog, stores it in the field, starts the ad request, and only then shows the
     * dialog. The ad callbacks reach the dialog through the field.
     */
    public void showWatchAdDialog(Context context, String message, Boolean finishOnClose) {

        SharedData sharedData = new SharedData(getApplicationContext());

        int loginCount = sharedData.getLoginCount();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside touches cannot dismiss it, so ll_close and the ad callbacks are the
        // only ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.watch_ads_layout);

        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);

        tvMessage.setText(message);

        showFullscreenAds(message, finishOnClose);

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An ad still loading must not show, or call back, after this screen has closed.
                MyApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                });
                // Goes home without the message toast that the ad callbacks show.
                if(finishOnClose) {
                    gotoHome();
                }
            }
        });

        dialog.show();
    }
}
