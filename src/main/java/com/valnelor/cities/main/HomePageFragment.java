/*
 * Home screen for the chosen city: it titles the toolbar with the stored city name, then loads
 * data in two steps each time it resumes or the network comes back. Banners are fetched first into
 * the static Constants.advList, and whether that succeeds or fails the main page is fetched next.
 * Its buttons are cut into pages of twelve for a vertical pager with a dot indicator, and the
 * banners are shuffled into an auto-scrolling pager. The fragment stays registered on the default
 * EventBus from attach to detach, so network change events reach onEvent.
 */
package com.valnelor.cities.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.BaseFragment;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.adapter.AdvImagePagerAdapter;
import com.valnelor.cities.base.adapter.MainFragmentButtonsAdapter;
import com.valnelor.cities.base.adapter.ViewPagerAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CelatItem;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.HomeItem;
import com.valnelor.cities.network.NetworkUtil;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.splash.SplashActivity;
import com.prabhat1707.verticalpager.VerticalViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

public class HomePageFragment extends BaseFragment {

    private ViewPagerAdapter buttonsAdapter;
    private MainFragmentButtonsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;

    private int currentPage = 0;
    private TextView toolbarTitle;

    private VerticalViewPager buttonPager;
    private AutoScrollViewPager advPager;

    private RecyclerView recyclerView;

    private CircleIndicator indicatorLaunch;
    private CircleIndicator indicatorOffer;

    /**
     * Buttons from the last main page reply; it starts empty so the adapter has a list before any
     * load, and a successful load replaces it rather than filling it.
     */
    private List<HomeItem.ResponseDataBean.ButtonBean> partitions = new LinkedList<>();

    private ArrayList<CelatItem.ResponseBean> advList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_main, container, false);

        String cityName = Preferences.CITY_NAME.get("");
        // For "moscow" the title is "Moscow"; an empty stored value stays empty.
        String title = cityName.isEmpty() ? cityName : cityName.substring(0, 1).toUpperCase() + cityName.substring(1);
        // The host activity is cast to DrawerActivity, so hosting this fragment anywhere else
        // throws ClassCastException.
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(title);
        }

        mProgressBar = view.findViewById(R.id.progress_bar);

        buttonPager = view.findViewById(R.id.fr_main_launcher_vp);

        recyclerView = view.findViewById(R.id.fr_main_buttons);

        // The adapter starts on the empty list; the real buttons come later through setItems.
        mAdapter = new MainFragmentButtonsAdapter(partitions, getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);


        // This grid manager replaces the linear one set just above, so the list shows four buttons
        // per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(mAdapter);


        indicatorLaunch = view.findViewById(R.id.fr_main_launcher_ind);

        advPager = view.findViewById(R.id.fr_main_offer_vp);

        indicatorOffer = view.findViewById(R.id.fr_main_offer_ind);

        SplashActivity.Instance.handler.clearCrashes();

        return view;
    }

    public void getCelatItems() {
        CitiesManager.getInstance().getCelatList(new CallbackAdapter<CelatItem>() {
            @Override
            public void success(CelatItem item) {
                // Stored in a shared static field that getMainPageItems merges; the home page
                // is asked for once the banners are here.
                Constants.advList = item.getResponse();
                getMainPageItems();
            }

            @Override
            public void failure(Throwable error) {
                getMainPageItems();
            }
        });
    }

    private void addFragments() {
        // Pages of three rows of four buttons, the rows GridWithIconsFragment lays out.
        buttonsAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // For 26 buttons i takes 0, 12 and 24, giving pages of 12, 12 and 2 buttons.
        for (int i = 0; i < partitions.size(); i += 12) {
            Bundle args = new Bundle();
            // The sublist is copied into an ArrayList, which is Serializable and so can go into
            // the Bundle.
            args.putSerializable("buttonList", new ArrayList<>(partitions.subList(i, Math.min(i + 12, partitions.size()))));
            GridWithIconsFragment fragment = new GridWithIconsFragment();
            fragment.setArguments(args);
            buttonsAdapter.addFragment(fragment);
        }
    }

    public void getMainPageItems() {
        // The spinner stays visible until one of the two callbacks hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getMainPage(new CallbackAdapter<HomeItem>() {
            @Override
            public void success(HomeItem item) {

                String cityName = Preferences.CITY_NAME.get("");
                String title = cityName.isEmpty() ? cityName : cityName.substring(0, 1).toUpperCase() + cityName.substring(1);
                if (getActivity() != null) {
                    ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
                mProgressBar.setVisibility(View.GONE);
                // The field is replaced before the attached check, so even a reply that arrives
                // after detach leaves its buttons here.
                partitions = item.getResponse().getResponseData().getButton();

                // If the fragment has been detached meanwhile, it stops before using the child
                // fragment manager or the activity.
                if (!isAdded()) {
                    return;
                }

                // addFragments has to run first so buttonsAdapter exists when it is set on the
                // pager.
                addFragments();
                mAdapter.setItems(partitions);
                buttonPager.setAdapter(buttonsAdapter);
                // The indicator is bound after the adapter is set, so its dot count matches the
                // number of pages.
                indicatorLaunch.setViewPager(buttonPager);


                advList = new ArrayList<>();
                for (HomeItem.ResponseDataBean.AdvBean adv : item.getResponse().getResponseData().getShares()) {
                    adv.setType("shares");
                }
                advList.addAll(Constants.advList);
                // The banner order changes on every load.
                Collections.shuffle(advList);

                advPager.setAdapter(new AdvImagePagerAdapter(advList, getActivity()));
                // A fake drag begun and ended at once, right after the adapter is set; ending it
                // reads the page at the scroll position, which the pager has made only when it
                // has banners and has been laid out.
                if (advPager.getChildCount() > 0) {
                    advPager.beginFakeDrag();
                    advPager.endFakeDrag();
                }

            }

            @Override
            public void failure(Throwable error) {
                // A failure after detach is ignored; otherwise the spinner is hidden and a short
                // toast asks the user to try again.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        // Loading starts on every resume, so returning to the screen always refreshes both banners
        // and buttons.
        getCelatItems();
        super.onResume();
    }

    public void onEvent(NetworkChangeEvent event) {
        // A change event only triggers a reload when the network is available.
        if (NetworkUtil.isNetworkAvailable()) {
            getCelatItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach keeps event delivery within the attached
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
