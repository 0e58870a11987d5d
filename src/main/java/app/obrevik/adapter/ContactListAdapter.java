/*
 * Shows StoreContacts in an ArrayAdapter-based list and narrows them by name prefix. storedData
 * holds every contact and filteredList holds the rows shown. getCount and getView read only
 * filteredList, not ArrayAdapter's own item storage. getFilter builds a CustomFilter that first
 * empties filteredList, performFiltering then collects matches off the UI thread, and
 * publishResults installs them and redraws. Rows reuse a ViewHolder kept in each view's tag.
 */
package app.obrevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obrevik.call.R;
import app.obrevik.model.StoreContacts;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<ContactListAdapter.ViewHolder> implements Filterable {
    /**
     * Source for every search. Filtering only reads it and never changes it.
     */
    private List<StoreContacts>  storedData;
    public List<StoreContacts> filteredList;

    public class ViewHolder{

        TextView numberView;
        ImageView imageView;
        ImageView makeCallView;
        TextView nameView;
        TextView sectionView;
        RelativeLayout linearLayout;
         View lineView;

        public ViewHolder(View linearLayout){
            nameView = linearLayout.findViewById(R.id.name);
            numberView = linearLayout.findViewById(R.id.number);
            imageView = linearLayout.findViewById(com.onesignal.R.id.image);
            makeCallView = linearLayout.findViewById(R.id.makeCall);
            this.linearLayout = linearLayout.findViewById(R.id.linearLayout);
            sectionView = linearLayout.findViewById(R.id.section);
            lineView = linearLayout.findViewById(R.id.lineView);
        }
    }

    public Context context;
    /**
     * storedData and filteredList start as the same list. The resource argument does not pick the
     * row layout, because getView always inflates item_contact.
     */
    public ContactListAdapter(@NonNull Context context, @LayoutRes int resource, List<StoreContacts> list) {
        super(context, resource);
        this.context = context;
        storedData = list;
        filteredList = list;
    }

private void setSection(TextView sectionView, String sectionName){
     sectionView.setText(sectionName);
}

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new CustomFilter(this);
    }

    public class CustomFilter extends Filter {

        private ContactListAdapter mAdapter;
        private CustomFilter(ContactListAdapter mAdapter) {

            this.mAdapter = mAdapter;
            // Each getFilter call swaps filteredList for a new empty list, which detaches it from
            // storedData. Until filtering finishes, getCount returns 0.
            filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Filtering runs on a worker thread, so it fills a list of its own; the rows read
            // filteredList only once publishResults hands it over on the UI thread.
            final List<StoreContacts> filteredList = new ArrayList<>();
            final FilterResults filterResults = new FilterResults();
            // An empty query restores every stored contact, in a new list.
            if (charSequence.length() == 0) {
                filteredList.addAll(storedData);
            } else {
                // Lowercase and trim the query, then match by prefix: "an " becomes "an", which
                // matches "Anna" but not "Joan". A query of only spaces passes the length check
                // yet trims to "", which every name starts with, so all contacts match.
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (final StoreContacts contacts : storedData) {
                    if (contacts.getContactName().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(contacts);
                    }
                }
            }
            System.out.println("Count Number "+ filteredList.size());
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            System.out.println("Count Number 2 "+ ((List<StoreContacts>) filterResults.values).size());
            // The results go to the adapter this filter was built with, and notifyDataSetChanged
            // makes the list call getCount and getView again.
            mAdapter.filteredList = (List<StoreContacts>) filterResults.values;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @NonNull
    public View getView(int i, @Nullable View cachedView, @NonNull ViewGroup viewGroup) {
        ViewHolder vh;
        // i indexes filteredList, the same list getCount sizes.
        StoreContacts contacts = filteredList.get(i);

        // With no recycled view, inflate item_contact and store its ViewHolder as the tag so later
        // calls skip the findViewById lookups.
        if(cachedView == null){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cachedView = inflater.inflate(R.layout.item_contact, viewGroup, false);

            vh = new ViewHolder(cachedView);
            cachedView.setTag(vh);

        }else{
            vh = (ViewHolder)cachedView.getTag();
        }
        vh.nameView.setText(contacts.getContactName());
        vh.numberView.setText(contacts.getContactNumber());
        // Every row gets the same placeholder icon, set on each bind so a recycled view does not
        // keep a different image.
        vh.imageView.setImageResource(R.drawable.icon_user);
        return cachedView;
    }
}
