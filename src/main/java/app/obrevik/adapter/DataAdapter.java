/*
 * Shows a RecyclerView list that mixes section headers and contacts built from Data items. Items
 * with a non-null index become header rows using IndexViewHolder, and the rest become contact rows
 * using DataViewHolder. originaldata is the list searched and dataList is the list shown; the
 * constructor points both at the same list. The filter keeps names that contain the query and
 * publishResults swaps dataList. A tap on a contact row passes its number string to the
 * OnItemClickListener.
 */
package app.obrevik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.call.R;
import app.obrevik.model.Data;
import app.obrevik.utils.CountryUtils;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Search source. getFilteredResults scans it, and an empty query returns it as is.
     */
    private ArrayList<Data> originaldata;
    /**
     * Rows on screen. After a search it can be a separate list from originaldata.
     */
    private ArrayList<Data> dataList;
    private OnItemClickListener listener;
    Activity activity;
    public DataAdapter(Activity activity, ArrayList<Data> dataList, OnItemClickListener listener) {
        this.originaldata = dataList;
        this.dataList = dataList;
        this.listener = listener;
        this.activity=activity;
    }

    /**
     * Passing dataList itself leaves the list empty, because clear runs before addAll. The new
     * rows also become the source for later searches, even while a search is active.
     */
    public void addData(ArrayList<Data> data) {
        dataList.clear();
        dataList.addAll(data);
        originaldata = dataList;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // With an empty query the result is originaldata itself, so dataList and
                // originaldata become the same list again.
                ArrayList<Data> filteredResults = null;
                if (charSequence.length() == 0) {
                    filteredResults = originaldata;
                } else {
                    // Only the query is lowercased here; getFilteredResults lowercases each name
                    // before matching.
                    filteredResults = getFilteredResults(charSequence.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                dataList = (ArrayList<Data>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Expects a lowercased constraint and keeps items whose lowercased name contains it anywhere,
     * so "ann" keeps "Joanne" as well as "Anna". The query is not trimmed, so a trailing space
     * must also appear in the name.
     */
    protected ArrayList<Data> getFilteredResults(String constraint) {
        ArrayList<Data> filteredResults = new ArrayList<>();

        for (Data item : originaldata) {
            if (item.getName().toLowerCase().contains(constraint)) {
                filteredResults.add(item);
            }
        }
        return filteredResults;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // View type 0 marks a header item (non-null index) and 1 a contact. onCreateViewHolder and
        // onBindViewHolder rely on the same numbering to pick and cast the holder.
        return dataList.get(position).getIndex() != null ? 0 : 1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Data item = dataList.get(position);
        if (getItemViewType(position) == 0) {
            IndexViewHolder viewHolder = (IndexViewHolder) holder;
            viewHolder.tvIndex.setText(item.getIndex());
        } else {
            DataViewHolder viewHolder = (DataViewHolder) holder;
            // A leading dot is hidden from the shown name: ".Bob" displays as "Bob".
            if(item.getName().startsWith(".")) {
                String nameWithoutDot = item.getName().substring(1);
                viewHolder.name.setText(nameWithoutDot);
            } else {
                viewHolder.name.setText(item.getName());
            }

            // An empty name clears the letter image, so a recycled row drops the previous image.
            if(!item.getName().isEmpty()) {
                // The letter image key comes from the full name before the dot is stripped, so
                // ".Bob" asks CountryUtils for "." while "bob" asks for "B".
                String index = String.valueOf(item.getName().toUpperCase().charAt(0));
                int resId =CountryUtils.getAlphabetImage(index);
                viewHolder.imgLetter.setImageResource(resId);
            } else {
                viewHolder.imgLetter.setImageDrawable(null);
            }
            viewHolder.number.setText(item.getNumber());
            // The listener is replaced on each bind and captures this item, so a recycled row
            // reports its current number.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(item.getNumber());
            }
        });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Inflate the layout that matches getItemViewType's code.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_item_side, parent, false);
            return new IndexViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
            return new DataViewHolder(view);
        }

    }

    /**
     * Holds a contact row's views, looked up once when the row is inflated.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RelativeLayout linearLayout;
        public TextView number;
        public ImageView makeCall;
        public ImageView imgLetter;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
            makeCall = itemView.findViewById(R.id.makeCall);
            imgLetter = itemView.findViewById(R.id.imgLetter);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
