/*
 * Supplies a country drop-down. Each row of the open list shows a Country's name and its code in
 * the form "(+code)", while the closed view is left to ArrayAdapter's default handling of
 * textViewResourceId.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renriza.R;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Country;

import java.util.ArrayList;

public class CountryArrayAdapter extends ArrayAdapter<Country> {

    /**
     * The same list given to super, read by position in getDropDownView.
     */
    private ArrayList<Country> countries;
    private Activity context;

    public CountryArrayAdapter(Activity context, int textViewResourceId, ArrayList<Country> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.countries = objects;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(2131492956, parent, false);
        } else {
            row = convertView;
        }

        Country itemData = countries.get(position);

        SoinMediumTextView name = row.findViewById(R.id.country_name);
        name.setText(itemData.name);

        SoinRomanTextView code = row.findViewById(R.id.country_code);
        code.setText("(+" + itemData.code + ")");

        return row;
    }
}
