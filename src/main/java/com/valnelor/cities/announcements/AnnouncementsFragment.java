/*
 * Shows a paged list of announcements with ads mixed in, along with pull-to-refresh, a load-more
 * button and a category filter in an expandable panel. getData picks the source: with no arguments
 * it calls getPostersList, and with a true "filter" argument it calls getPostersListByCategoryId
 * for the "id" argument. Both callbacks store total_pages, rebuild the poster and filter lists,
 * insert entries from Constants.advList and hand the result to PostersListAdapter. canLoadMoreData
 * is shared between them: onLoadMore clears it so the next success appends, and setLoaded sets it
 * back. stopedIndex carries the next ad position from one page to the next.
 */
package com.valnelor.cities.announcements;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.FilterListAdapter;
import com.valnelor.cities.base.adapter.PostersListAdapter;
import com.valnelor.cities.databinding.EmptyViewBinding;
import com.valnelor.cities.databinding.FrAnnouncementsBinding;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.OffersAdvItem;
import com.valnelor.cities.network.PosterItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class AnnouncementsFragment extends Fragment {

    private RecyclerView mPosters;
    private RecyclerView mFilterList;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager mFiltersLayoutManager;
    private PostersListAdapter mPostersListAdapter;
    private FilterListAdapter mFilterListAdapter;
    private ArrayList<PosterItem.ResponseBean.DataBean> mPostersList = new ArrayList<>();
    private ArrayList<PosterItem.ResponseBean.CategoryBean> mFiltersList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;

    /**
     * Page count from the last response, compared with current_page to show or hide the load
     * button.
     */
    int totalPages = 0;
    /**
     * One-based page number. onCreateView and refresh reset it to 1, onLoadMore raises it, and a
     * failed "more" request lowers it again.
     */
    int current_page = 1;
    /**
     * Index into Constants.advList where ad insertion starts on the next successful page.
     */
    int stopedIndex = 0;

    /**
     * True for a first load or a refresh, where the list is replaced. False while a load-more
     * request is pending, where the page is appended.
     */
    boolean canLoadMoreData = true;

    private EmptyViewBinding mEmptyView;

    private ExpandableLayout mExpandableLayout;

    /**
     * Kept so the anonymous callbacks, where this is the callback object, can pass the fragment to
     * FilterListAdapter.
     */
    private AnnouncementsFragment mFragment = this;

    @Override
    public void onResume() {
        super.onResume();
        // The filter panel is folded each time the screen comes back into view.
        mExpandableLayout.collapse();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the filter action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter action is a bold TextView set as the item's action view, so its clicks go to
        // the listener set below, not to onOptionsItemSelected.
        TextView extraActionBarButton = new TextView(getActivity());
        extraActionBarButton.setText("Фильтр");
        extraActionBarButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        int padding = (int) Util.dpToPx(getActivity(), 4);
        extraActionBarButton.setPadding(padding, 0, padding, 0);
        extraActionBarButton.setTypeface(null, Typeface.BOLD);
        extraActionBarButton.setTextSize(14);

        // Item id 0 is the id AnncDetailsFragment removes from the menu.
        menu.add(0, 0, 1, "Фильтр").setActionView(extraActionBarButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        extraActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the filter panel.
                if (mExpandableLayout.isExpanded()){
                    mExpandableLayout.collapse();
                }else mExpandableLayout.expand();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrAnnouncementsBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fr_announcements, container, false);

        mPosters = binding.frAnnouncementList;

        mEmptyView = binding.emptyView;
        mEmptyView.setEmptyText(getResources().getString(R.string.empty_announcements));

        // mPosters must already be bound, since initRecyclerView attaches the adapter and layout
        // manager to it.
        initRecyclerView();
        // A view recreated from the back stack starts again at page 1.
        current_page = 1;

        if (getActivity() != null && ((DrawerActivity)getActivity()).getSupportActionBar() != null){
            ((DrawerActivity)getActivity()).getSupportActionBar().setTitle(R.string.announcements);
        }

        mExpandableLayout = binding.frAnnouncementsExp;
        mFilterList = binding.frAnnouncementsFilter;
        mProgressBar = binding.progressBar;
        // Created once and reused for each FilterListAdapter that a response builds.
        mFiltersLayoutManager = new LinearLayoutManager(getActivity());


        mSwipeRefreshLayout = binding.swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);

        // Refresh starts again at page 1. canLoadMoreData is normally true at this point, so the
        // result replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                current_page = 1;
                getData(current_page);
            }
        });

        getData(current_page);
        return binding.getRoot();
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The adapter calls onLoadMore when its load button is pressed.
        mPostersListAdapter = new PostersListAdapter(mPostersList, getActivity(), this::onLoadMore);

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPosters.setLayoutManager(mLayoutManager);
        mPosters.setAdapter(mPostersListAdapter);
    }

    /**
     * With no arguments the full list loads. With arguments and "filter" true, the category list
     * loads for "id". With arguments but no true "filter", no request is made.
     */
    public void getData(int page){
        if(getArguments() != null){
            if (getArguments().getBoolean("filter")){
                getPostersListByCategoryId(page, getArguments().getString("id"));
            }
        }else getPostersList(page);

    }

    public void getPostersList(int page){
        CitiesManager.getInstance().getPostersList(page, new CallbackAdapter<PosterItem>() {
            @Override
            public void success(PosterItem result) {
                if (!isAdded()) {
                    return;
                }
                // Hides the loader, the empty view and the refresh spinner before the data is
                // applied.
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.getRoot().setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);

                totalPages = result.getResponse().getTotal_pages();
                // The load button disappears once the current page equals the server's
                // total_pages, and comes back on any other page.
                if (current_page == totalPages){
                    mPostersListAdapter.setHasLoadButton(false);
                } else mPostersListAdapter.setHasLoadButton(true);

                PosterItem.ResponseBean response = result.getResponse();

                List<PosterItem.ResponseBean.DataBean> posters = response.getData();
                // An empty page leaves the list and filters as they were; the empty view shows
                // unless the page came from "more".
                if (!posters.isEmpty()) {
                    // A fresh list holds only this page's items. In append mode, loadMorePoster
                    // adds just these items with their ads after the ones already shown.
                    mPostersList = new ArrayList<>();
                    mPostersList.addAll(posters);

                    // The category list comes with every page, so the filter adapter is rebuilt
                    // each time.
                    mFiltersList = new ArrayList<>();
                    List<PosterItem.ResponseBean.CategoryBean> categories = response.getCategory();
                    mFiltersList.addAll(categories);
                    mFilterListAdapter = new FilterListAdapter(mFiltersList, mFragment, getActivity());
                    mFiltersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mFilterList.setLayoutManager(mFiltersLayoutManager);
                    mFilterList.setAdapter(mFilterListAdapter);

                    // insert an ad after every 4 posters
                    for (int i = 0, j = stopedIndex; j < Constants.advList.size(); j++) {
                        // i counts ads placed on this page, and j walks advList from stopedIndex.
                        // With 10 posters, 3 ads and stopedIndex 0, ad 0 goes to index 4 (size 11)
                        // and ad 1 to index 8 (size 12). Then 12 is not above 12, so the loop
                        // stops with stopedIndex 2.
                        PosterItem.ResponseBean.DataBean adv = new OffersAdvItem(Constants.advList.get(j));
                        if (mPostersList.size() > (4 + 4*i)){
                            mPostersList.add(4 + 4*i, adv);
                            i++;
                        }else {
                            // When the list runs out first, stopedIndex becomes j, the index of
                            // the ad that was not placed. If stopedIndex already equals the last
                            // ad index, it goes back to 0 instead. If every remaining ad fits, the
                            // loop ends and stopedIndex stays the same.
                            if (stopedIndex == Constants.advList.size() - 1){
                                stopedIndex = 0;
                            } else {
                                stopedIndex = j;
                            }
                            break;
                        }
                    }

                    // setPoster replaces the adapter's contents after a first load or a refresh,
                    // and loadMorePoster appends after onLoadMore.
                    if (canLoadMoreData){
                        mPostersListAdapter.setPoster(mPostersList);
                    }else mPostersListAdapter.loadMorePoster(mPostersList);

                    // Clears append mode so a later refresh replaces the list again.
                    setLoaded();
                } else {
                    if (canLoadMoreData) {
                        mEmptyView.getRoot().setVisibility(View.VISIBLE);
                    }
                    setLoaded();
                }
            }

            @Override
            public void failure(Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // Any failure shows the empty view and a retry toast, even if earlier pages are
                // still listed.
                mEmptyView.getRoot().setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // A failed "more" puts back the page and the load button it took.
                if (!canLoadMoreData) {
                    current_page--;
                    mPostersListAdapter.setHasLoadButton(true);
                    setLoaded();
                }
            }
        });
    }

    public void getPostersListByCategoryId(int page, String ID){
        // The category path shows the progress bar itself, while getPostersList only hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getPostersListByCategoryId(page, ID,
                new CallbackAdapter<PosterItem>() {
            @Override
            public void success(PosterItem result) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);

                totalPages = result.getResponse().getTotal_pages();
                if (current_page == totalPages){
                    mPostersListAdapter.setHasLoadButton(false);
                } else mPostersListAdapter.setHasLoadButton(true);

                // Unlike getPostersList, an empty page here still replaces the list and never
                // shows the empty view.
                mPostersList = new ArrayList<>();
                List<PosterItem.ResponseBean.DataBean> posters = result.getResponse().getData();
                mPostersList.addAll(posters);
                mSwipeRefreshLayout.setRefreshing(false);

                mFiltersList = new ArrayList<>();
                List<PosterItem.ResponseBean.CategoryBean> categories = result.getResponse().getCategory();
                mFiltersList.addAll(categories);
                mFilterListAdapter = new FilterListAdapter(mFiltersList, mFragment, getActivity());
                mFiltersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mFilterList.setLayoutManager(mFiltersLayoutManager);
                mFilterList.setAdapter(mFilterListAdapter);


                // insert an ad after every 5 posters
                for (int i = 0, j = stopedIndex; j < Constants.advList.size(); j++) {
                    // Uses the same scheme as the full list with a step of 5, so ads go to indices
                    // 5, 10 and so on of the growing list. stopedIndex is shared with
                    // getPostersList.
                    PosterItem.ResponseBean.DataBean adv = new OffersAdvItem(Constants.advList.get(j));
                    if (mPostersList.size() > (5 + 5*i)){
                        mPostersList.add(5 + 5*i, adv);
                        i++;
                    }else {
                        if (stopedIndex == Constants.advList.size() - 1){
                            stopedIndex = 0;
                        } else {
                            stopedIndex = j;
                        }
                        break;
                    }
                }

                if (canLoadMoreData){
                    mPostersListAdapter.setPoster(mPostersList);
                }else mPostersListAdapter.loadMorePoster(mPostersList);

                // Returns to replace mode once the page has been applied.
                setLoaded();
            }

            @Override
            public void failure(Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // A failed "more" puts back the page and the load button it took.
                if (!canLoadMoreData) {
                    current_page--;
                    mPostersListAdapter.setHasLoadButton(true);
                    setLoaded();
                }
            }
        });

    }

    /**
     * Runs from the adapter's load button. It switches to append mode, takes the button away while
     * loading, and asks for the next page from the source getData picks.
     */
    public void onLoadMore(){
        canLoadMoreData = false;
        mPostersListAdapter.removeButton();
        current_page++;
        getData(current_page);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // On leaving, the toolbar title goes back to "Меню" before unregistering.
        if (getActivity() != null && ((DrawerActivity)getActivity()).getSupportActionBar() != null){
            ((DrawerActivity)getActivity()).getSupportActionBar().setTitle("Меню");
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Does nothing with the event; its presence gives the class an onEvent method for the EventBus
     * registration in onAttach.
     */
    public void onEvent(NetworkChangeEvent networkChangeEvent){
    }

    /**
     * Ends append mode. It is called after each success and after a failed "more" request, so
     * later loads replace the list.
     */
    public void setLoaded(){
        canLoadMoreData = true;
    }


}
