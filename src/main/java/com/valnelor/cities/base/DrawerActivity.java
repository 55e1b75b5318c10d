/*
 * Builds the shared section frame in onCreate, adding the four bottom tabs in the order the TAB_
 * constants number, and fills the content area with the subclass's first fragment only on a fresh
 * start. Tab taps go through one listener to openTab, which either switches activity through
 * changeActivity or stacks the menu fragment. onResume detaches that listener while it marks this
 * activity's own tab, so marking does not navigate. The toolbar actions add search results or
 * favourites over the content on the back stack.
 */
package com.valnelor.cities.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.favorites.FavoritesFragment;
import com.valnelor.cities.guide.GuideActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.main.MenuFragment;
import com.valnelor.cities.news.NewsActivity;

/**
 * Section screen with the toolbar (search and favourites actions) above the content area and the
 * bottom tab bar below it: Home, Guide and News open their activities, Menu adds MenuFragment
 * over the content.
 */
public abstract class DrawerActivity extends BaseActivity {

    private static final int TAB_HOME = 0;
    private static final int TAB_GUIDE = 1;
    private static final int TAB_NEWS = 2;
    private static final int TAB_MENU = 3;

    private Toolbar mToolbar;
    private TabLayout mTabLayout;

    /**
     * Reselection also opens the tab, so tapping the current section's tab goes through
     * changeActivity back to its first screen.
     */
    private final TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            openTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            openTab(tab.getPosition());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every section inflates the same activity_main layout, which holds the toolbar, tab bar
        // and content area.
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mTabLayout = findViewById(R.id.bottom_tab_layout);
        addTab(R.drawable.ic_bottom_home);
        addTab(R.drawable.ic_bottom_guide);
        addTab(R.drawable.ic_bottom_news);
        addTab(R.drawable.menu_grey);

        Fragment initialFragment = getInitialFragment();
        // After recreation the fragment manager restores the shown fragments itself; adding the
        // initial one again would stack a duplicate.
        if (savedInstanceState == null && initialFragment != null) {
            changeFragment(initialFragment, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab of this activity is marked again when it comes back, without opening it anew.
        mTabLayout.removeOnTabSelectedListener(mTabListener);
        TabLayout.Tab tab = mTabLayout.getTabAt(getOwnTab());
        if (tab != null) {
            tab.select();
        }
        mTabLayout.addOnTabSelectedListener(mTabListener);
    }

    private void addTab(int iconId) {
        // Every tab uses the same custom layout; only the icon differs.
        TabLayout.Tab tab = mTabLayout.newTab().setCustomView(R.layout.tab_item_bottom);
        ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
        icon.setImageResource(iconId);
        mTabLayout.addTab(tab);
    }

    /**
     * MainActivity and any subclass other than GuideActivity and NewsActivity mark Home; the Menu
     * tab is never the marked one.
     */
    private int getOwnTab() {
        if (this instanceof GuideActivity) {
            return TAB_GUIDE;
        } else if (this instanceof NewsActivity) {
            return TAB_NEWS;
        }
        return TAB_HOME;
    }

    /**
     * Positions other than 0 to 3 do nothing.
     */
    private void openTab(int position) {
        switch (position) {
            case TAB_HOME:
                changeActivity(MainActivity.class);
                break;
            case TAB_GUIDE:
                changeActivity(GuideActivity.class);
                break;
            case TAB_NEWS:
                changeActivity(NewsActivity.class);
                break;
            case TAB_MENU:
                // A second tap while the menu is showing adds no second menu.
                if (!(getSupportFragmentManager().findFragmentById(getFragmentArea()) instanceof MenuFragment)) {
                    addFragment(new MenuFragment(), true);
                }
                break;
        }
    }

    @Override
    public int getFragmentArea() {
        return R.id.content_area;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchResultFragment fragment = new SearchResultFragment();
                Bundle args = new Bundle();
                args.putString("keyword", query);
                fragment.setArguments(args);
                addFragment(fragment, true);
                // Collapsing closes the search field once the results fragment is added.
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the SearchView itself; results appear only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_favorites) {
            // Each tap adds another FavoritesFragment on the back stack; unlike the menu tab,
            // there is no check for one already showing.
            addFragment(new FavoritesFragment(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
