/*
 * Inflates the fr_add_organization layout as this fragment's view and adds no listeners, fields or
 * other behaviour.
 */
package com.valnelor.cities.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valnelor.cities.R;

public class AddOrganizationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_add_organization, container, false);
    }
}
