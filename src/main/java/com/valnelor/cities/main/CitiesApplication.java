/*
 * Sets up process-wide services once when the application starts: image loading, analytics keyed
 * by a string resource, network utilities, a security provider update, stored preferences, the
 * user and city managers, and the two social login SDKs.
 */
package com.valnelor.cities.main;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.valnelor.cities.R;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.NetworkUtil;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserManager;
import com.vk.api.sdk.VK;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import ru.ok.android.sdk.Odnoklassniki;

public class CitiesApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this);

        // Analytics is activated with the key before activity auto-tracking is turned on.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_api_key)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        NetworkUtil.init(this);
        // A failed provider update is only printed, so startup goes on with the provider already
        // present.
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        MultiDex.install(this);

        // Preferences is set up before the two managers, and that order is kept here.
        Preferences.initialize(this);
        UserManager.initialize();
        CitiesManager.initialize();

        VK.initialize(this);

        // The app id and key both come from string resources.
        Odnoklassniki.createInstance(this, getString(R.string.ok_app_id),
                getString(R.string.ok_app_key));

    }

}
