/*
 * Shows a list of index labels in index_item_side rows and reports taps to a SelectListener.
 * addData replaces the rows in place and redraws. Each bind sets the label and a new click
 * listener.
 */
package app.obrevik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.call.R;

import java.util.ArrayList;

public class IndexAdapter extends RecyclerView.Adapter<IndexViewHolder> {
    private ArrayList<String> dataList;
    private SelectListener selectListener;

    public IndexAdapter(Activity activity, ArrayList<String> dataList, SelectListener selectListener) {
        this.dataList = dataList;
        this.selectListener = selectListener;
    }

    /**
     * Clears and then refills the same list, so passing dataList itself leaves it empty.
     */
    public void addData(ArrayList<String> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull IndexViewHolder holder, int position) {
        holder.tvIndex.setText(dataList.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's TextView is passed rather than its string, so the listener reads
                // whatever text the row holds when tapped.
                selectListener.selectedIndex(holder.tvIndex);
            }
        });
    }

    @NonNull
    @Override
    public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_item_side, parent, false);
        return new IndexViewHolder(view);
    }

    public interface SelectListener {
        void selectedIndex(View view);
    }

}
