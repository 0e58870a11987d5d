/*
 * Runs a spin-the-wheel reward screen where every spin is gated behind an interstitial ad. The
 * wheel slices come from the reward list stored in SharedData. A tap on the play button or the
 * wheel centre opens a blocking dialog and loads an ad, and when the ad closes or fails to load
 * the wheel spins to a random slice. The selection listener posts the chosen slice text to the
 * lottery reward endpoint. Its reply reschedules the next lottery and reopens the dialog with
 * goHome set, so the next ad ends by returning to MainViewActivity. The data list and the dialog
 * field are shared by the wheel setup, the ad callbacks and the selection listener.
 */
package app.obrevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rubikstudio.library.LuckyWheelView;
import rubikstudio.library.model.LuckyItem;

public class LotteryActivity extends AppCompatActivity {

    /**
     * Wheel slices in display order; rebuilt by getLuckyWheelData and read by index in the
     * selection listener and getRandomIndex.
     */
    private List<LuckyItem> data = new ArrayList<>();
    private Button play;
    private LuckyWheelView luckyWheelView;
    /**
     * Most recent watch-ad dialog; replaced on each showWatchAdDialog call, and the ad callbacks
     * dismiss whichever dialog the field holds when they fire.
     */
    private Dialog dialog;
    /**
     * Color pool of 12 entries; each slice draws one independently at random, so neighbouring
     * slices can share a color.
     */
    private int[] randomColors = new int[]{
            0xFFFFF3E0, 0xFFFFE0B2, 0xFFFFCC80,
            0xFFFFF3E0, 0xFFFFE0B2, 0xFFFFCC80,
            0xFFFFF3E0, 0xFFFFE0B2, 0xFFFFCC80,
            0xFFFFE0B2, 0xFFFFE0B2, 0xFFFFE0B2
    };

