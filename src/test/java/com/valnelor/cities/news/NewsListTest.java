/*
 * Drives the news lists under Robolectric against the stub backend: the News tab, a category
 * picked from the Menu tab, the home page buttons, banner rows mixed into the list, the "Загрузить
 * ещё" footer and pull to refresh. Banners come from the static Constants.advList. noBanners
 * empties it before each test and some tests fill it from the server, so whether banner rows
 * appear depends on that field. rows lays a list out in a very tall frame and collects its row
 * texts, so a whole page is compared in one assertion. pull calls the refresh listener directly.
 * The stub backend is started only once for the whole class.
 */
package com.valnelor.cities.news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.base.adapter.NewsListAdapter;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CelatItem;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.NewsItem;
import com.valnelor.cities.offers.OfferDetailsActivity;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news lists: the News tab, a category from the Menu or a home button, banners, "more" and
 * pull to refresh, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubBackend.start();
    }

    /** No banners until a test loads them, as before the home page has. */
    @Before
    public void noBanners() {
        // Constants.advList is static and outlives a test, so without this reset a test that loads
        // banners would change the rows seen by the tests after it.
        Constants.advList = new ArrayList<>();
    }

    /** The banners as HomePageFragment stores them. */
    private static List<CelatItem.ResponseBean> banners() {
        // Asks the server for the current city's banners through CitiesManager; this is the list
        // the tests put into Constants.advList.
        Reply<CelatItem> reply = new Reply<>();
        CitiesManager.getInstance().getCelatList(reply);
        return reply.get().getResponse();
    }

    /** The texts of the rows the list shows, laid out in a tall frame. */
    static List<String> rows(RecyclerView list) {
        // An exact 1080 by 100000 frame is tall enough for the pages these tests load, so
        // getChildCount covers the loaded rows rather than one screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row adds the texts of whichever title, date and footer views it has, in that
            // order; a row with none of them adds nothing.
            for (int id : new int[]{R.id.item_news_title, R.id.news_date, R.id.more_btn}) {
                if (row.findViewById(id) != null) {
                    rows.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return rows;
    }

    private static RecyclerView loadedList(View root) {
        RecyclerView list = root.findViewById(R.id.fr_news_list);
        // Requires more than one row before returning, so a lone row is not taken for a loaded
        // page.
        StubBackend.await(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** What a pull on the layout ends with: its listener called. */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is a private field of SwipeRefreshLayout, read by reflection so the listener
        // can be called without a touch gesture; if the library renames the field,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** After the last page the refresh brings "more" back (removeButton's mend must not lose it). */
    @Test
    public void newsTabListsTopDatesBannersThenMoreThenRefresh() throws Exception {
        StubBackend.chooseCity("tomsk", "Томск");
        // Banners are loaded here, so page 1 has the banner row "Кофейня «Зерно»" among its news
        // rows.
        Constants.advList = banners();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = loadedList(activity.findViewById(R.id.content_area));
        List<String> page1 = List.of("Главное", "Мэрия Томска открыла новый сквер",
                "2024-05-20", "Мэрия Томска открыла новый сквер",
                "2024-05-19", "Кофейня «Зерно»", "Футбольный клуб Томска вышел в финал",
                "2024-05-18", "В Томске пройдёт ночь музеев", "Загрузить ещё");
        // Page 1 is ten texts ending with the footer; after the refresh below the adapter count of
        // 10 matches it one row per text.
        assertEquals(page1, rows(list));

        // The next page replaces the footer: 9 rows without it plus 5 new ones give 14. Positions
        // 9 to 13 are the new rows, with no footer after them, because this is the last page.
        list.findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> list.getAdapter().getItemCount() == 14);
        assertEquals(List.of("2024-05-17", "Ремонт дорог в Томске", "Рок-фестиваль",
                "2024-05-16", "Городской марафон"), rows(list).subList(9, 14));

        // The refresh must bring page 1 back exactly, footer included, with the count at 10 again.
        pull(activity.findViewById(R.id.swipe_refresh_layout));
        StubBackend.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(page1, rows(list));
    }

    /** A failed "more" gives the button back, and the next one loads the page it missed. */
    @Test
    public void failedMoreSaysTryAgainAndTheNextMoreLoadsThePage() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = loadedList(activity.findViewById(R.id.content_area));
        // Lays the list out so that findViewById below finds the footer among its children.
        rows(list);
        // Kazan is the city whose requests fail on the stub in these tests, so the next "more"
        // fails.
        StubBackend.chooseCity("kazan", "Казань");
        list.findViewById(R.id.more_btn).performClick();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // No banners are loaded in this test, so page 1 has nine texts and the footer is back at
        // index 8.
        assertEquals("Загрузить ещё", rows(list).get(8));

        StubBackend.chooseCity("tomsk", "Томск");
        list.findViewById(R.id.more_btn).performClick();
        // The missed page then loads: 8 rows without the footer plus 4 new ones give 12, and the
        // four new texts are read from index 8.
        StubBackend.await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(List.of("2024-05-17", "Ремонт дорог в Томске", "2024-05-16", "Городской марафон"),
                rows(list).subList(8, 12));
    }

    /** A refresh whose reply comes after the screen has closed ends quietly. */
    @Test
    public void listClosedBeforeItsReplyTakesNoReply() throws Exception {
        StubBackend.chooseCity("tomsk", "Томск");
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
        loadedList(news.get().findViewById(R.id.content_area));
        // The pulled refresh is still out when the activity is destroyed; awaitReplies lets its
        // reply arrive, and the test passes if handling it throws nothing.
        pull(news.get().findViewById(R.id.swipe_refresh_layout));
        news.pause().stop().destroy();
        StubBackend.awaitReplies();
    }

    /** The list's reply must not put "Новости" over the category's title. */
    @Test
    public void categoryFromMenuListsItUnderItsTitle() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        loadedList(activity.findViewById(R.id.content_area));
        TabLayout tabs = activity.findViewById(R.id.bottom_tab_layout);
        // Tab 3 is the tab whose selection shows layout_list_of_buttons, the Menu's category
        // buttons.
        tabs.getTabAt(3).select();
        StubBackend.await(() -> activity.findViewById(R.id.layout_list_of_buttons).getVisibility() == View.VISIBLE);
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.layout_list_of_buttons).findViewsWithText(found, "Спорт", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Idling the main looper runs the fragment change the tap queued, so content_area holds
        // the category's NewsListFragment.
        shadowOf(Looper.getMainLooper()).idle();

        NewsListFragment fragment = (NewsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_area);
        RecyclerView list = loadedList(fragment.getView());
        assertEquals(List.of("2024-05-19", "Футбольный клуб Томска вышел в финал",
                "2024-05-16", "Городской марафон"), rows(list));
        assertEquals("Спорт", activity.getSupportActionBar().getTitle());
    }

    /** A home page button, as the main screen that the splash screen opens shows it. */
    private static void tapHomeButton(MainActivity activity, String title) {
        // Waits for the home buttons, lays them out so their views exist, taps the parent of the
        // first view that shows the title, then idles the main looper so the fragment change or
        // activity start the tap caused takes effect.
        RecyclerView buttons = activity.findViewById(R.id.fr_main_buttons);
        StubBackend.await(() -> buttons.getAdapter().getItemCount() > 0);
        buttons.measure(0, 0);
        buttons.layout(0, 0, 1080, 2000);
        ArrayList<View> found = new ArrayList<>();
        buttons.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeButtonsOpenACategoryOrAnItem() {
        StubBackend.chooseCity("tomsk", "Томск");
        // Only create is run on the splash activity; nothing it starts is followed.
        Robolectric.buildActivity(SplashActivity.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapHomeButton(activity, "Новости");
        NewsListFragment fragment = (NewsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_area);
        // The home Новости button opens a list whose texts at positions 2 to 6 are checked here,
        // under the action bar title "Город".
        assertEquals(List.of("2024-05-20", "Мэрия Томска открыла новый сквер", "2024-05-17",
                "Кофейня «Зерно»", "Ремонт дорог в Томске"), rows(loadedList(fragment.getView())).subList(2, 7));
        assertEquals("Город", activity.getSupportActionBar().getTitle());

        // A fresh MainActivity for Omsk, where the "Новость дня" button opens the details of item
        // 2102 directly instead of a list.
        StubBackend.chooseCity("omsk", "Омск");
        MainActivity omsk = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapHomeButton(omsk, "Новость дня");
        Intent details = shadowOf(omsk).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2102", details.getStringExtra("itemID"));
    }

    /** The shares id goes under "itemID" as a String; as an Integer the offer opened empty. */
    @Test
    public void offerBannerOpensItsOffer() {
        StubBackend.chooseCity("omsk", "Омск");
        Constants.advList = new ArrayList<>();
        // Only banners with a non-zero shares id are kept, so the banner row in the list is one
        // that leads to an offer.
        for (CelatItem.ResponseBean banner : banners()) {
            if (banner.getSharesId() != 0) {
                Constants.advList.add(banner);
            }
        }
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = loadedList(activity.findViewById(R.id.content_area));
        rows(list);
        // Child 5 is that banner's row in this list; the tap must start OfferDetailsActivity.
        list.getChildAt(5).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is opened for real and its title awaited, which checks that the id
        // arrives in a form the offer screen can load.
        OfferDetailsActivity offer = Robolectric.buildActivity(OfferDetailsActivity.class, intent).setup().get();
        TextView title = offer.findViewById(R.id.fr_offer_details_title);
        StubBackend.await(() -> title.getText().length() > 0);
        assertEquals("Скидка 20% на кофе", title.getText().toString());
    }

    /**
     * "More" must stop counting the footer it removes, or the button stays while the page loads,
     * and a page added under the footer must be reported at its own rows.
     */
    @Test
    public void moreHidesTheButtonThenReportsTheRowsItAdds() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = loadedList(activity.findViewById(R.id.content_area));
        rows(list);
        list.findViewById(R.id.more_btn).performClick();
        // Right after the tap the count is 8: the nine loaded rows minus the footer, which the
        // adapter stops counting at once.
        assertEquals(8, list.getAdapter().getItemCount());

        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        StubBackend.await(() -> adapter.getItemCount() == 12);
        // The footer is switched back on by hand, so the next page is added while it shows.
        adapter.setHasLoadButton(true);
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
                inserted.add(count);
            }
        });
        Reply<NewsItem> page = new Reply<>();
        // Page 2 is fetched straight from the server and handed to loadMoreNews, bypassing the
        // screen's own request.
        CitiesManager.getInstance().getNewsListByCategoryId(null, 2, page);
        adapter.loadMoreNews(new ArrayList<>(page.get().getResponse().getList()));
        // The insert must be reported at 12, just after the twelve rows already there and so above
        // the footer, with a count of 2.
        assertEquals(List.of(12, 2), inserted);
    }
}
