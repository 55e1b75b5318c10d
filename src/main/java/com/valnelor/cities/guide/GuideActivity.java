/*
 * Sets up the guide screen inside the drawer layout, titled with the guide string, starting on
 * CategoriesFragment.
 */
package com.valnelor.cities.guide;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class GuideActivity extends DrawerActivity {

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.guide);
    }

    @Override
    public Fragment getInitialFragment() {
        return new CategoriesFragment();
    }

}
