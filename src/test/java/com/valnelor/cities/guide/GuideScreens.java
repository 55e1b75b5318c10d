package com.valnelor.cities.guide;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide's screens as the app opens them, in Tomsk, against the stub server; what the tests
 * of the guide and favourites share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideScreens {

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once per class and again before each test. The city is set anew each time
        // because tests switch it to Kazan.
        StubBackend.start();
    }

    @Before
    public void chooseCity() throws IOException {
        StubBackend.start();
        StubBackend.chooseCity("tomsk", "томск");
    }

    /** The app from its launcher to the home screen. */
    static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes after starting the home screen, and that intent is the one
        // MainActivity is built from.
        StubBackend.await(splash::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Starts the activity that the given one has just started, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast if the tap started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static GuideActivity openGuide() {
        MainActivity main = launch();
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(1).select();
        return follow(main, GuideActivity.class);
    }

    /** The list with the given id in the screen on top, once it shows rows. */
    static RecyclerView list(Activity activity, int id) {
        // A one-element array, because the lambda may only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        StubBackend.await(() -> (list[0] = top(activity).findViewById(id)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0);
        // Rows only get view holders once laid out. The tall 1080x4000 area lays out enough rows
        // for row() to find them.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1080, 4000);
        return list[0];
    }

    /** The screen on top: the view of the fragment last added to the content area, if any. */
    static View top(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (activity instanceof DrawerActivity) {
            for (Fragment fragment : ((DrawerActivity) activity).getSupportFragmentManager().getFragments()) {
                // The last fragment in content_area that has a view wins, and fragments without a
                // view are skipped.
                view = fragment.getView() != null && fragment.getId() == R.id.content_area ? fragment.getView() : view;
            }
        }
        return view;
    }

    static View row(RecyclerView list, int position) {
        // Only rows laid out by list() have a holder. For any other position this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** Taps a row and waits for the organisations of the leaf it opens. */
    static RecyclerView openLeaf(GuideActivity guide, RecyclerView categories, int position) {
        row(categories, position).performClick();
        return list(guide, R.id.fr_organization_list);
    }

    static void grantPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** The card as the lists open it, by the organisation id, once it shows the organisation. */
    static OrganizationDetailsActivity open(String itemID, String name) {
        return shown(Robolectric.buildActivity(OrganizationDetailsActivity.class,
                new Intent().putExtra("itemID", itemID)).setup().get(), name);
    }

    static OrganizationDetailsActivity shown(OrganizationDetailsActivity card, String name) {
        // String.valueOf keeps a null title from throwing while the card is still loading. Waiting
        // for the replies keeps late answers from landing mid-test.
        StubBackend.await(() -> name.equals(String.valueOf(card.getSupportActionBar().getTitle())));
        StubBackend.awaitReplies();
        return card;
    }
}
