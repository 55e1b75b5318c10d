/*
 * Drawer screen for the forum: its toolbar shows the forum string resource and its content starts
 * as a new ForumFragment.
 */
package com.valnelor.cities.forum;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class ForumActivity extends DrawerActivity{
    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.forum);
    }

    @Override
    public Fragment getInitialFragment() {
        return new ForumFragment();
    }
}
