/*
 * Shows one page of buttons as a four-column grid: the list arrives in the fragment arguments
 * under "buttonList", as HomePageFragment's paging puts it there, and goes to GridAdapter with its
 * size. It also handles the answer to permission request 1244, printing the outcome and, on
 * denial, offering a snackbar whose button opens the app's settings screen.
 */
package com.valnelor.cities.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.adapter.GridAdapter;
import com.valnelor.cities.network.HomeItem;

import java.util.ArrayList;

public class GridWithIconsFragment extends Fragment {

    private static final int SPAN_COUNT = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_launcher, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.fr_launcher_grid);
        // The fragment must be created with arguments holding "buttonList"; with no arguments
        // getArguments() returns null and this line throws.
        ArrayList<HomeItem.ResponseDataBean.ButtonBean> items = (ArrayList<HomeItem.ResponseDataBean.ButtonBean>) getArguments().getSerializable("buttonList");
        GridAdapter gridAdapter = new GridAdapter(items, items.size(), getActivity());

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(gridAdapter);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for any other request code are left alone.
        if (requestCode != 1244) {
            return;
        }

        // An empty grantResults array comes with a cancelled request: nothing was decided.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is read, so in a request for several permissions the first one
        // alone decides which branch runs.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            System.out.println("Permission granted");
        } else {
            System.out.println("Permission denied");

            // Display a snackbar with an explanation and a button that opens the app settings.
            PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation,
                    R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds a package URI for the details screen of this app; the
                            // new-task flag lets the settings screen start as its own task.
                            Uri uri = Uri.fromParts("package", "com.valnelor.cities", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

        }
    }


}
