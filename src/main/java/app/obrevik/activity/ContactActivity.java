/*
 * Shows the device contacts in a searchable list and returns the tapped number to
 * FundTransferActivity. onCreate asks for READ_CONTACTS. When it is granted, LoadContact reads
 * every contact in the background into data and then builds mAdapter. Search text is passed to
 * mAdapter's filter, and taps read from its filteredList. Every exit goes through
 * goBackToTransfer, which sends the last selected number, or an empty string, as the "Number"
 * extra.
 */
package app.obrevik.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import app.obrevik.adapter.ContactListAdapter;
import app.obrevik.call.R;
import app.obrevik.model.StoreContacts;
import app.obrevik.utils.ContactUtils;
import app.obrevik.utils.StaticVars;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class ContactActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ContactListAdapter mAdapter;
    private ListView listView;

    private ArrayList<StoreContacts> data;

    private AppCompatEditText search;
    private String selectedNumber="";

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        String contNum;
        // Position i counts the rows currently shown, so the lookup uses the filtered list rather
        // than data.
        contNum = mAdapter.filteredList.get(i).getContactNumber();
        // Removes quotes, spaces, hyphens, plus signs, dots, carets, colons and commas. For
        // example, "+44 20.1234-5678" becomes "442012345678". Parentheses and other characters are
        // kept.
        contNum = contNum.replaceAll("[\" \"\\-\\+\\.\\^:,]", "").trim();

        // The number is stored in StaticVars.carryNum as well as in selectedNumber, which the back
        // paths reuse.
        StaticVars.carryNum = contNum;
        selectedNumber = contNum;

        goBackToTransfer(contNum);
        overridePendingTransition (0, 0);
    }

    /**
     * doInBackground writes the data field, and onPostExecute reads it afterwards to build the
     * adapter. The returned string carries nothing.
     */
    private class LoadContact extends AsyncTask<String, String, String> {

        Context mContext;

        LoadContact(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            ContactUtils cs = new ContactUtils(mContext);
            data = cs.getAllContacts();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null contact list leaves the view without an adapter, so search input is then
            // ignored.
            if(data!=null){
                try {
                    mAdapter = new ContactListAdapter(getApplicationContext(), R.layout.item_contact, data);
                    listView.setAdapter(mAdapter);
                } catch (Exception e) {e.printStackTrace();}
            }
        }

    }

    private void checkPermission() {
        Permissions.check(this, new String[]{Manifest.permission.READ_CONTACTS},
                null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // If permission is denied, nothing loads and mAdapter stays null.
                        new LoadContact(getApplicationContext()).execute();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }
                });
    }

    private void setSearchView() {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the contacts load is not applied again once the adapter is
                // set.
                if (mAdapter == null) {
                    return;
                }
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    public void goBack(View view) {
        goBackToTransfer(selectedNumber);
        overridePendingTransition (0, 0);
    }

    /**
     * Uses CLEAR_TOP and finish, so the picker is left and the number reaches FundTransferActivity
     * as the "Number" extra.
     */
    public void goBackToTransfer(String contNum){
        Intent intent = new Intent(ContactActivity.this,FundTransferActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Number",contNum);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBackToTransfer(selectedNumber);
        overridePendingTransition (0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorWhite));
        }} catch (Exception e){ e.printStackTrace(); }
        setContentView(R.layout.activity_contact);

        listView = findViewById(R.id.contact_list);
        search = findViewById(R.id.et_contact_search);

        listView.setOnItemClickListener(this);
        checkPermission();
        setSearchView();
    }
}
