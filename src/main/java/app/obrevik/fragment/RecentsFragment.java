/*
 * Shows the recent calls list and redials a call when its row is tapped. onCreateView finds the
 * views, creates the call log database handler and starts LoadCallLog, which reads every stored
 * entry on a background thread into the shared callLogData field. On the main thread the task then
 * shows either the list, through a CallLogAdapter, or a no-calls message. A row click goes to
 * callToNumber, which builds a SIP URI from the entry's number or from the last dialed number and
 * starts the call through ZemProfile.
 */
package app.obrevik.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.activity.MainViewActivity;
import app.obrevik.adapter.CallLogAdapter;
import app.obrevik.call.R;
import app.obrevik.db.DBHandlerCallLog;
import app.obrevik.db.SharedData;
import app.obrevik.engine.ZemProfile;
import app.obrevik.model.StoreCallLog;

import java.util.ArrayList;
import java.util.Objects;

public class RecentsFragment extends Fragment {
    /**
     * Written by LoadCallLog.doInBackground and read in onPostExecute; it stays null until a load
     * succeeds.
     */
    private ArrayList<StoreCallLog> callLogData;
    private CallLogAdapter adapter;
    private RecyclerView rvRecentCalls;
    private DBHandlerCallLog dbCallLog;
    private TextView tvNoCalls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recents, container, false);

        tvNoCalls = view.findViewById(R.id.tv_no_calls);
        rvRecentCalls = view.findViewById(R.id.rvRecentCalls);
        // Must be set before the task starts, because doInBackground reads it.
        dbCallLog = new DBHandlerCallLog(getActivity());
        new LoadCallLog(getActivity()).execute();
        ((MainViewActivity) Objects.requireNonNull(getActivity())).showOnlineStatus(false);
        return view;
    }

    /**
     * A non-empty number is dialed as a SIP URI and then saved as the last dialed number. For
     * example, 1001 becomes sip:1001@ followed by the stored SIP server. An entry without a number
     * redials the saved number. When both are empty, only a toast is shown.
     */
    public void callToNumber(StoreCallLog callLogData) {
        SharedData sharedData = new SharedData(getActivity().getApplicationContext());
        String number = callLogData.getNumber();
        // The stored last number is used only when the entry's own number is empty.
        if (!sharedData.getLastDialedNumber().equals("") && number.equals("")) {
            number = sharedData.getLastDialedNumber();
        }
        if (!number.equals("")) {
            String sipUri = "sip:" + number + "@" + sharedData.getSipServer();
            ZemProfile.getInstance().makeCall(sipUri, getActivity());
            // The number is saved only once makeCall has returned, so a makeCall that throws does
            // not change the saved number.
            sharedData.setLastDialedNumber(number);
            sharedData.save();
        } else {
            Toast.makeText(getActivity(), "No number to dial", Toast.LENGTH_SHORT).show();
        }
    }

    class LoadCallLog extends AsyncTask<String, String, String> {

        /**
         * The context argument is not kept; the task works through the fragment's fields.
         */
        public LoadCallLog(Context context) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // If the read throws, the exception is printed and callLogData keeps its earlier
                // value, which is null on the first load, so the empty message is shown.
                callLogData = dbCallLog.getAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null list and an empty list both lead to the no-calls message.
            if (callLogData != null && callLogData.size() > 0) {
                rvRecentCalls.setVisibility(View.VISIBLE);
                tvNoCalls.setVisibility(View.GONE);
                // Tells RecyclerView that adapter changes will not resize the list view, so it can
                // skip some layout passes.
                rvRecentCalls.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rvRecentCalls.setLayoutManager(layoutManager);
                // Each tapped row's entry is passed straight to callToNumber.
                adapter = new CallLogAdapter(getActivity(), callLogData, new CallLogAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(StoreCallLog callLog) {
                        callToNumber(callLog);
                    }
                });
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvRecentCalls.getContext(), layoutManager.getOrientation());
                rvRecentCalls.addItemDecoration(dividerItemDecoration);
                rvRecentCalls.setAdapter(adapter);
            } else {
                tvNoCalls.setVisibility(View.VISIBLE);
                rvRecentCalls.setVisibility(View.GONE);
            }
        }
    }
}
