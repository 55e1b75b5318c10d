/*
 * Drives the app's start and main-screen flows under Robolectric against the stub backend: splash,
 * city choice, the main tabs, home page buttons, launcher and banners, the menu, toolbar search,
 * the web page and the call permission. Each test builds an activity, takes the intent it started
 * through next, and builds the following activity from that intent, so a flow is a chain of
 * screens. Replies arrive asynchronously, so the tests wait through StubBackend.await before
 * asserting, and frame advances the main looper so layouts and posted work run. The texts, find
 * and tap helpers walk the visible view tree by displayed text. State shared between steps lives
 * in Preferences and on the stub server, which the tests set through StubBackend.chooseCity and
 * signIn.
 */
package com.valnelor.cities.start;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnelor.cities.ChooseCityActivity;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.WebViewActivity;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.base.SearchResultFragment;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.AdvImagePagerAdapter;
import com.valnelor.cities.commercial.CommercialActivity;
import com.valnelor.cities.guide.GuideActivity;
import com.valnelor.cities.guide.OrganizationCategoryFragment;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.help.HelpActivity;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.main.HomePageFragment;
import com.valnelor.cities.main.MenuFragment;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserManager;
import com.valnelor.cities.news.NewsActivity;
import com.valnelor.cities.news.NewsListFragment;
import com.valnelor.cities.offers.OfferDetailsActivity;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start chain, the city choice, the main screen and its tabs, the home page, the
 * menu, search and the web page, from the launcher against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // The server is started before any test runs. cityWithNoBannersStillShowsItsHomePage calls
        // start again, both to get the StubServer whose data it edits and to reset that data
        // afterwards.
        StubBackend.start();
    }

    /** The intent the activity started last, once it has started one. */
    private static Intent next(Activity activity) {
        // Peeking leaves the intent in place while waiting. getNextStartedActivity then removes
        // it, so each later call to next waits for a newer start instead of returning the same
        // intent twice.
        StubBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper on, so the screens are laid out and drawn. */
    private static void frame() {
        // Idling the main looper for 100 ms of simulated time runs the queued work and any delayed
        // work due within that window, which includes layout, drawing and adapter updates posted
        // by replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The launcher with Tomsk chosen, up to the home page with its buttons. */
    private static MainActivity startMain() {
        // The city has to be stored before the splash runs. Without it, the splash opens the city
        // choice instead, as the first test shows.
        StubBackend.chooseCity("tomsk", "Томск");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash actually started, so it receives
        // whatever extras the splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
        RecyclerView buttons = main.findViewById(R.id.fr_main_buttons);
        // The buttons come from a server reply. Waiting for at least one item means the home page
        // has loaded before a test reads or taps it.
        StubBackend.await(() -> buttons.getAdapter().getItemCount() > 0);
        frame();
        return main;
    }

    /** The texts of the visible TextViews under the view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // INVISIBLE and GONE subtrees both contribute nothing, so only what a user could see is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. The walk is depth-first with a parent before its children,
        // so a row holding a title and a subtitle yields the title and then the subtitle.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Clicks the row or button that shows the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("No \"" + text + "\" on screen", view);
        // The text is usually on a label inside a row. Climbing to the first clickable ancestor
        // clicks the row or button the label belongs to.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        frame();
    }

    /**
     * Returns the first visible TextView whose whole text equals the given text, searching
     * depth-first. With duplicates the earliest one wins: in the city list, "Томск" matches the
     * row under the nearby-cities header before the one in the alphabetical list.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment shown(MainActivity main) {
        // A fragment replace committed by a click may still be pending. Executing it first makes
        // findFragmentById return the new fragment rather than the old one.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_area);
    }

    /** Waits for the reply that fills the list on the fragment's screen, so none comes after the test. */
    private static void loaded(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // Waits until the list has an adapter with more than one item. Waiting here means the
        // reply is handled inside the test that caused it.
        StubBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
    }

    private static void tab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        // Tab positions run from 0 to 3. The tests use 0 for the home page, 1 and 2 for screens
        // that open as separate activities, and 3 for the menu.
        tabs.getTabAt(position).view.performClick();
        frame();
    }

    /** The Menu tab, once its rows show (they wait for the news categories). */
    private static View menu(MainActivity main) {
        tab(main, 3);
        // The whole content area is returned, so later finds and taps search within the menu
        // fragment's views.
        View menu = main.findViewById(R.id.content_area);
        StubBackend.await(() -> menu.findViewById(R.id.layout_list_of_buttons).getVisibility() == View.VISIBLE);
        frame();
        return menu;
    }

    @Test
    public void startChecksTheTokenThenOpensTheCityChoiceOrTheHomeScreen() {
        assertTrue(Fresco.hasBeenInitialized());
        // A stale token with validation switched on makes the splash check the token with the
        // server before choosing where to go.
        Preferences.ACCESS_TOKEN.set("stale");
        Preferences.TOKEN_VALIDATION.set(true);
        UserManager.reloadUser();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertSame(splash, SplashActivity.Instance);
        // The token is rejected and no city is stored yet, so the splash goes to the city choice.
        assertEquals(ChooseCityActivity.class.getName(), next(splash).getComponent().getClassName());
        // The default passed is true, so reading false proves the flag was actually stored as
        // cleared after the check.
        assertFalse(Preferences.TOKEN_VALIDATION.get(true));
        assertTrue(splash.isFinishing());

        // Once a city is stored, a new splash goes straight to MainActivity.
        StubBackend.chooseCity("tomsk", "Томск");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void chooseCityListsNearAndAllCitiesAndTheTappedOneIsLoadedNext() {
        MainActivity main = startMain();
        // A stored position near Tomsk.
        Preferences.USER_COORDINATES_LATITUDE.set("56.5");
        Preferences.USER_COORDINATES_LONGITUDE.set("85.0");
        tap(menu(main), "Выбор города");
        Intent intent = next(main);
        assertEquals(ChooseCityActivity.class.getName(), intent.getComponent().getClassName());
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
        RecyclerView list = choose.findViewById(R.id.cities_list);
        StubBackend.await(() -> list.getAdapter().getItemCount() > 0);
        frame();
        // The nearby section comes first, holding only Tomsk, then the alphabetical list holding
        // Omsk and Tomsk. Each city row shows its name followed by its region.
        assertEquals(Arrays.asList("Города рядом", "Томск", "Томская область, Россия", "Все города по алфавиту",
                "Омск", "Омская область, Россия", "Томск", "Томская область, Россия"), texts(list));

        tap(list, "Омск");
        // Choosing a city writes the same index to both preferences, then finishes the choice
        // screen and starts MainActivity.
        assertEquals("omsk", Preferences.CITY_INDEX_FOR_URL.get(""));
        assertEquals("omsk", Preferences.CITY_INDEX_FOR_ANALITICS.get(""));
        assertTrue(choose.isFinishing());
        MainActivity omsk = Robolectric.buildActivity(MainActivity.class, next(choose)).setup().get();
        RecyclerView buttons = omsk.findViewById(R.id.fr_main_buttons);
        StubBackend.await(() -> buttons.getAdapter().getItemCount() > 0);
        frame();
        // The title follows the newly chosen city.
        assertEquals("Омск", omsk.getSupportActionBar().getTitle());
        tap(buttons, "Кафе");
        // Omsk's "Кафе" button carries a different category id from Tomsk's (1031 in
        // homePageShowsButtons...), which shows the buttons were reloaded for the new city.
        assertEquals("2031", shown(omsk).getArguments().getString("catID"));
        loaded(shown(omsk), R.id.fr_organization_list);
    }

    @Test
    public void mainScreenTabsOpenTheSectionsAndTheMenu() {
        MainActivity main = startMain();
        assertEquals("Томск", main.getSupportActionBar().getTitle());
        // Exactly four bottom tabs are expected, matching the positions the tab helper uses.
        assertEquals(4, ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabCount());
        tab(main, 1);
        assertEquals(GuideActivity.class.getName(), next(main).getComponent().getClassName());
        tab(main, 2);
        assertEquals(NewsActivity.class.getName(), next(main).getComponent().getClassName());
        menu(main);
        // The menu replaces the content area instead of starting an activity, and it retitles the
        // toolbar.
        assertTrue(shown(main) instanceof MenuFragment);
        assertEquals("Меню", main.getSupportActionBar().getTitle());
        tab(main, 0);
        assertTrue(shown(main) instanceof HomePageFragment);
        // Going back to the home page reloads it. The test waits for that reply before it ends.
        loaded(shown(main), R.id.fr_main_buttons);
        assertEquals("Томск", main.getSupportActionBar().getTitle());
    }

    @Test
    public void homePageShowsButtonsLauncherAndBannersAndReloadsWhenTheNetworkIsBack() {
        MainActivity main = startMain();
        List<String> titles = Arrays.asList("Новости", "Концерты", "Скидки", "Кафе", "Сайт города", "Такси");
        RecyclerView buttons = main.findViewById(R.id.fr_main_buttons);
        // The button grid and the single launcher page show the same six titles in the same order.
        assertEquals(titles, texts(buttons));
        ViewPager launcher = main.findViewById(R.id.fr_main_launcher_vp);
        assertEquals(1, launcher.getAdapter().getCount());
        assertEquals(titles, texts(launcher));

        // The banners show at once; the connection drops and comes back: the page loads again.
        ViewPager banners = main.findViewById(R.id.fr_main_offer_vp);
        assertEquals(3, banners.getAdapter().getCount());
        assertFalse(banners.isFakeDragging());
        // The old adapter is kept so the reload can be detected by identity: a new load installs a
        // new adapter.
        PagerAdapter before = banners.getAdapter();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved, cleared with a broadcast, then restored with a second
        // broadcast. The reload is awaited only after the second one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frame();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StubBackend.await(() -> banners.getAdapter() != before);
        assertEquals(3, banners.getAdapter().getCount());

        tap(buttons, "Скидки");
        Intent offer = next(main);
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        // The "Скидки" button opens an offer screen. The item id travels as a string extra.
        assertEquals("1301", offer.getStringExtra("itemID"));
        tap(buttons, "Кафе");
        Fragment category = shown(main);
        assertTrue(category instanceof OrganizationCategoryFragment);
        assertEquals("1031", category.getArguments().getString("catID"));
        loaded(category, R.id.fr_organization_list);
    }

    @Test
    public void cityWithNoBannersStillShowsItsHomePage() throws Exception {
        // Tomsk's banner list emptied on the stub server, until it is reset.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(StubBackend.start())).getAsJsonObject("content").getAsJsonObject("tomsk")
                .add("banners", new JsonArray());
        try {
            MainActivity main = startMain();
            assertEquals(6, texts(main.findViewById(R.id.fr_main_buttons)).size());
            assertEquals(1, ((ViewPager) main.findViewById(R.id.fr_main_launcher_vp)).getAdapter().getCount());
            ViewPager banners = main.findViewById(R.id.fr_main_offer_vp);
            // With no banners the pager has zero pages, while the buttons and the launcher still
            // load as usual.
            assertEquals(0, banners.getAdapter().getCount());
            assertFalse(banners.isFakeDragging());
        } finally {
            // Restarting the stub in finally restores the banners for the other tests, even when
            // an assertion fails.
            StubBackend.start();
        }
    }

    @Test
    public void menuShowsTheUserTheSectionsAndTheNewsCategories() {
        // Signing in before the launch makes the menu header show the user instead of the login
        // button.
        StubBackend.signIn("ivan@example.ru", "qwerty");
        MainActivity main = startMain();
        View menu = menu(main);
        // The header joins the stored name and surname with one space.
        assertEquals(Preferences.USER_NAME.get("") + " " + Preferences.USER_SURNAME.get(""),
                ((TextView) menu.findViewById(R.id.user_name_surname)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.nav_header_login_btn).getVisibility());

        tap(menu, "Спорт");
        Fragment news = shown(main);
        assertTrue(news instanceof NewsListFragment);
        // A news category row opens NewsListFragment in the content area, with the category id
        // passed as the "id" argument.
        assertEquals("1002", news.getArguments().getString("id"));
        loaded(news, R.id.fr_news_list);
        tap(menu, "Помощь");
        assertEquals(HelpActivity.class.getName(), next(main).getComponent().getClassName());
        tap(menu, "Реклама");
        assertEquals(CommercialActivity.class.getName(), next(main).getComponent().getClassName());
        menu.findViewById(R.id.nav_header_edit_btn).performClick();
        // The edit button starts a screen carrying "edit" as its destination extra.
        assertEquals("edit", next(main).getStringExtra("destination"));
    }

    @Test
    public void searchFromTheToolbarListsResultsThatOpenTheirDetails() {
        MainActivity main = startMain();
        // The action view has to be expanded before the SearchView can be read. setQuery with
        // submit true then fires the search as if the user had pressed enter.
        main.getToolbar().getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("кофе", true);
        Fragment results = shown(main);
        assertTrue(results instanceof SearchResultFragment);
        assertEquals("кофе", results.getArguments().getString("keyword"));
        RecyclerView list = main.findViewById(R.id.fr_search_list);
        StubBackend.await(() -> list.getAdapter() != null);
        frame();
        // The stub answers this keyword with two results. Tapping one by name opens its
        // organisation details with its id.
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, "Кофейня «Зерно»");
        Intent details = next(main);
        assertEquals(OrganizationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1401", details.getStringExtra("itemID"));
    }

    @Test
    public void failedSearchHidesItsProgressAndTellsTheUser() {
        MainActivity main = startMain();
        // Switching to Kazan after the home page has loaded sends the search to a city the stub
        // answers with a failure, the same failure homePageThatFailsToLoadSaysTryAgain relies on.
        StubBackend.chooseCity("kazan", "Казань");
        main.getToolbar().getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery("кофе", true);
        View results = shown(main).getView();
        // Waiting for the progress bar to be hidden shows the failure was handled. The toast asks
        // the user to try again.
        StubBackend.await(() -> results.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Попробуйте еще раз", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureTheMediaStoreNoLongerHasGivesAnEmptyPath() {
        Uri uri = Uri.parse("content://gallery/images/8");
        RoboCursor cursor = new RoboCursor();
        // The cursor has the DATA column but no rows, the way the media store answers for an image
        // it no longer has.
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[0][]);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
        // With no row to read, the path comes back as an empty string.
        assertEquals("", Util.getRealPathFromURI(RuntimeEnvironment.getApplication(), uri));
    }

    @Test
    public void launcherUrlButtonOpensTheWebPage() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.fr_main_launcher_vp), "Сайт города");
        Intent intent = next(main);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // The web page loads the launcher button's URL as given by the stub for Tomsk.
        assertEquals("https://city.example.ru/tomsk", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void launcherPhoneButtonCallsOnceThePermissionIsGranted() {
        MainActivity main = startMain();
        View launcher = main.findViewById(R.id.fr_main_launcher_vp);
        tap(launcher, "Такси");
        // Without CALL_PHONE, the first tap requests the permission. Robolectric records that
        // request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(main).getAction());
        assertEquals(1244, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts ACTION_CALL. The number is carried
        // in the scheme-specific part of the tel data.
        tap(launcher, "Такси");
        Intent call = next(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+7 900 555-55-01", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void bannersOpenTheirOrganisationPosterOrSite() {
        MainActivity main = startMain();
        // The banner list is static and filled by a reply, so the test waits until it holds all
        // three before copying it.
        StubBackend.await(() -> Constants.advList.size() == 3);
        AdvImagePagerAdapter adapter = new AdvImagePagerAdapter(new ArrayList<>(Constants.advList), main);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ((View) adapter.instantiateItem(new FrameLayout(main), i)).performClick();
            Intent intent = next(main);
            // Banners that open an app screen have a component and an itemID extra. A site banner
            // starts an implicit intent, so its data string is recorded instead.
            opened.add(intent.getComponent() == null ? intent.getDataString()
                    : intent.getComponent().getShortClassName() + " " + intent.getStringExtra("itemID"));
        }
        // One banner opens an organisation, one an announcement, and one the city's site, in that
        // order.
        assertEquals(Arrays.asList(".guide.OrganizationDetailsActivity 1401",
                ".announcements.AnncDetailsActivity 1202", "https://city.example.ru/tomsk"), opened);
    }

    @Test
    public void continueWithoutLoginReachesTheHomeScreenWithNoCityName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test name says this control continues without logging in. It starts MainActivity
        // directly.
        login.findViewById(R.id.main_btn_layout).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
        frame();
        // With no city name, the title is the empty string.
        assertEquals("", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void cityChosenForAScreenOpenedByALinkOnlyClosesTheChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class)
                .putExtra("ShouldBeenTerminated", true);
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, intent).setup().get();
        RecyclerView list = choose.findViewById(R.id.cities_list);
        StubBackend.await(() -> list.getAdapter().getItemCount() > 0);
        frame();
        // With duplicate texts, find takes the first "Томск" row in the list.
        tap(list, "Томск");
        assertEquals("tomsk", Preferences.CITY_INDEX_FOR_URL.get(""));
        assertTrue(choose.isFinishing());
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void homePageThatFailsToLoadSaysTryAgain() {
        StubBackend.chooseCity("kazan", "Казань");
        // The splash is only created, not started, and MainActivity is built without the splash's
        // intent.
        Robolectric.buildActivity(SplashActivity.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kazan's home page request fails. The test waits for the toast, then checks the progress
        // bar was hidden.
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void menuLeftBeforeTheNewsCategoriesComeEndsQuietly() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        // Switching to the menu and straight back, without running the looper, leaves the
        // news-category reply to arrive after the menu fragment is gone.
        tabs.getTabAt(3).view.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        tabs.getTabAt(0).view.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Waiting for all outstanding replies lets the late reply be handled. The test passes if
        // that ends without an error and the home page is still shown.
        StubBackend.awaitReplies();
        assertTrue(shown(main) instanceof HomePageFragment);
    }

    @Test
    public void menuForAGuestOffersLoginAndTheExitRowReadsEntry() {
        MainActivity main = startMain();
        View menu = menu(main);
        // For a guest, the exit row reads as a login entry, the login button shows and the name
        // line is hidden.
        assertEquals("Войти", ((TextView) menu.findViewById(R.id.exit_title)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.nav_header_login_btn).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.user_name_surname).getVisibility());
        // The header's login button starts LoginActivity.
        menu.findViewById(R.id.nav_header_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
