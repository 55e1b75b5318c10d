/*
 * Lists classified categories in a RecyclerView, taken either from a list passed in the arguments
 * or from a server request by category id. getData picks the source once the view is inflated.
 * Both paths end in fillInfo, which sets the toolbar title and rebuilds the adapter. The host must
 * be a DrawerActivity for the title changes, and EventBus registration spans onAttach to onDetach.
 */
package com.valnelor.cities.classifieds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.adapter.AddsCategoriesListAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationCategoriesItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedsCatListFragment extends Fragment {

    /**
     * Copy of items that backs the adapter; rebuilt on each fillInfo.
     */
    private ArrayList<OrganisationCategoriesItem.ResponseBean.CategoryListBean> addsCategoriesList = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mAddsCategories;
    private AddsCategoriesListAdapter mAddsCategoriesListAdapter;

    /**
     * The cat_id argument, when that is what the fragment was given.
     */
    private String itemID;

    private String catName;
    /**
     * Latest categories, from the arguments or from the server; fillInfo needs it to be non-null.
     */
    List<OrganisationCategoriesItem.ResponseBean.CategoryListBean> items;

    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_guide_categories, container, false);

        mAddsCategories = (RecyclerView) rootView.findViewById(R.id.fr_guide_categories_list);
        mLayoutManager = new LinearLayoutManager(getActivity());

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Called after the views above are found, since both paths use the progress bar or the
        // list.
        getData();
        return rootView;
    }

    private void getData(){
        // There are three cases. A category_list argument is shown directly under cat_name;
        // otherwise a cat_id argument is fetched; with no arguments at all an empty id is fetched.
        // Arguments that have neither key load nothing.
        if (getArguments() != null) {
            if (getArguments().getSerializable("category_list") != null) {
                catName = getArguments().getString("cat_name");
                items = (List<OrganisationCategoriesItem.ResponseBean.CategoryListBean>) getArguments().getSerializable("category_list");
                fillInfo();
            } else if ((getArguments().getString("cat_id")) != null) {
                itemID = getArguments().getString("cat_id");
                getAddsCategoriesList(itemID);
            }
        }
        else{
            getAddsCategoriesList("");
        }
    }


    public void  getAddsCategoriesList(String itemID){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getAddsByCategoryId(itemID, new CallbackAdapter<OrganisationCategoriesItem>() {

            @Override
            public void success(OrganisationCategoriesItem organisationCategoriesItem) {
                // The answer's category list replaces items, and the list is then redrawn.
                mProgressBar.setVisibility(View.GONE);
                items = organisationCategoriesItem.getResponse().getCategoryList();
                fillInfo();
            }

            @Override
            public void failure(Throwable t) {
                t.printStackTrace();
                // Once the fragment is detached there is no activity for the toast, so the failure
                // is only logged.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void fillInfo(){
        if (getActivity() != null) {
            if (((DrawerActivity) getActivity()).getSupportActionBar() != null) {
                ActionBar actionBar = ((DrawerActivity) getActivity()).getSupportActionBar();
                // Falls back to the classifieds string when no cat_name was given.
                actionBar.setTitle(catName == null ? getResources().getString(R.string.classifieds) : catName);
            }
        }
        addsCategoriesList = new ArrayList<>();
        addsCategoriesList.addAll(items);
        mAddsCategoriesListAdapter = new AddsCategoriesListAdapter(addsCategoriesList, getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAddsCategories.setLayoutManager(mLayoutManager);
        mAddsCategories.setAdapter(mAddsCategoriesListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Puts a fixed title back on the host's toolbar as the fragment leaves, before
        // unregistering.
        if (getActivity() != null) {
            if (((DrawerActivity) getActivity()).getSupportActionBar() != null) {
                ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("\u041c\u0435\u043d\u044e");
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Empty handler; it gives the EventBus registration in onAttach a subscriber method to bind.
     */
    public void onEvent(NetworkChangeEvent event) {
    }
}
