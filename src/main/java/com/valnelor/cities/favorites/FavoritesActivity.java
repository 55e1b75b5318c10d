/*
 * A drawer screen for favorites that shows the favorites string as its toolbar title and a new
 * FavoritesFragment as its starting content.
 */
package com.valnelor.cities.favorites;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class FavoritesActivity extends DrawerActivity {
    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.favorites);
    }

    @Override
    public Fragment getInitialFragment() {
        return new FavoritesFragment();
    }
}
