/*
 * Shows search results for a keyword in a vertical list with pull-to-refresh. onCreateView binds
 * the views and starts the first load, and a swipe starts the same load; both go through getData,
 * which reads the "keyword" and optional "model" arguments and asks CitiesManager for matches. A
 * successful response replaces mResults with a fresh list, and fillInfo builds a new
 * SearchListAdapter over it, so each load rebuilds the list rather than appending to it. The
 * progress bar is shown before each request and hidden in both of its callbacks. The fragment also
 * handles the result of one permission request by offering a shortcut to the app's settings
 * screen.
 */
package com.valnelor.cities.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.adapter.SearchListAdapter;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.SearchItem;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment{

    private RecyclerView mSearchResults;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<SearchItem.ResponseBean> mResults = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_search, container, false);

        // Hides any keyboard still open in the host activity so it does not cover the results.
        Util.hideSoftKeyboard(getActivity());
        mSearchResults = view.findViewById(R.id.fr_search_list);
        // The layout manager is created here but attached only in fillInfo, so the list has none
        // until the first successful load.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // A swipe reruns the same argument-driven search; the spinner is stopped in
        // getSearchResultsByModel's callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
        return view;
    }

    public void getData(){
        // Without arguments no request is made.
        if(getArguments() != null) {
            // A missing "model" falls back to "All"; the keyword is passed on as it is, even when
            // null.
            if (getArguments().getString("model") != null) {
                String model = getArguments().getString("model");
                getSearchResultsByModel(getArguments().getString("keyword"), model);
            } else {
                getSearchResultsByModel(getArguments().getString("keyword"), "All");
            }
        }
    }

    /**
     * Not called from this class; unlike the model search it never clears the refresh spinner.
     */
    public void getSearchResults(String keyword) {
        mProgressBar.setVisibility(View.VISIBLE);

        CitiesManager.getInstance().searchMain(keyword, new CallbackAdapter<SearchItem>() {
            @Override
            public void success(SearchItem searchItem) {
                mResults = new ArrayList<>();
                mResults.addAll(searchItem.getResponse());
                fillInfo();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable error) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getSearchResultsByModel(String keyword, String model) {
        mProgressBar.setVisibility(View.VISIBLE);

        CitiesManager.getInstance().searchByModel(keyword, model, new CallbackAdapter<SearchItem>() {
            @Override
            public void success(SearchItem searchItem) {
                // Stops the pull-to-refresh spinner for both swipe-triggered and initial loads.
                mSwipeRefreshLayout.setRefreshing(false);
                // Results replace the previous ones instead of being added to them.
                mResults = new ArrayList<>();
                mResults.addAll(searchItem.getResponse());
                fillInfo();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable error) {
                // Skips all UI work if the fragment was detached while the request was in flight,
                // since getActivity would then return null.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void fillInfo(){
        // The title is set only when the fragment is attached and the host has an action bar; the
        // cast requires the host to be a DrawerActivity.
        if(getActivity() != null && ( (DrawerActivity)getActivity()).getSupportActionBar() != null )
            ((DrawerActivity)getActivity()).getSupportActionBar().setTitle(R.string.search);
        // A new adapter is built on every load, and the orientation is set before the manager is
        // attached.
        SearchListAdapter adapter = new SearchListAdapter(mResults, getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchResults.setLayoutManager(mLayoutManager);
        mSearchResults.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1244 is handled; results for any other code are ignored.
        if (requestCode == 1244) {
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                PermissionUtils.showSnackbar(SearchResultFragment.this.getActivity(), R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Points the settings screen at this app's package by its fixed name, and
                        // FLAG_ACTIVITY_NEW_TASK opens it as a separate task.
                        Uri uri = Uri.fromParts("package", "com.valnelor.cities", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
