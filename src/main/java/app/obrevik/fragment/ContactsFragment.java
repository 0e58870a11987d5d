/*
 * Shows the device's contacts as a searchable list with a letter index beside it, and sends a
 * tapped number to the dialer. Once the view is built, a permission check for reading contacts
 * starts a background load. The loaded contacts become rows, single-letter header rows are added,
 * everything is sorted, and the first position of each header is saved in mapIndex. The adapters
 * receive the lists only after that. Tapping an index letter scrolls the main list to its saved
 * position.
 */
package app.obrevik.fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.activity.MainViewActivity;
import app.obrevik.adapter.DataAdapter;
import app.obrevik.adapter.IndexAdapter;
import app.obrevik.call.R;
import app.obrevik.model.Data;
import app.obrevik.model.StoreContacts;
import app.obrevik.utils.ContactUtils;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsFragment extends Fragment implements DataAdapter.OnItemClickListener, IndexAdapter.SelectListener {

    private RecyclerView rvList, rvIndex;
    private EditText search;

    private DataAdapter dataAdapter;
    private IndexAdapter indexAdapter;
    private LinearLayoutManager layoutManager;

    private ArrayList<StoreContacts> data;
    /**
     * Maps each header text to its position in the sorted list. LinkedHashMap keeps insertion
     * order, which here is sorted order, so the index letters appear in the same order as the
     * list.
     */
    private HashMap<String, Integer> mapIndex;
    private ArrayList<Data> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contacts, container, false);
        mapIndex = new LinkedHashMap<>();
        dataList = new ArrayList<>();
        rvList = v.findViewById(R.id.rvList);
        rvIndex = v.findViewById(R.id.rvIndex);
        search = v.findViewById(R.id.search);


        layoutManager = new LinearLayoutManager(getActivity());
        dataAdapter = new DataAdapter(getActivity(), dataList, ContactsFragment.this);
        // For recyclerViewList
        rvList.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                rvList.getContext(),
                layoutManager.getOrientation()
        );
        rvList.addItemDecoration(mDividerItemDecoration);
        rvList.setHasFixedSize(true);
        rvList.setClipToPadding(true);
        rvList.setAdapter(dataAdapter);


        // For indexRecyclerView
        indexAdapter = new IndexAdapter(getActivity(), new ArrayList<String>(mapIndex.keySet()), ContactsFragment.this);
        rvIndex.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvIndex.setHasFixedSize(true);
        rvIndex.setClipToPadding(true);
        rvIndex.setAdapter(indexAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (search.getText().hashCode() == s.hashCode()) {
                    dataAdapter.getFilter().filter(s);
                }
            }
        });

        checkPermission();
        ((MainViewActivity) Objects.requireNonNull(getActivity())).showOnlineStatus(false);

        return v;
    }

    private void checkPermission() {
        Permissions.check(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},
                null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // Only the granted path loads contacts. On denial the list and index stay
                        // empty.
                        new LoadContact(Objects.requireNonNull(getActivity()).getApplicationContext()).execute();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }
                });
    }

    private class LoadContact extends AsyncTask<String, String, String> {
        private Context mContext;

        private LoadContact(Context pContext) {
            mContext = pContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            ContactUtils contactUtils = new ContactUtils(mContext);
            // The shared data field is written here on the background thread and read in
            // onPostExecute on the main thread.
            data = contactUtils.getAllContacts();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result leaves the lists untouched. Any exception while building rows is
            // printed, and the adapters then get no new data.
            if (data != null) {
                try {
                    getData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void getData(ArrayList<StoreContacts> data) {
        dataList = new ArrayList<>();
        // Names not starting with a letter or digit get a "." prefix so they sort first
        for (int i = 0; i < data.size(); i++) {
            Data mData = new Data();
            // Only the first character is tested. For example, "Élan" yields "É", which fails the
            // ASCII pattern, so the row is named ".Élan". An empty name makes charAt throw, which
            // is caught in onPostExecute.
            String name = "" + data.get(i).contactName.charAt(0);
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
            Matcher matcher = pattern.matcher(name);

            if (matcher.matches()) {
                mData.setName(data.get(i).contactName);
            } else {
                // '.' (46) is lower than '0' (48) and than every letter, so prefixed names sort
                // ahead of all plain names.
                mData.setName("." + data.get(i).contactName);
            }
            mData.setNumber(data.get(i).contactNumber);
            mData.setIndex(null);
            dataList.add(mData);
        }

        //Draw the indexes
        Set<String> chars = new HashSet<>();
        // The list is not sorted yet. A letter is added whenever the next row starts with a
        // different letter, and the last row is compared with "#". That means every distinct
        // uppercase first character ends up in the set. For names Ann, Al, Bob: A vs A is skipped,
        // A vs B adds A, and B vs # adds B.
        for (int i = 0; i < dataList.size(); i++) {
            String current = Character.toString(dataList.get(i).getName().charAt(0)).toUpperCase();
            String next = "#";
            try {
                next = Character.toString(dataList.get(i + 1).getName().charAt(0)).toUpperCase();
            } catch (Exception c) {
                // last element has no successor; compare against "#"
            }
            if (!current.equalsIgnoreCase(next)) {
                chars.add(current);
            }

        }

        //Each index gets added only once
        for (String index : chars) {
            Data mData = new Data();
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
            Matcher matcher = pattern.matcher(index);
            if (matcher.matches()) {
                mData.setIndex(index);
                mData.setName(index);
            } else {
                mData.setIndex("#");
                mData.setName("#");
            }
            dataList.add(mData);
        }

        // The ignore-case name comparison puts a header before the names it heads, because "A" is
        // a prefix of "Al" and so sorts first. "#" (35) also sorts before "." (46), so the "#"
        // header precedes the dotted names.
        Collections.sort(dataList, new Comparator<Data>() {
            @Override
            public int compare(Data s1, Data s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });

        getIndexList(dataList);


        dataAdapter.addData(dataList);
        indexAdapter.addData(new ArrayList<String>(mapIndex.keySet()));
    }

    private void getIndexList(List<Data> data) {

        // Only the first position of each header is stored, and existing keys are never replaced.
        // For the sorted list ["#", ".Élan", "A", "Al", "Ann", "B", "Bob"] the map becomes #→0,
        // A→2, B→5.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIndex() != null) {
                String index = data.get(i).getIndex();
                if (mapIndex.get(index) == null)
                    mapIndex.put(index, i);
            }
        }
    }

    /**
     * Duplicates are judged by Data's equals and hashCode. The result follows HashSet iteration
     * order, not the input order.
     */
    public static ArrayList<Data> removeDuplicates(ArrayList<Data> list) {

        Set<Data> set = new HashSet<>(list);

        return new ArrayList<>(set);
    }

    @Override
    public void onItemClick(String number) {
        if (number.isEmpty()) {
            return;
        }

        // This removes brackets, whitespace and hyphens, and the next step drops every '+'. For
        // example, "+1 (555) 010-0000" becomes "+15550100000" and then "15550100000".
        number = number.replaceAll("[()\\s-]+", "").trim();

        if (number.startsWith("+")) {
            number = number.replace("+", "");
        }

        // The dialer opens only for numbers that PhoneNumberUtils accepts as global phone numbers.
        // Any other number is silently ignored.
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            DialerFragment dialerFragment = new DialerFragment();
            ((MainViewActivity) Objects.requireNonNull(getActivity())).changeFragmentFromContact(dialerFragment, "dial", false, 0, "dialer", number);

        }
    }

    @Override
    public void selectedIndex(View view) {
        TextView selectedIndex = (TextView) view;
        // The tapped view's text is used as the key into mapIndex. An offset of 0 scrolls that
        // header row to the top of the list.
        layoutManager.scrollToPositionWithOffset(mapIndex.get(selectedIndex.getText()), 0);
    }
}
