package com.valnelor.cities;

import android.app.Application;

import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserManager;

/**
 * Stands in for CitiesApplication in the network tests until that one starts under Robolectric:
 * only its Preferences, UserManager and CitiesManager set-up.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.initialize(this);
        UserManager.initialize();
        CitiesManager.initialize();
    }
}
