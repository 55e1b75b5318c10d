/*
 * Shows a paged list of news, optionally for one category given by the id and title arguments,
 * with day headers and ads mixed in. getData starts each request: with page 1 at first and on
 * swipe-refresh, and with the next page from the adapter's load button. The success callback
 * rebuilds the page's rows as a top block under its own header, then the regular news grouped by
 * day, then an ad after every five rows. canLoadMoreData decides whether those rows replace the
 * adapter's content or are appended, and the ad counters carry over between pages until a refresh
 * resets them.
 */
package com.valnelor.cities.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseFragment;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.adapter.NewsListAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.NewsAdvItem;
import com.valnelor.cities.network.NewsHeaderItem;
import com.valnelor.cities.network.NewsItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseFragment {

    private RecyclerView mNews;
    private ProgressBar mProgressBar;
    /**
     * Holds the rows of the latest page only, headers and ads included; each response rebuilds it
     * and then hands it to the adapter.
     */
    private ArrayList<NewsItem.ResponseBean.ListBean> mNewsList = new ArrayList<>();
    private NewsListAdapter mNewsListAdapter;
    int totalItemCount = 1;
    int firstVisibleItems = 0;
    int visibleItemCount;
    int totalPages = 0;
    int bottomPosition;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The page last requested, starting at 1; onLoadMore raises it and a failed load-more lowers
     * it again.
     */
    int current_page = 1;
    /**
     * addedAdvCount picks the next ad in round-robin order and countSinceLastAdvAdd counts rows
     * since the last ad; both persist across pages and are reset on refresh.
     */
    int addedAdvCount = 0;
    int countSinceLastAdvAdd = 0;
    int stopedIndex = 0;
    /**
     * True means the next response replaces the list; onLoadMore sets it false so that response is
     * appended, and setLoaded sets it back.
     */
    boolean canLoadMoreData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_news, container, false);
        mNews = view.findViewById(R.id.fr_news_list);
        initRecyclerView();
        current_page = 1;

        // The action bar shows the category title from the arguments, or the general news title
        // when there are no arguments.
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            if (getArguments() != null) {
                ((DrawerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((DrawerActivity)getActivity()).getSupportActionBar().setTitle(getArguments().getString("title"));
            } else {
                ((DrawerActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((DrawerActivity)getActivity()).getSupportActionBar().setTitle(R.string.news);
            }
        }
        // Inside a parent fragment, the toolbar's navigation icon acts as back.
        if (getParentFragment() != null) {
            ((DrawerActivity)getContext()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
        mProgressBar = view.findViewById(R.id.progress_bar);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
        // A refresh starts again from page 1 with fresh ad spacing; canLoadMoreData is left
        // unchanged, so the refresh replaces the list only when no load-more is pending.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current_page = 1;
            addedAdvCount = 0;
            countSinceLastAdvAdd = 0;
            if (isAdded())
                getData(current_page);
        });

        if (isAdded())
            getData(current_page);

        return view;
    }
    public void getData(final int page){
        // The category id argument is passed through; without arguments the id is null.
        if (getArguments() != null) {
            getNewsListByCategoryId(getArguments().getString("id"), page);
        }else {
            getNewsListByCategoryId(null, page);
        }
    }
    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The lambda passed to the adapter is what runs onLoadMore.
        mNewsListAdapter = new NewsListAdapter(mNewsList, getActivity(),() -> {
            onLoadMore();
        });
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mNews.setLayoutManager(mLayoutManager);
        // Up to 100 off-screen item views are kept ready for reuse without rebinding.
        mNews.setItemViewCacheSize(100);
        mNews.setAdapter(mNewsListAdapter);
    }

    public void onLoadMore() {
        // Set before the request is made so that its response is appended instead of swapped in.
        canLoadMoreData = false;
        mNewsListAdapter.removeButton();
        current_page++;
        getData(current_page);
    }

    public void getNewsListByCategoryId(final String id, final int page) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getNewsListByCategoryId(id, page, new CallbackAdapter<NewsItem>() {
            @Override
            public void success(NewsItem items) {
                // The response can arrive after the fragment is detached, and in that case nothing
                // is touched.
                if (!isAdded()) {
                    return;
                }
                ((DrawerActivity)getActivity()).getSupportActionBar().setTitle(getArguments() != null ? getArguments().getString("title") : getString(R.string.news));
                mProgressBar.setVisibility(View.GONE);
                // With totalPages 3, for example, pages 1 and 2 keep the load button and page 3
                // removes it.
                totalPages = items.getResponse().getLink().getTotalPages();
                // The load button is removed on the last page and shown again on the others
                // (onLoadMore hid it); if totalPages is 0 it is never removed.
                if (current_page == totalPages){
                    mNewsListAdapter.setHasLoadButton(false);
                } else {
                    mNewsListAdapter.setHasLoadButton(true);
                }
                mNewsList = new ArrayList<>();
                mSwipeRefreshLayout.setRefreshing(false);
                List<NewsItem.ResponseBean.ListBean> top = items.getResponse().getTop();
                List<NewsItem.ResponseBean.ListBean> list = items.getResponse().getList();

                NewsHeaderItem topTag = new NewsHeaderItem();
                topTag.setDate(getResources().getString(R.string.top_title));

                // The top block and its header are added only when the block is non-empty.
                if (!top.isEmpty()) {
                    mNewsList.add(topTag);
                    mNewsList.addAll(top);
                }
                if (!list.isEmpty()) {

                    // Group news under a header per day (first 10 chars of the date)
                    NewsHeaderItem nextTag = new NewsHeaderItem();
                    // Each new day string starts a new header; rows are compared only with the
                    // last header, so they must come in day order to share one, and every date
                    // must be at least 10 characters long.
                    nextTag.setDate(list.get(0).getDate().substring(0, 10));
                    mNewsList.add(nextTag);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getDate().substring(0, 10)
                                .equals(nextTag.getDate().substring(0, 10))) {
                            mNewsList.add(list.get(i));
                        } else {
                            nextTag = new NewsHeaderItem();
                            nextTag.setDate(list.get(i).getDate().substring(0, 10));
                            mNewsList.add(nextTag);
                            mNewsList.add(list.get(i));
                        }
                    }
                }

                // Traced from a reset: rows 0 to 4 raise the counter to 5, so at i = 5 an ad is
                // inserted and the displaced row is counted at i = 6; the next ad goes in at i =
                // 11, giving one ad after every five rows, headers included. Ads cycle through
                // Constants.advList, so with 3 ads the picks are 0, 1, 2, 0. If the counter
                // reaches 5 on a page's last row, the next page starts with an ad.
                if (!Constants.advList.isEmpty()) {
                    for (int i = 0; i < mNewsList.size(); i++) {
                        if (countSinceLastAdvAdd == 5) {
                            NewsAdvItem adv = new NewsAdvItem(Constants
                                    .advList.get(addedAdvCount % Constants.advList.size()));
                            mNewsList.add(i, adv);
                            addedAdvCount++;
                            countSinceLastAdvAdd = 0;
                        } else {
                            countSinceLastAdvAdd++;
                        }
                    }
                }
                // canLoadMoreData still holds the mode chosen before the request; setLoaded then
                // resets it for the next request.
                if (canLoadMoreData)
                    mNewsListAdapter.setNews(mNewsList);
                else
                    mNewsListAdapter.loadMoreNews(mNewsList);
                setLoaded();


            }

            @Override
            public void failure(Throwable e) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed "more" puts back the page and the button it took.
                if (!canLoadMoreData) {
                    current_page--;
                    mNewsListAdapter.setHasLoadButton(true);
                    setLoaded();
                }
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered while attached; the empty onEvent handler accepts network change events
        // without acting on them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void onEvent(NetworkChangeEvent event) {

    }
    /**
     * Puts the fragment back into replace mode after a load-more succeeds or fails.
     */
    public  void setLoaded(){
        canLoadMoreData = true;
    }
}