    /**
     * Reports a landed reward to the server as a form-encoded POST; the username and tnx_id values
     * pass through encodeStringToEncrypted, and the response or error listener runs when Volley
     * delivers the result.
     */
    private void addLotteryAPICall(String rewardedPoint) {
        final SharedData db = new SharedData(getApplicationContext());
        String URL = db.getAddLotteryRewardURL();
        StringRequest request = new StringRequest(Request.Method.POST, URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // getString throws JSONException when message is absent, which lands in
                        // the catch below and leaves the screen unchanged.
                        String message = obj.getString("message");
                        JSONObject jsonObject = obj.optJSONObject("data");
                        // A data object marks a granted reward; without it only the Time out
                        // message is acted on, and any other message changes nothing.
                        if (jsonObject != null) {
                            if (jsonObject.has("rewarded_amount")) {
                                jsonObject.getDouble("rewarded_amount");
                            }

                            SharedData prepare = new SharedData(getApplicationContext());
                            // The timeout flag is cleared and saved, then the pending one-time
                            // lottery is cancelled and a new one scheduled with the stored
                            // spinning interval.
                            prepare.setShouldLotteryTimeout(false);
                            prepare.save();

                            MyApplication.getInstance().cancelOneTimeLottery();
                            MyApplication.getInstance().scheduleOneTimeLottery(prepare.getSpinningIntervalInSec());

                            // goHome true makes the ad that follows end with gotoHome and a toast
                            // of the server message instead of another spin.
                            showWatchAdDialog(LotteryActivity.this, message, true);
                            MyApplication.getInstance().sendNotification(message);

                        } else {
                            // Compared ignoring case, so TIME OUT or time out also take this path.
                            if (message.equalsIgnoreCase("Time out")) {
                                SharedData prepare = new SharedData(getApplicationContext());
                                prepare.setShouldLotteryTimeout(false);
                                prepare.save();

                                MyApplication.getInstance().showToast(message);
                                gotoHome();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Any Volley error, including HTTP error statuses and timeouts, leaves the
                    // screen without a retry.
                    MyApplication.getInstance().showToast("Please Check Your Internet");
                    gotoHome();
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the body, so the stored number and
                // transaction ID are read at send time, not when the request is created.
                params.put("username", MyApplication.getInstance().encodeStringToEncrypted(db.getNumber()));
                params.put("customer", MyApplication.getInstance().customer);
                params.put("rewardedPoint", rewardedPoint);
                params.put("tnx_id", MyApplication.getInstance().encodeStringToEncrypted(db.getLotteryTransactionsID()));
                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Greys the play button and blocks further taps; nothing in this class enables it again,
     * though the wheel centre still opens the ad dialog.
     */
    private void disableClickAction() {
        play.setEnabled(false);
        play.setAlpha(0.6f);
    }

    /**
     * Builds data from the stored reward strings, each with the same icon and a random color; an
     * empty stored list leaves data empty, which the ad callbacks check before spinning.
     */
    private void getLuckyWheelData() {
        SharedData prepare = new SharedData(getApplicationContext());
        data = new ArrayList<>();
        ArrayList<String> luckyList = new ArrayList<String>();
        if (prepare.getSpinRewardList().size() > 0) {
            luckyList = prepare.getSpinRewardList();

            for (int i = 0; i < luckyList.size(); i++) {
                LuckyItem luckyItem = new LuckyItem();
                luckyItem.text = luckyList.get(i);
                luckyItem.icon = R.drawable.icons_dollar;

                int index = getRandomColorIndex();
                luckyItem.color = randomColors[index];
                // Insertion goes through loadLuckyItemData, so slice order differs from stored
                // order.
                loadLuckyItemData(luckyItem, i, luckyList.size() - 1);
            }
        }
    }

    private int getRandomColorIndex() {
        Random rand = new Random();
        int index = rand.nextInt(randomColors.length);
        return index;
    }

    /**
     * Returns 0 to size-1; nextInt throws on an empty list, which is why callers check
     * data.isEmpty first.
     */
    private int getRandomIndex() {
        Random rand = new Random();
        int index = rand.nextInt(data.size());
        return index;
    }

    /**
     * nextInt(8) yields 0 to 7, and adding 2 gives 2 to 9 rounds; a draw of 5 sets 7 rounds.
     */
    private int getRandomRound() {
        Random rand = new Random();
        int index = rand.nextInt(10 - 2) + 2;
        return index;
    }

    /**
     * Opens MainViewActivity without a pageName extra, so it shows the dialer page, then closes
     * this screen.
     */
    private void gotoHome() {
        Intent intent = new Intent(LotteryActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reorders while inserting. Item 1 goes to the front, the last item (when there is more than
     * one) goes to position 1, and the rest go at their own index. For stored A,B,C,D: A gives
     * [A], B gives [B,A], C gives [B,A,C], D gives [B,D,A,C]. Each add index is at most the
     * current size, so no insert falls out of range.
     */
    private void loadLuckyItemData(LuckyItem item, int currentIndex, int lastIndex) {
        if (currentIndex == lastIndex && lastIndex > 0) {
            this.data.add(1, item);
        } else if (currentIndex == 1) {
            this.data.add(0, item);
        } else {
            this.data.add(currentIndex, item);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the pageName extra makes MainViewActivity
     * open its settings page rather than the dialer.
     */
    public void goBack(View view) {
        Intent intent = new Intent(LotteryActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "lottery");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onBackPressed() {
        //This will call parents onBackPressed
        super.onBackPressed();

        // Same hand-off as goBack, opening MainViewActivity on its settings page.
        Intent intent = new Intent(LotteryActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "lottery");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* This used to make the status bar text color dark on white */
        super.onCreate(savedInstanceState);
        // Light status-bar icons and a white bar need API 23; any failure is only logged so layout
        // setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_lottery);
        luckyWheelView = findViewById(R.id.luckyWheel);
        play = findViewById(R.id.play);

        // data must be filled before setData below so the wheel receives the slices.
        getLuckyWheelData();

        luckyWheelView.setData(data);
        // The round count is drawn once here, between 2 and 9.
        luckyWheelView.setRound(getRandomRound());
        luckyWheelView.setStaticCenterImage(getResources().getDrawable(R.drawable.spinner_button));
        luckyWheelView.setPressedStaticCenterImage(getResources().getDrawable(R.drawable.spinner_button_pressed));
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goHome false: the ad that follows ends with a spin rather than leaving the
                // screen.
                showWatchAdDialog(LotteryActivity.this, "Watch ads to spin!", false);
            }
        });

        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                Log.e("index", " lucky " + index);
                // Index 0 and index 1 both resolve to the first slice; any other index k resolves
                // to data[k-1], so index 3 sends the text of the third slice.
                if (index == 0) {
                    addLotteryAPICall(data.get(0).text);
                } else {
                    addLotteryAPICall(data.get(index - 1).text);
                }
            }
        });
        luckyWheelView.setCenterTouchListener(new LuckyWheelView.CenterTouchListener() {
            @Override
            public void onTouch() {
                showWatchAdDialog(LotteryActivity.this, "Watch ads to spin!", false);
            }
        });
    }

    /**
     * Loads an interstitial and shows it as soon as it loads; closing it or a load failure
     * dismisses the dialog and then either leaves or spins. When the shared ad request or
     * interstitial is null this method does nothing.
     */
    public void showFullscreenAds(final String message, final boolean goHome) {
        if (MyApplication.getInstance().adRequest != null && MyApplication.getInstance().mInterstitialAd != null) {
            MyApplication.getInstance().mInterstitialAd.loadAd(MyApplication.getInstance().adRequest);
            try {
                // The listener is attached right after loadAd on the same thread, before any load
                // callback can be delivered.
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
                        // Close and load failure share one ending: goHome leaves with the message
                        // as a toast, otherwise the wheel spins to a random slice if any exist.
                        dialog.dismiss();
                        if (goHome) {
                            gotoHome();
                            MyApplication.getInstance().showToast(message + " ");
                        } else if (!data.isEmpty()) {
                            int index = getRandomIndex();
                            luckyWheelView.startLuckyWheelWithTargetIndex(index);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Code to be executed when an ad request fails.
                        Log.e("Interstitial : ", "Failed : " + adError);
                        dialog.dismiss();
                        if (goHome) {
                            gotoHome();
                            MyApplication.getInstance().showToast(message + " ");
                        } else if (!data.isEmpty()) {
                            int index = getRandomIndex();
                            luckyWheelView.startLuckyWheelWithTargetIndex(index);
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
     * Opens a non-cancellable dialog carrying the message and starts the ad in the same call, so
     * the ad outcome dismisses it, not the user.
     */
    public void showWatchAdDialog(Context ctx, String message, final Boolean goHome) {
        disableClickAction();
        SharedData sp = new SharedData(getApplicationContext());
        sp.getLoginCount();

        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.watch_ads_layout);

        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        showFullscreenAds(message, goHome);

        // The close control is hidden, so its handler below runs only if something makes it
        // visible again.
        ll_close.setVisibility(View.INVISIBLE);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (goHome) {
                    gotoHome();
                }
            }
        });

        dialog.show();
    }
}
