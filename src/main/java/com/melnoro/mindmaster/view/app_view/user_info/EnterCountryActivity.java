/*
 * Shows a list of country names for the device locale and returns the one the user taps. It reads
 * the same asset JSON as the sign-in screen but keeps only names. A name passed in the "country"
 * extra is shown as the current choice. Tapping a row returns it in extra "country" with result
 * code 1. Tapping back or the current-country label finishes without setting a result.
 */
package com.melnoro.mindmaster.view.app_view.user_info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmasterg.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EnterCountryActivity extends EDBaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView countryTitle;
    public TextView currentCountry;
    public RecyclerView recycler;

    /**
     * Names only, in file order. The adapter reads this list directly, so it must be filled before
     * the adapter is attached.
     */
    public List<String> countries;
    public CountryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_country);
        backButton = findViewById(R.id.iv_country_back);
        countryTitle = findViewById(R.id.tv_current_country_title);
        currentCountry = findViewById(R.id.tv_current_country);
        recycler = findViewById(R.id.recycler_country);

        backButton.setOnClickListener(this);
        currentCountry.setOnClickListener(this);

        showCurrentCountry();
        // Runs before the adapter is created, since getItemCount reads countries.
        loadCountries();
        adapter = new CountryAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Both the back arrow and the current-country label close the screen without setResult, so
        // the caller gets the default cancelled result.
        if (view.getId() == backButton.getId() || view.getId() == currentCountry.getId()) {
            finish();
        }
    }

    // Reads the country names for the current locale, falling back to "EN".
    public final void loadCountries() {
        // Parses like the sign-in screen: keys stay in file order, empty names are skipped, and a
        // missing section leaves the list empty.
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getAssets().open("config/country.json"), StandardCharsets.UTF_8);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            bufReader.close();
            inputReader.close();
            JSONObject jsonObject = JSON.parseObject(result.toString(), Feature.OrderedField);
            Locale locale = getResources().getConfiguration().locale;
            String country = locale.getCountry().toUpperCase();
            if (!jsonObject.containsKey(country)) {
                country = "EN";
            }
            jsonObject = jsonObject.getJSONObject(country);
            countries = new ArrayList<>();
            if (jsonObject == null) {
                return;
            }
            Iterator iterator = jsonObject.keySet().iterator();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                String name = jsonObject.getString(key);
                if (!TextUtils.isEmpty(name)) {
                    countries.add(name);
                }
            }
        } catch (IOException e) {
        }
    }

    public void showCurrentCountry() {
        Intent extra = getIntent();
        // The title and label become visible only when a non-empty "country" extra was passed.
        if (extra == null) {
            return;
        }
        String currentName = extra.getStringExtra("country");
        if (TextUtils.isEmpty(currentName)) {
            return;
        }
        currentCountry.setText(currentName);
        countryTitle.setVisibility(View.VISIBLE);
        currentCountry.setVisibility(View.VISIBLE);
    }

    public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(EnterCountryActivity.this)
                    .inflate(R.layout.item_country, parent, false));
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            holder.text.setText(countries.get(position));
            // The listener is rebound on each bind and captures that bind's position to look up
            // the name.
            holder.view.setOnClickListener(v -> {
                String countryName = countries.get(position);
                Intent intent = new Intent();
                intent.putExtra("country", countryName);
                // The result code is 1, not RESULT_OK, so callers must test for 1.
                setResult(1, intent);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {

            public TextView text;
            public View view;

            public CountryViewHolder(View v) {
                super(v);
                view = v;
                // Holds the row's name view from item_country.
                text = v.findViewById(R.id.item_address_tv);
            }
        }
    }
}
