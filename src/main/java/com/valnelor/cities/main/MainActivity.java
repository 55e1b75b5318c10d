package com.valnelor.cities.main;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.network.Preferences;

public class MainActivity extends DrawerActivity {

    @Override
    public String getToolbarTitle() {
        // For "kazan" the title is "Kazan"; an empty stored city name gives an empty title.
        String cityName = Preferences.CITY_NAME.get("");
        return cityName.isEmpty() ? cityName : cityName.substring(0, 1).toUpperCase() + cityName.substring(1);
    }

    @Override
    public Fragment getInitialFragment() {
        return new HomePageFragment();
    }
}
