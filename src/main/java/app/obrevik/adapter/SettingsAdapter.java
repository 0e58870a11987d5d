/*
 * Shows a list of settings rows, each an icon and a title taken from a SettingsModel, and reports
 * taps to the listener given at construction. The list is kept as passed in and nothing here calls
 * notifyDataSetChanged, so a caller that edits it must notify the adapter itself.
 */
package app.obrevik.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.call.R;
import app.obrevik.model.SettingsModel;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    ArrayList<SettingsModel> settingsList;
    Activity activity;
    private OnItemClickListener listener;

    public SettingsAdapter(Activity activity, ArrayList<SettingsModel> listItems, OnItemClickListener listener) {
        this.settingsList = listItems;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return settingsList.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final SettingsModel settingsModel = settingsList.get(position);
        holder.iconImage.setImageResource(settingsModel.getIcon());
        holder.titleText.setText(settingsModel.getTitle());

        // The click handler captures the model bound at this position and is replaced on each
        // rebind, so a recycled row always reports the item it currently shows.
        holder.settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(settingsModel);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_settings_list, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Static because it needs nothing from the adapter; it caches the row's three views so that
     * binding skips repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView titleText;
        RelativeLayout settingsLayout;

        public ViewHolder(View v) {
            super(v);
            iconImage = itemView.findViewById(R.id.imgIcon);
            titleText = itemView.findViewById(com.onesignal.R.id.title);
            settingsLayout = itemView.findViewById(R.id.rlSettings);
        }
    }

    /**
     * Receives the SettingsModel of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(SettingsModel item);
    }
}
