/*
 * Lets the user pick a country from a list and returns the choice to the caller. onCreate shows
 * the caller's current country from the "country" extra, fills countries from the bundled
 * config/country.json for the device's region, and binds CountryAdapter to the list. Tapping a row
 * returns result code 1 with the chosen name under "country". Tapping back or the current-country
 * label closes the screen without setting a result.
 */
package com.melnoro.mindmaster.global.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EnterCountryActivity extends EDBaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView currentCountryTitle;
    public TextView currentCountry;
    public RecyclerView countryRecycler;

    public CountryAdapter adapter;
    /**
     * Country names in file order for the chosen region; assigned by loadCountries and read by the
     * adapter for every row and for the item count.
     */
    public List<String> countries;

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The back arrow and the current-country label do the same thing, so picking the shown
        // country returns no result.
        if (view.getId() == backButton.getId() || view.getId() == currentCountry.getId()) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_country);

        backButton = (ImageView) findViewById(R.id.iv_country_back);
        currentCountryTitle = (TextView) findViewById(R.id.tv_current_country_title);
        currentCountry = (TextView) findViewById(R.id.tv_current_country);
        countryRecycler = (RecyclerView) findViewById(R.id.recycler_country);

        backButton.setOnClickListener(this);
        currentCountry.setOnClickListener(this);

        showCurrentCountry();
        // Any exception from loading is swallowed here, so the screen still opens.
        try {
            loadCountries();
        } catch (Exception e) {
        }

        adapter = new CountryAdapter();

        countryRecycler.setLayoutManager(new LinearLayoutManager(this));
        countryRecycler.setAdapter(adapter);
    }

    /**
     * Reads the whole asset into one string, then takes the object keyed by the upper-cased device
     * country code, falling back to "EN". Example: a locale whose country is "de" looks up "DE",
     * and if the file has no "DE" key the "EN" object is used. Each non-empty value becomes one
     * list entry.
     */
    public final void loadCountries() throws IOException {
        BufferedReader reader = null;
        InputStreamReader isReader = null;
        try {
            isReader = new InputStreamReader(getAssets().open("config/country.json"), StandardCharsets.UTF_8);
            reader = new BufferedReader(isReader);
            String line;
            StringBuilder jsonAll = new StringBuilder();
            // Lines are joined without newlines, and the JSON is parsed from that single string.
            while ((line = reader.readLine()) != null) {
                jsonAll.append(line);
            }
            // OrderedField keeps keys in file order, so the list shows countries in the order the
            // file lists them.
            JSONObject jsonObject = JSON.parseObject(jsonAll.toString(), Feature.OrderedField);
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            JSONObject json = null;
            if (jsonObject.containsKey(locale.getCountry().toUpperCase())) {
                json = jsonObject.getJSONObject(locale.getCountry().toUpperCase());
            } else {
                json = jsonObject.getJSONObject("EN");
            }

            // The list is created before the null check, so a missing region object leaves an
            // empty list.
            countries = new ArrayList<>();

            if (json == null) {
                return;
            }
            for (Object key : json.keySet()) {
                String value = json.getString(String.valueOf(key));
                if (!TextUtils.isEmpty(value)) {
                    countries.add(value);
                }
            }

        } catch (IOException e) {
        } finally {
            // Both readers are closed in finally, which runs whether or not reading and parsing
            // succeed.
            if (reader != null) {
                reader.close();
            }
            if (isReader != null) {
                isReader.close();
            }
        }
    }

    /**
     * Shows the title and label only when the caller supplied a non-empty "country" extra;
     * otherwise both keep their layout visibility.
     */
    public void showCurrentCountry() {

        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        String ip = intent.getStringExtra("country");
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        currentCountry.setText(ip);
        currentCountryTitle.setVisibility(View.VISIBLE);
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

            holder.nameText.setText(countries.get(position));
            // The click captures the bound position, which selectCountry uses to look up the name.
            holder.itemView.setOnClickListener(v -> selectCountry(position, v));
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        @SensorsDataInstrumented
        private void selectCountry(int position, View v) {
            String country = countries.get(position);
            Intent intent = new Intent();
            intent.putExtra("country", country);
            setResult(1, intent);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;

            public CountryViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.item_address_tv);
            }
        }
    }
}
