package com.valnelor.cities.base;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the app's screen fragments.
 */
public class BaseFragment extends Fragment {
}
