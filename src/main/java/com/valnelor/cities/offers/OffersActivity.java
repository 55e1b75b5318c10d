/*
 * A drawer screen whose toolbar is titled with the special-offers string and whose first content
 * is OffersFragment.
 */
package com.valnelor.cities.offers;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;

public class OffersActivity extends DrawerActivity {
	@Override
	public String getToolbarTitle() {
		return getResources().getString(R.string.special_offers);
	}

	@Override
	public Fragment getInitialFragment() {
		return new OffersFragment();
	}
}
