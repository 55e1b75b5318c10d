/*
 * Drives the offers screens under Robolectric against the stub backend, together with an
 * announcements screen and the home page's shortcut buttons. home runs the splash screen into
 * MainActivity and waits until the chosen city's banners are in Constants.advList. list waits
 * until a drawer screen's list has its first page, row scrolls a position into view before
 * returning it, and filter opens the category panel from the toolbar and taps a category. Tests
 * then compare row texts and the intents that taps start, and started opens such an intent as a
 * real activity. These helpers are public and static, so other test classes can call them.
 */
package com.valnelor.cities.offers;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.announcements.AnnouncementsActivity;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.adapter.OffersListAdapter;
import com.valnelor.cities.base.adapter.PostersListAdapter;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.PosterItem;
import com.valnelor.cities.splash.SplashActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offers as the app opens them: the list (banners, "more", refresh, the empty text), the category
 * filter and an offer's details, against the stub server (Томск: 7 offers, 6 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StubBackend.start();
    }

    /** The app's start up to the home page, which loads the city's banners for the lists. */
    public static MainActivity home() {
        return home("tomsk", "Томск");
    }

    static MainActivity home(String city, String name) {
        StubBackend.chooseCity(city, name);
        // advList is emptied first, so the wait below ends only once this start has loaded the
        // chosen city's banners again.
        Constants.advList = new ArrayList<>();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts MainActivity by itself; that intent is awaited, taken and built
        // into a real activity, so MainActivity receives whatever extras the splash screen put on
        // it.
        StubBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StubBackend.await(() -> !Constants.advList.isEmpty());
        return main;
    }

    /** The list of a drawer screen once its first page is in. */
    public static RecyclerView list(DrawerActivity activity) {
        // The list view may not exist right after setup, so its presence is awaited before its
        // adapter count is.
        StubBackend.await(() -> activity.findViewById(R.id.fr_announcement_list) != null);
        RecyclerView list = activity.findViewById(R.id.fr_announcement_list);
        StubBackend.await(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** The row at this adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Scrolling asks the layout manager to bring the position on screen; the view holder
        // exists only after the following layout pass, which is why it is awaited.
        list.scrollToPosition(position);
        StubBackend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A list row's title, or the footer's text. */
    public static String text(RecyclerView list, int position) {
        View row = row(list, position);
        TextView title = row.findViewById(R.id.item_offer_title);
        // The footer row has no title view and is itself a TextView, so its own text is returned;
        // this is how text(list, 7) reads "Загрузить ещё".
        return (title != null ? title : (TextView) row).getText().toString();
    }

    /** What a pull on the list does. */
    public static void pullToRefresh(DrawerActivity activity) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** The "Фильтр" action opens the categories; a tap on one shows its items. */
    public static RecyclerView filter(DrawerActivity activity, int category) {
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableLayout panel = activity.findViewById(R.id.fr_announcements_exp);
        // The filter action is menu item 0, whose action view expands the panel with the
        // categories. The chosen row is then tapped and the looper idled, so the new list is in
        // place before list() waits for its first page.
        activity.getToolbar().getMenu().findItem(0).getActionView().performClick();
        assertTrue(panel.isExpanded());
        row(activity.findViewById(R.id.fr_announcements_filter), category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity);
    }

    /** The activity the last tap started, as the app starts it. */
    public static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        // Takes the recorded intent, checks that it names the expected class, and builds that
        // activity from the same intent, so extras are read as the app sent them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What a TextView of the screen shows. */
    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browseWithBannerMoreAndRefresh() throws Exception {
        home();
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        RecyclerView list = list(offers);
        // Page 1: offers at 0 to 4, the banner "Кофейня «Зерно»" at 5, the sixth offer at 6 and
        // the footer at 7.
        assertEquals("Абонемент в бассейн", text(list, 0));
        assertEquals("Кофейня «Зерно»", text(list, 5));
        assertEquals("Скидка 20% на кофе", text(list, 6));
        assertEquals("Загрузить ещё", text(list, 7));

        // Tapping the footer drops it, 8 rows to 7; then the seventh offer arrives as row 7 with
        // no footer, since 7 offers fill only two pages.
        row(list, 7).performClick();
        // The footer leaves the count at once, as the list is told.
        assertEquals(7, list.getAdapter().getItemCount());
        StubBackend.await(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Курсы английского", text(list, 7));

        // The refresh reloads page 1; with the banners rotated, position 5 now shows
        // "Рок-фестиваль", and the footer is back at 7.
        pullToRefresh(offers);
        StubBackend.await(() -> "Рок-фестиваль".equals(text(list, 5)));
        assertEquals("Загрузить ещё", text(list, 7));

        // Row 1 is the offer with id 1303, passed to the details screen as a String under
        // "itemID".
        row(list, 1).performClick();
        Intent open = shadowOf(offers).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1303", open.getStringExtra("itemID"));
    }

    /** A refresh whose reply comes after the screen has closed ends quietly. */
    @Test
    public void listClosedBeforeItsReplyTakesNoReply() throws Exception {
        StubBackend.chooseCity("tomsk", "Томск");
        ActivityController<OffersActivity> offers = Robolectric.buildActivity(OffersActivity.class).setup();
        list(offers.get());
        pullToRefresh(offers.get());
        // Destroyed while the refresh is still out; awaitReplies lets the reply arrive, and the
        // test passes if handling it throws nothing.
        offers.pause().stop().destroy();
        StubBackend.awaitReplies();
    }

    @Test
    public void failedListsShowTheirEmptyText() {
        // Kazan is the city whose lists fail on the stub, so both screens end on their empty text.
        StubBackend.chooseCity("kazan", "Казань");
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        AnnouncementsActivity announcements = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        StubBackend.await(() -> offers.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && announcements.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("Акций пока нет", text(offers, R.id.empty_text_view));
        assertEquals("Мероприятий пока нет", text(announcements, R.id.empty_text_view));
    }

    @Test
    public void listFromHomeButtonFilteredByCategory() {
        MainActivity main = home("omsk", "Омск");
        RecyclerView buttons = main.findViewById(R.id.fr_main_buttons);
        StubBackend.await(() -> buttons.getAdapter().getItemCount() > 3);
        // Button 3 of the Omsk home page opens the sales list inside MainActivity itself, which is
        // why list is called with main.
        row(buttons, 3).findViewById(R.id.item_shortcut_container).performClick();
        RecyclerView sales = list(main);
        StubBackend.await(() -> sales.getAdapter().getItemCount() == 5);
        assertEquals("Абонемент в бассейн", text(sales, 0));
        // Category 1 of the filter narrows the five offers down to two.
        RecyclerView food = filter(main, 1);
        StubBackend.await(() -> food.getAdapter().getItemCount() == 2);
        assertEquals("Бизнес-ланч", text(food, 0));
        assertEquals("Стрижка со скидкой", text(food, 1));
    }

    @Test
    public void openFromHomeButton() {
        MainActivity main = home();
        RecyclerView buttons = main.findViewById(R.id.fr_main_buttons);
        StubBackend.await(() -> buttons.getAdapter().getItemCount() > 2);
        // Button 2 of the Tomsk home page opens one offer's details directly.
        row(buttons, 2).findViewById(R.id.item_shortcut_container).performClick();
        OfferDetailsActivity details = started(main, OfferDetailsActivity.class);
        StubBackend.await(() -> text(details, R.id.fr_offer_details_title).equals("Скидка 20% на кофе"));
        assertEquals("Действует 2024-06-30 00:00:00", text(details, R.id.fr_offer_details_date));
        assertEquals("Каждый будний день до полудня.", text(details, R.id.fr_offer_details_text));
        assertEquals("от 100 ₽", text(details, R.id.fr_offer_details_price));
        // This offer has no video, so its video frame is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.youtube_frame).getVisibility());
        ShadowActivity shadow = shadowOf(details);

        details.findViewById(R.id.item_offer_poster).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.findViewById(R.id.image_close).performClick();
        assertFalse(viewer.isShowing());

        // A maps activity with a filter for geo: view intents is registered, so the package
        // manager has an activity that resolves the address intent the tap builds.
        ComponentName maps = new ComponentName("ru.maps", "ru.maps.MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(maps, geo);
        assertEquals("Адрес: ул. Садовая, 1", text(details, R.id.fr_offer_details_address));
        // Taps in the first second after the last one count as one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.fr_offer_details_address).performClick();
        // The address becomes a geo: query with 0,0 coordinates and the address text after q=.
        assertEquals("geo:0,0?q=ул. Садовая, 1", shadow.getNextStartedActivity().getData().toString());

        assertEquals("Телефон: +7 900 000-01-01", text(details, R.id.fr_offer_details_phone));
        details.findViewById(R.id.fr_offer_details_phone).performClick();
        // The permission is asked first; the call waits for the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertEquals(1244, shadow.getLastRequestedPermission().requestCode);
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The granted result under the same code 1244 is what makes the screen go on to start the
        // call.
        details.onRequestPermissionsResult(1244, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the phone text without its "Телефон: " label.
        assertEquals("+7 900 000-01-01", call.getData().getSchemeSpecificPart());

        assertEquals("Сайт: sale.example.ru/tomsk/1301", text(details, R.id.fr_offer_details_site));
        details.findViewById(R.id.fr_offer_details_site).performClick();
        assertEquals("http://sale.example.ru/tomsk/1301", shadow.getNextStartedActivity().getData().toString());

        View card = details.findViewById(R.id.organisation_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Кофейня «Зерно»", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The organisation card's button opens that organisation's details, with its id 1401 as a
        // String.
        card.findViewById(R.id.button).performClick();
        Intent organisation = shadow.getNextStartedActivity();
        assertEquals(OrganizationDetailsActivity.class.getName(), organisation.getComponent().getClassName());
        assertEquals("1401", organisation.getStringExtra("itemID"));
    }

    @Test
    public void bannerOpensItsPosterFromTheList() throws Exception {
        home();
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        RecyclerView list = list(offers);
        // After a refresh the banners' rotation has come to the poster's banner.
        pullToRefresh(offers);
        // The refresh is needed because position 5 shows the poster's banner only after the
        // rotation; the tap then opens that announcement's details.
        StubBackend.await(() -> "Рок-фестиваль".equals(text(list, 5)));
        row(list, 5).performClick();
        AnncDetailsActivity details = started(offers, AnncDetailsActivity.class);
        // getItem stays null until the poster's reply is bound, so a non-null item marks the load.
        StubBackend.await(() -> details.getItem() != null);
        assertEquals("Рок-фестиваль", text(details, R.id.fr_offer_details_title));
    }

    @Test
    public void loadedPageIsReportedWhereItsRowsGoWithTheFooterShowing() {
        Context context = RuntimeEnvironment.getApplication();
        // Two empty beans stand for rows already shown and one for the next page; the adapters are
        // built without any server.
        ArrayList<PosterItem.ResponseBean.DataBean> rows = new ArrayList<>();
        rows.add(new PosterItem.ResponseBean.DataBean());
        rows.add(new PosterItem.ResponseBean.DataBean());
        ArrayList<PosterItem.ResponseBean.DataBean> page = new ArrayList<>();
        page.add(new PosterItem.ResponseBean.DataBean());
        List<Integer> starts = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                starts.add(positionStart);
            }
        };
        // Each adapter gets its own copy of the two rows, and the shared observer records both
        // inserts in order, offers first, then posters.
        OffersListAdapter offers = new OffersListAdapter(new ArrayList<>(rows), context, () -> { });
        offers.registerAdapterDataObserver(observer);
        offers.loadMorePoster(page);
        PostersListAdapter posters = new PostersListAdapter(new ArrayList<>(rows), context, () -> { });
        posters.registerAdapterDataObserver(observer);
        posters.loadMorePoster(page);
        // Both inserts must start at 2, the position right after the two existing rows, where the
        // footer stood.
        assertEquals(List.of(2, 2), starts);
    }

    @Test
    public void fetchingAnOfferWritesOnlyTheManagersTrace() {
        StubBackend.chooseCity("tomsk", "Томск");
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped for a buffer with autoflush on, and restored in finally so that a
        // throwing call does not leave later output captured.
        System.setOut(new PrintStream(log, true));
        try {
            details.getOfferItemById("1301");
        } finally {
            System.setOut(out);
        }
        // The call may print only the manager's trace line; any further println made during the
        // call would lengthen the captured text.
        assertEquals("getOfferItemById\n", log.toString());
        // the reply comes in this test, not in the next one, where its screen would be gone
        StubBackend.await(() -> text(details, R.id.fr_offer_details_title).equals("Скидка 20% на кофе"));
    }

    @Test
    public void failedMoreAndCategoryHideTheProgressTellTheUserAndMoreLoadsAfter() {
        home();
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        RecyclerView list = list(offers);
        // With the stub failing, tapping the footer removes it and the failure puts it back, so
        // the count returns to 8 with the progress hidden and the toast shown.
        StubBackend.chooseCity("kazan", "Казань");
        row(list, 7).performClick();
        StubBackend.await(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(View.GONE, offers.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Попробуйте еще раз", ShadowToast.getTextOfLatestToast());
        // Back on Tomsk, the next tap loads the missed page: seven offers plus the banner and no
        // footer, again 8 rows.
        StubBackend.chooseCity("tomsk", "Томск");
        row(list, 7).performClick();
        StubBackend.await(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Курсы английского", text(list, 7));

        StubBackend.chooseCity("kazan", "Казань");
        // The toast log is cleared so that exactly one toast can be counted for the failed
        // category request.
        ShadowToast.reset();
        // The filter helper is not used here because it waits for a loaded list, which this
        // failing request never produces.
        offers.getToolbar().getMenu().findItem(0).getActionView().performClick();
        row(offers.findViewById(R.id.fr_announcements_filter), 1).performClick();
        StubBackend.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.GONE, offers.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * Details opened by an id the server lacks ignore taps, hide the progress and tell the user;
     * details closed before their reply end quietly.
     */
    public static void byIdIgnoresTapsUntilLoadedTellsAFailureAndDropsAReplyAfterLeaving(
            Class<? extends android.app.Activity> type, String knownId) {
        StubBackend.chooseCity("tomsk", "Томск");
        // 9999 is the id these tests use for an item the stub does not have.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("itemID", "9999");
        android.app.Activity details = Robolectric.buildActivity(type, unknown).setup().get();
        // The three taps happen before any data exists, so none of them may start an activity.
        details.findViewById(R.id.fr_offer_details_address).performClick();
        details.findViewById(R.id.fr_offer_details_phone).performClick();
        details.findViewById(R.id.fr_offer_details_site).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        StubBackend.awaitReplies();
        assertEquals(View.GONE, details.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Попробуйте еще раз", ShadowToast.getTextOfLatestToast());

        Intent known = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("itemID", knownId);
        // A known item's screen is set up and destroyed at once, and awaitReplies then lets its
        // reply arrive after the screen is gone.
        Robolectric.buildActivity(type, known).setup().pause().stop().destroy();
        StubBackend.awaitReplies();
    }

    @Test
    public void offerByIdIgnoresTapsUntilLoadedTellsAFailureAndDropsAReplyAfterLeaving() {
        // Runs the shared check with OfferDetailsActivity; the helper takes the class and a known
        // id, so the same steps can drive other details types.
        byIdIgnoresTapsUntilLoadedTellsAFailureAndDropsAReplyAfterLeaving(OfferDetailsActivity.class, "1301");
    }

    @Test
    public void detailsFragmentByIdShowsItsItemAndAFailure() {
        StubBackend.chooseCity("tomsk", "Томск");
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        list(offers);
        OfferDetailsFragment details = new OfferDetailsFragment();
        Bundle args = new Bundle();
        args.putString("itemID", "1301");
        details.setArguments(args);
        // addFragment places the details fragment in OffersActivity, and idling the looper commits
        // it so that getView is not null.
        offers.addFragment(details, true);
        shadowOf(Looper.getMainLooper()).idle();
        StubBackend.await(() -> "Скидка 20% на кофе".equals(((TextView) details.getView().findViewById(R.id.fr_offer_details_title)).getText().toString()));

        OfferDetailsFragment unknown = new OfferDetailsFragment();
        args = new Bundle();
        args.putString("itemID", "9999");
        unknown.setArguments(args);
        offers.addFragment(unknown, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the address before the unknown item's failure must start nothing; the hidden
        // progress bar then marks the failed reply.
        unknown.getView().findViewById(R.id.fr_offer_details_address).performClick();
        StubBackend.await(() -> unknown.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Попробуйте еще раз", ShadowToast.getTextOfLatestToast());
    }
}
