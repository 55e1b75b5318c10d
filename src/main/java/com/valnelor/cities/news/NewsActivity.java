/*
 * Opens NewsListFragment inside the drawer layout under the news title, and that fragment loads
 * and shows the news list.
 */
package com.valnelor.cities.news;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class NewsActivity extends DrawerActivity {

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.news);
    }

    @Override
    public Fragment getInitialFragment() {
        return new NewsListFragment();
    }
}
