/*
 * Drawer screen whose toolbar shows the classifieds string resource and whose first content is a
 * new category list fragment.
 */
package com.valnelor.cities.classifieds;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class ClassifiedsActivity extends DrawerActivity {
    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.classifieds);
    }

    @Override
    public Fragment getInitialFragment() {
        return new ClassifiedsCatListFragment();
    }
}
