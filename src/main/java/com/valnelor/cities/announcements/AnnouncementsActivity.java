/*
 * Drawer screen that uses the announcements string as its toolbar title and opens on a new
 * AnnouncementsFragment, via DrawerActivity's two overrides.
 */
package com.valnelor.cities.announcements;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class AnnouncementsActivity extends DrawerActivity {

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.announcements);
    }

    @Override
    public Fragment getInitialFragment() {
        return new AnnouncementsFragment();
    }
}
