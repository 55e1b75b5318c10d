package com.valnelor.cities.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnelor.cities.main.MainActivity;

/**
 * Activity that shows its screens as fragments in the container given by getFragmentArea. The
 * window title is taken from getToolbarTitle when the activity is created.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getFragmentArea();

    /**
     * May be null when the subclass picks its first fragment itself.
     */
    public abstract Fragment getInitialFragment();

    public abstract String getToolbarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before a subclass sets its content view, so getToolbarTitle must not rely on
        // views.
        setTitle(getToolbarTitle());
    }

    /**
     * Replaces whatever the fragment area shows.
     */
    public void changeFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getFragmentArea(), fragment);
        if (addToBackStack) {
            // Entries have no name, so changeActivity pops every one of them with a single
            // inclusive pop of null.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Adds the fragment over what the fragment area shows, so Back returns to it when the
     * transaction is on the back stack.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(getFragmentArea(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opens the given activity, bringing it forward when it is already in the task; any activity
     * but MainActivity closes itself, so the task holds the home screen and at most one section.
     * Asking for the activity that is showing goes back to its first screen and its title.
     */
    public void changeActivity(Class<? extends BaseActivity> activityName) {
        // isInstance is used, so an instance of a subclass of the asked class counts as already
        // showing.
        if (!activityName.isInstance(this)) {
            Intent intent = new Intent(this, activityName);
            // CLEAR_TOP closes the activities above an existing instance. SINGLE_TOP reuses that
            // instance instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            if (!(this instanceof MainActivity)) {
                finish();
            }
        } else {
            // Fragments that were added without the back stack are not popped and stay shown.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // getSupportActionBar is null when the activity has no action bar.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getToolbarTitle());
            }
        }
    }
}
