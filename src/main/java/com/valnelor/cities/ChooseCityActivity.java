/*
 * Loads the cities in up to two server calls and turns them into one flat row list for the
 * RecyclerView. When coordinates came in the intent, the nearby request runs first and its result
 * waits in a field until the full list arrives; that callback then builds every row at once.
 * Header rows are plain CityBean objects mixed into the same list. The progress bar is shown in
 * onCreate and hidden only when the full-list call ends, whether it succeeds or fails.
 */
package com.valnelor.cities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.base.adapter.CitiesListAdapter;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesCoordsItem;
import com.valnelor.cities.network.CitiesItem;
import com.valnelor.cities.network.CitiesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * City choice: the cities near the "lat"/"long" extras when they are given, then all cities in
 * alphabetical order, each group under a header row. CitiesListAdapter stores the tapped city.
 */
public class ChooseCityActivity extends AppCompatActivity {

    /**
     * Distance in km around the given point within which a city counts as near.
     */
    private static final String NEAR_RADIUS = "100";

    private CitiesListAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Written only by the nearby callback and read by the full-list callback, which is started
     * after it, so the near section is ready before rows are built. It stays empty when there were
     * no coordinates or the nearby call failed.
     */
    private final List<CitiesItem.CityBean> mNearCities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        setTitle(R.string.choose_city);

        mProgressBar = findViewById(R.id.progress_bar);
        RecyclerView citiesList = findViewById(R.id.cities_list);
        citiesList.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; updateList later replaces the content once with the finished rows.
        mAdapter = new CitiesListAdapter(new ArrayList<CitiesItem.CityBean>(), this);
        citiesList.setAdapter(mAdapter);

        mProgressBar.setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("long")) {
            // Both extras must be present; the default 0 is never used because hasExtra was
            // checked first.
            getNearCities(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("long", 0));
        } else {
            getAllCities();
        }
    }

    /**
     * The full list is loaded after the near one, whether that one came or not.
     */
    private void getNearCities(double latitude, double longitude) {
        CitiesManager.getInstance().getCitiesCoordsList(String.valueOf(latitude), String.valueOf(longitude), NEAR_RADIUS,
                new CallbackAdapter<CitiesCoordsItem>() {
                    @Override
                    public void success(CitiesCoordsItem item) {
                        mNearCities.clear();
                        mNearCities.addAll(item.getResponse());
                        getAllCities();
                    }

                    @Override
                    public void failure(Throwable throwable) {
                        getAllCities();
                    }
                });
    }

    private void getAllCities() {
        CitiesManager.getInstance().getCitiesList(new CallbackAdapter<CitiesItem>() {
            @Override
            public void success(CitiesItem item) {
                mProgressBar.setVisibility(View.GONE);
                // Sorts a copy, so the list held by the response model keeps the server order.
                List<CitiesItem.CityBean> allCities = new ArrayList<>(item.getResponse());
                Collections.sort(allCities, new Comparator<CitiesItem.CityBean>() {
                    @Override
                    public int compare(CitiesItem.CityBean first, CitiesItem.CityBean second) {
                        // Plain String.compareTo orders by character code, so "Zeya" comes before
                        // "abakan" and capital letters sort ahead of lower case.
                        return first.getName().compareTo(second.getName());
                    }
                });

                // Row order is near header, near cities in server order, alphabet header, then
                // every city sorted, so a near city shows twice, once in each section. Without
                // near cities the list opens with the alphabet header.
                ArrayList<CitiesItem.CityBean> rows = new ArrayList<>();
                if (!mNearCities.isEmpty()) {
                    rows.add(header(getString(R.string.near_city)));
                    rows.addAll(mNearCities);
                }
                rows.add(header(getString(R.string.alphabet_city)));
                rows.addAll(allCities);
                mAdapter.updateList(rows);
            }

            @Override
            public void failure(Throwable throwable) {
                // The list is left as it was, which is still empty.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A header row is a city with a name and no index.
     */
    private CitiesItem.CityBean header(String title) {
        CitiesItem.CityBean header = new CitiesItem.CityBean();
        header.setName(title);
        return header;
    }
}
