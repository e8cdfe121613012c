/*
 * Builds a country list from the regions that the phone-number library supports, sorted by
 * localised name. A tap returns that row's ISO code, its dialling code as a decimal string and its
 * display name with RESULT_OK, then closes the screen.
 */
package com.torvarix;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.core.BaseActivity;
import app.core.system.locale.SettingsStore;

import com.app.util.PhoneUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Lists the countries by name; the pick returns its calling code, ISO code and name. */
public class CountryPicker extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed by the localised country name, so the list comes out in the TreeMap's string
        // order. If two regions share a name, only the one put last is kept.
        TreeMap<String, String> regions = new TreeMap<>();
        for (String iso : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            regions.put(PhoneUtils.getInstance().getCountryName(SettingsStore.getInstance(), iso), iso);
        }
        // names is in the same order as the map, so a row's position indexes names, and that name
        // finds the ISO code in regions.
        List<String> names = new ArrayList<>(regions.keySet());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String iso = regions.get(names.get(position));
            // The calling code goes back as a string. For example, region "DE" gives 49, and the
            // extra holds "49".
            setResult(RESULT_OK, new Intent().putExtra("cc", Integer.toString(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso)))
                    .putExtra("iso", iso).putExtra("country_name", names.get(position)));
            finish();
        });
        setContentView(list);
    }
}
