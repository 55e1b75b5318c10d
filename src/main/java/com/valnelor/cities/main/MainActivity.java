package com.valnelor.cities.main;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.network.Preferences;

public class MainActivity extends DrawerActivity {

    @Override
    public String getToolbarTitle() {
        // An empty stored city name makes substring throw. For "kazan" the title is "Kazan".
        String cityName = Preferences.CITY_NAME.get("");
        return cityName.substring(0, 1).toUpperCase() + cityName.substring(1);
    }

    @Override
    public Fragment getInitialFragment() {
        return new HomePageFragment();
    }
}
