/*
 * Holds the tvIndex label of an index_item_side row, looked up once so IndexAdapter and
 * DataAdapter can bind it directly.
 */
package app.obrevik.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.call.R;

public class IndexViewHolder extends RecyclerView.ViewHolder {
    public TextView tvIndex;

    public IndexViewHolder(View itemView) {
        super(itemView);
        tvIndex = itemView.findViewById(R.id.tvIndex);
    }
}
