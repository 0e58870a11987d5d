/*
 * Spinner adapter of CountryCode entries. add(String) fills each entry's calling code from
 * PhoneNumberUtil and its name from the default locale. The closed view and the drop-down rows
 * both go through bind, which sets the text and a flag drawable. Drop-down rows are also
 * highlighted at the position given to setSelected.
 */
package app.obrevik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.obrevik.call.R;
import app.obrevik.utils.CountryUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Countries for the sign-up spinner: name, calling code and flag, built from libphonenumber's
 * region codes.
 */
public class CountryCodesAdapter extends ArrayAdapter<CountryCodesAdapter.CountryCode> {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    /**
     * -1 highlights no row. The owner must call setSelected to keep this in step with the
     * spinner's choice.
     */
    private int selected = -1;

    public static class CountryCode {
        public String regionCode;
        public long countryCode;
        public String regionName;
    }

    public CountryCodesAdapter(Context context, int resource, int dropDownResource) {
        super(context, resource);
        setDropDownViewResource(dropDownResource);
    }

    public void add(String regionCode) {
        CountryCode code = new CountryCode();
        code.regionCode = regionCode;
        // PhoneNumberUtil returns 0 for a region code it does not know, so such entries show
        // "(+0)".
        code.countryCode = util.getCountryCodeForRegion(regionCode);
        // A Locale with an empty language gives the region's name in the device's default
        // language, e.g. "DE" gives "Germany" on an English device.
        code.regionName = new Locale("", regionCode).getDisplayCountry();
        add(code);
    }

    /** Position of the entry with the same region code, or -1. */
    public int getPositionForId(CountryCode code) {
        // Only regionCode is compared. With duplicate entries, the first match's position is
        // returned.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).regionCode.equals(code.regionCode)) return i;
        }
        return -1;
    }

    public void setSelected(int position) {
        selected = position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates or recycles the resource layout; bind then casts it, so that
        // layout's root must be a TextView.
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = bind(position, super.getDropDownView(position, convertView, parent));
        // Colour 0 is transparent, which also clears the highlight on a recycled view that once
        // showed the selected row.
        view.setBackgroundColor(position == selected ? ContextCompat.getColor(getContext(), R.color.colorAccent) : 0);
        return view;
    }

    private View bind(int position, View view) {
        CountryCode code = getItem(position);
        TextView text = (TextView) view;
        text.setText(code.regionName + " (+" + code.countryCode + ")");
        // The flag is looked up by calling code as a string, e.g. "44", not by region code.
        text.setCompoundDrawablesWithIntrinsicBounds(CountryUtils.getFlagImage(String.valueOf(code.countryCode)), 0, 0, 0);
        return view;
    }
}
