/*
 * Shows a searchable list of call rates. onCreate sets up the list and the search field, then
 * initRateList posts the account number to the rate-list URL. On a "Success" reply it builds Rate
 * objects, sorts them and installs a RateAdapter. The adapter field stays null until that reply
 * arrives, so the search watcher starts filtering only after loading. The progress dialog opened
 * before the request is closed by the success handler, the error handler and onDestroy, and back
 * navigation goes to MainViewActivity with a target chosen from the PageName extra.
 */
package app.obrevik.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.adapter.RateAdapter;
import app.obrevik.application.MyApplication;
import app.obrevik.call.R;
import app.obrevik.db.SharedData;
import app.obrevik.model.Rate;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateActivity extends AppCompatActivity {

    /**
     * Defaults to "PageName" and is replaced by the "PageName" intent extra in onCreate;
     * onBackPressed switches on it, and any value other than "dialer" or "settings" gets only the
     * default back behavior.
     */
    private String pageName = "PageName";
    private RecyclerView mRecyclerView;
    private RateAdapter adapter;
    private TextView  tvBalance;
    private float balance = 0;
    private AppCompatEditText search;

    /**
     * Called once from onCreate; the reply comes later through Volley, which delivers it on the
     * main thread, so the handler can set the adapter directly and the list stays empty until
     * then.
     */
    private void initRateList() {

        MyApplication.getInstance().showProgressDialog(RateActivity.this, "Getting Rates...");

        SharedData sharedData = new SharedData(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, sharedData.getRateListUrl(),
                response -> {
                    Log.e("response", response + "");
                    MyApplication.getInstance().hideProgressDialog();

                    try {
                        JSONObject jobj = new JSONObject(response);
                        // The reply must carry a "result" key; any value other than "Success"
                        // (case ignored) shows the server's "message" instead of a list.
                        String result = jobj.getString("result");
                        if (result.equalsIgnoreCase("Success")) {

                            JSONObject jObj = jobj.getJSONObject("data");
                            JSONArray jArray = jObj.getJSONArray("rates");


                            ArrayList<Rate> rates = new ArrayList<>();

                            // The loop index becomes the Rate's first argument, so it records the
                            // position in the server's array before sorting; for example, the
                            // third entry gets 2 even if sorting moves it to the top.
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject obj = jArray.getJSONObject(i);

                                String country = obj.getString("country");
                                String prefix = obj.getString("prefix");
                                String code = obj.getString("code");
                                String rate = obj.getString("rate");

                                Rate ratesModel = new Rate(i, country, prefix, code, rate);
                                rates.add(ratesModel);
                            }

                            Collections.sort(rates, Rate.rateListComparator);

                            // A new adapter replaces any earlier one, and assigning this field is
                            // what lets the search watcher start filtering.
                            adapter = new RateAdapter(RateActivity.this, rates);
                            mRecyclerView.setAdapter(adapter);

                        } else {
                            String message = jobj.getString("message");
                            MyApplication.getInstance().showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast("Parse Error, Contact Admin");
                    }
                }, error -> {
            MyApplication.getInstance().hideProgressDialog();
            MyApplication.getInstance().showToast("Please Check Your Internet");
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The account number is sent only in encoded form, through
                // encodeStringToEncrypted, as the single form field i_account.
                params.put("i_account", MyApplication.getInstance().encodeStringToEncrypted(sharedData.getAccountNumber()));
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }




    /**
     * Public with a View parameter, the shape Android requires for an XML onClick handler; it
     * reopens MainViewActivity with pageName "rates", clears the activities above it and finishes
     * this one.
     */
    public void goBack(View view) {
        Intent intent = new Intent(RateActivity.this, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageName", "rates");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        // "dialer" sends an empty Number extra and "settings" sends pageName "rates"; both clear
        // the stack above MainViewActivity and slide back.
        switch (pageName) {
            case "dialer":
                intent = new Intent(RateActivity.this, MainViewActivity.class);
                intent.putExtra("Number", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                break;
            case "settings":
                intent = new Intent(RateActivity.this, MainViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pageName", "rates");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            // Dark status-bar icons on a white bar need API 23; a failure here is only logged so
            // the screen still loads.
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //setting layout for this activity
        setContentView(R.layout.activity_rate);

        //linking xml ui components with their ids
        mRecyclerView = findViewById(R.id.rate_list);
        search = findViewById(R.id.search);
        tvBalance = findViewById(R.id.tv_balance);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipToPadding(true);

        try {
            // The extra is read only when the launching intent has extras; otherwise the default
            // stays.
            if (getIntent().getExtras() != null) {
                pageName = getIntent().getStringExtra("PageName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initRateList();


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the adapter exists only once the rate list has loaded
                if (adapter != null && Objects.requireNonNull(search.getText()).hashCode() == editable.hashCode())
                    adapter.getFilter().filter(editable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the activity is destroyed while the request is still pending,
        // because otherwise only the response or error handler closes it.
        MyApplication.getInstance().hideProgressDialog();
    }
}
