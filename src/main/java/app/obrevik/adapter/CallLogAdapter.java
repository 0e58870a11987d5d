/*
 * Binds StoreCallLog entries to item_call_list rows in a RecyclerView, showing the name, a 24-hour
 * clock time, a short relative time and an icon chosen by call type. onBindViewHolder splits each
 * stored datetime string into a date and a 12-hour time. It runs the time through the two static
 * converters and rebuilds a date-time string, which DateTimeUtils turns into the relative text. A
 * tap on a row's call area hands that entry to the OnItemClickListener given at construction. The
 * list passed in is kept by reference and read on every count and bind.
 */
package app.obrevik.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.call.R;
import app.obrevik.model.StoreCallLog;
import app.obrevik.utils.DateTimeUtils.DateTimeStyle;
import app.obrevik.utils.DateTimeUtils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {
    ArrayList<StoreCallLog> callLogs;
    private OnItemClickListener listener;
    Activity activity;


    public CallLogAdapter(Activity activity, ArrayList<StoreCallLog> callLogs, OnItemClickListener listener) {
        this.callLogs = callLogs;
        this.activity = activity;
        this.listener = listener;
    }


    /**
     * Looks up each row's views once when the row is inflated, so later binds reuse them instead
     * of searching the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView timeAgoView;
        ImageView callTypeIcon;
        LinearLayout makeCallLayout;


        public ViewHolder(View v) {
            super(v);
            callTypeIcon = itemView.findViewById(R.id.iv_call_type);
            nameView = itemView.findViewById(R.id.name);
            timeView = itemView.findViewById(com.onesignal.R.id.time);
            timeAgoView = itemView.findViewById(R.id.callTimeAgo);
            makeCallLayout = itemView.findViewById(R.id.ll_make_call);
        }
    }

    /* Converting Time from 12 to 24 Hours */
    public static String convert_AM_PM_TimeTo_24(String time) {
        // Parses with the default locale's AM/PM markers, so "03:45 PM" becomes "15:45:00" and
        // "12:10 AM" becomes "00:10:00". Text that does not parse comes back unchanged.
        SimpleDateFormat sdf_12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            Date date = sdf_12.parse(time);
            SimpleDateFormat sdf_24 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            return sdf_24.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }

    public static String convert_AM_PM_TimeTo_24_WithoutSeconds(String time) {
        // Same parsing as convert_AM_PM_TimeTo_24 but drops the seconds, so "03:45 PM" becomes
        // "15:45". Unparsable text is returned as given.
        SimpleDateFormat sdf_12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            Date date = sdf_12.parse(time);
            SimpleDateFormat sdf_24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return sdf_24.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoreCallLog callLog = callLogs.get(position);
        holder.nameView.setText(callLog.getName());
        String date_string = callLog.getDatetime();
        Log.e("date_string", "" + date_string);
        // An empty datetime clears the time and ago text, so a recycled row drops the previous
        // row's.
        if (!date_string.isEmpty()) {
            // Expects at least three space-separated parts: date, clock time and AM/PM marker.
            // Parts 1 and 2 rejoin as, say, "03:45 PM", and part 0 is kept as the date.
            String time = date_string.split(" ")[1] + " " + date_string.split(" ")[2];
            String date = date_string.split(" ")[0];
            String time24 = convert_AM_PM_TimeTo_24(time);
            String time24WithoutSeconds = convert_AM_PM_TimeTo_24_WithoutSeconds(time);
            Log.e("time24", "" + time24);
            holder.timeView.setText(time24WithoutSeconds);
            // The date is rejoined with the 24-hour time that keeps its seconds, so the string
            // handed to DateTimeUtils.formatDate ends like "15:45:00" rather than in 12-hour form.
            date_string = date + " " + time24;
            Log.e("date_time", "" + date_string);
            Date dt = DateTimeUtils.formatDate(date_string);
            String time_ago = DateTimeUtils.getTimeAgo(activity, dt, DateTimeStyle.AGO_SHORT_STRING);
            holder.timeAgoView.setText(time_ago);
        } else {
            holder.timeView.setText("");
            holder.timeAgoView.setText("");
        }

        // Types other than these three clear the icon, so a recycled row drops the previous
        // entry's icon.
        if (callLog.getCallType().equalsIgnoreCase("Dialed call")) {
            holder.callTypeIcon.setImageResource(R.drawable.icon_outgoing_call);
        } else if (callLog.getCallType().equalsIgnoreCase("Incoming call")) {
            holder.callTypeIcon.setImageResource(R.drawable.icon_incoming_call);
        } else if (callLog.getCallType().equalsIgnoreCase("Missed call")) {
            holder.callTypeIcon.setImageResource(R.drawable.icon_missed_call);
        } else {
            holder.callTypeIcon.setImageDrawable(null);
        }
        // A new click listener is set on every bind and captures this position's entry, so a
        // recycled row reports its current item and not the one it showed before.
        holder.makeCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(callLog);
            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is passed only so the row's layout parameters are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_call_list, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Receives the full StoreCallLog of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(StoreCallLog item);
    }
}
