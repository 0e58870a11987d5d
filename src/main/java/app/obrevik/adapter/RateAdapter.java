/*
 * Shows a searchable list of calling rates, one row per country with a flag, a name with its
 * dialing prefix, and a per-minute price with the minutes the current balance would buy. The full
 * list lives in allRates and the shown list in filteredRates. getItemCount and onBindViewHolder
 * read only filteredRates, while the Filter rebuilds it from allRates by country-name match and
 * addData replaces both. After any change to filteredRates the adapter calls notifyDataSetChanged,
 * so RecyclerView rebinds every row.
 */
package app.obrevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.call.R;
import app.obrevik.engine.ZemProfile;
import app.obrevik.model.Rate;
import app.obrevik.utils.CountryUtils;

import java.util.ArrayList;

public class RateAdapter extends RecyclerView.Adapter<RateAdapter.ViewHolder> implements Filterable {

    ArrayList<Rate> filteredRates;
    ArrayList<Rate> allRates;
    private Context context;

    public RateAdapter(Context ctx, ArrayList<Rate> rates) {
        this.context = ctx;
        this.allRates = rates;
        // Both fields point at the caller's own list, so the clear and addAll in addData change
        // that list in place.
        filteredRates = rates;
    }

    /**
     * Returns a fixed name for three prefixes and otherwise the name passed in, so any other
     * prefix keeps the rate's own country name.
     */
    private String getCountryNameFromPrefix(String countryPrefix, String countryName) {
        switch (countryPrefix) {
            case "0091":
                countryName = "India";
                break;
            case "009231":
                countryName = "Pakistan";
                break;
            case "008801":
                countryName = "Bangladesh";
                break;
        }
        return countryName;
    }

    /**
     * Estimates whole minutes of talk time as balance divided by per-minute rate, rounded to
     * nearest: a balance of "10.00USD" and a rate of "0.40" give 10 / 0.4 = 25. A zero or negative
     * balance, or any text that fails to parse, yields 0.
     */
    private int getTalkTIme(String countryRate) {
        try {
            String balance = ZemProfile.getInstance().getBalance();
            // The balance text carries a currency suffix, which must be removed before
            // Float.parseFloat can read it.
            String myBalance = balance.replace("USD", "");
            float rate = Float.parseFloat(countryRate);
            float balanceUSD = Float.parseFloat(myBalance);
            if (balanceUSD > 0)
                return Math.round(balanceUSD / rate);
            else
                return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void addData(ArrayList<Rate> newRates) {
        this.filteredRates.clear();
        this.filteredRates.addAll(newRates);
        // The new rates also become the source for later filters, even while a filter is active.
        this.allRates = this.filteredRates;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // Android's Filter runs this on a worker thread, then passes its result to
            // publishResults on the main thread, so only publishResults touches the adapter.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<Rate> results = null;

                // An empty query restores the full list object itself rather than a copy.
                if (charSequence.length() == 0) {
                    results = allRates;
                } else {
                    // Both the query and each name in getFilteredResults are lowercased, so the
                    // match ignores case: "ind" matches "India".
                    results = getFilteredResults(charSequence.toString().toLowerCase());
                }

                FilterResults filteredResults = new FilterResults();
                filteredResults.values = results;
                return filteredResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredRates = (ArrayList<Rate>) filterResults.values;
                RateAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Builds a new list of the rates whose country name contains the constraint anywhere; the
     * constraint must already be lowercase.
     */
    protected ArrayList<Rate> getFilteredResults(String constraints) {
        ArrayList<Rate> results = new ArrayList<>();

        for (Rate cc : allRates) {
            if (cc.getCountryName().toLowerCase().contains(constraints))
                results.add(cc);
        }
        return results;
    }

    @Override
    public int getItemCount() {
        return filteredRates.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        Rate ca = filteredRates.get(pos);
        String flagName = "";
        // Rates without a country code take their flag from the dialing prefix instead, with the
        // leading zeros of the international form removed.
        if (ca.getCountryCode().isEmpty() && ca.getCountryCode().equals("")) {
            flagName = ca.getCountryPrefix();
            Log.e("flag code", "" + flagName);
            // The two checks run in order and both test the original prefix: for "0091" the first
            // gives "091" and the second then gives "91", while a prefix starting with a single
            // zero loses only that zero.
            if (ca.getCountryPrefix().startsWith("0"))
                flagName = ca.getCountryPrefix().substring(1);
            if (ca.getCountryPrefix().startsWith("00"))
                flagName = ca.getCountryPrefix().substring(2);

            holder.flagImage.setImageResource(CountryUtils.getFlagImage(flagName));
            holder.nameText.setText("" + getCountryNameFromPrefix(
                    ca.getCountryPrefix(), ca.getCountryName()) +
                    " (" + ca.getCountryPrefix() + ") ");
        } else {
            // With a country code, the code alone picks the flag and the rate's own name is shown.
            flagName = ca.getCountryCode();
            Log.e("flag code", "" + flagName);
            holder.flagImage.setImageResource(CountryUtils.getFlagImage(flagName));
            holder.nameText.setText("" + ca.getCountryName() + " (" + ca.getCountryPrefix() + ") ");
        }



        // The talk-time figure is worked out again from the current balance on every bind.
        holder.rateText.setText("from $" + ca.getCountryRate() +
                " / min (Talk Time: " + getTalkTIme(ca.getCountryRate()) + " Min)");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rate, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView flagImage;
        TextView nameText, rateText;

        public ViewHolder(View v) {
            super(v);
            flagImage = itemView.findViewById(R.id.iv_flag);
            nameText = itemView.findViewById(R.id.tv_name);
            rateText = itemView.findViewById(R.id.tv_rate);
        }
    }
}
