/*
 * Runs the help and advertising screens against the stub server. Each test reaches the screen from
 * the Menu tab as a user would, waits for the text the screen fetches, fills in the form, and
 * checks both the toast and the fields the server received. setUp starts the server and picks a
 * city before each test, and mServer keeps that server so that a test can read the forms posted to
 * each endpoint. The last test sends the city's requests to a closed port to exercise the failure
 * path.
 */
package com.valnelor.cities.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.commercial.CommercialActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help and advertising, each opened from its Menu row, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Read by endpoint name; for example, received("help").get(0) is the first form posted to
     * help.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = StubBackend.start();
        StubBackend.chooseCity("tomsk", "Томск");
    }

    /** The start: Splash, then MainActivity, its Menu tab, the row; the activity it starts. */
    private static <T extends Activity> T openFromMenu(int rowId, Class<T> cls) {
        // The splash screen finishes once it has started the main screen. Its started intent is
        // handed to MainActivity so that screen starts exactly as the splash screen asked.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubBackend.await(() -> splash.isFinishing());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(3).select();
        // Tab 3 is the Menu. Idling lets its fragment attach so that the row id can be found.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here if the row started some other screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void awaitText(Activity activity, int id) {
        // The text comes from the server, so the check waits until it is non-empty.
        StubBackend.await(() -> ((TextView) activity.findViewById(id)).getText().length() > 0);
    }

    @Test
    public void helpShowsTextAndVideoAndSendsTheForm() {
        HelpActivity help = openFromMenu(R.id.help, HelpActivity.class);
        awaitText(help, R.id.fr_help_text);
        assertEquals("Напишите нам, если что-то не работает или есть вопрос.",
                ((TextView) help.findViewById(R.id.fr_help_text)).getText().toString().trim());
        assertEquals(View.VISIBLE, help.findViewById(R.id.youtube_frame).getVisibility());
        // The progress bar is hidden once the text has loaded.
        assertEquals(View.GONE, help.findViewById(R.id.progress_bar).getVisibility());

        type(help, R.id.fr_help_name_edt, "Иван");
        type(help, R.id.fr_help_phone_edt, "+79001234567");
        type(help, R.id.fr_help_email_edt, "ivan@example.ru");
        type(help, R.id.fr_help_question_edt, "Как добавить организацию?");
        help.findViewById(R.id.fr_help_send_btn).performClick();
        // The toast appears with the reply to the send, so the server holds the form by the time
        // it shows.
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Ваш запрос успешно отправлен", ShadowToast.getTextOfLatestToast());
        Map<String, String> form = mServer.received("help").get(0);
        assertEquals("Иван", form.get("name"));
        assertEquals("+79001234567", form.get("phone"));
        assertEquals("ivan@example.ru", form.get("email"));
        // The question is posted in the details field.
        assertEquals("Как добавить организацию?", form.get("details"));
        // A successful send clears the question field.
        assertEquals("", ((EditText) help.findViewById(R.id.fr_help_question_edt)).getText().toString());
    }

    @Test
    public void commercialShowsTextAndVideoAndSendsTheForm() {
        CommercialActivity ads = openFromMenu(R.id.commercial, CommercialActivity.class);
        awaitText(ads, R.id.fr_commercial_text);
        assertTrue(((TextView) ads.findViewById(R.id.fr_commercial_text)).getText().toString()
                .contains("Разместите рекламу в приложении"));
        assertEquals(View.VISIBLE, ads.findViewById(R.id.youtube_frame).getVisibility());

        type(ads, R.id.fr_commercial_name_edt, "Мария");
        type(ads, R.id.fr_commercial_phone_edt, "+79007654321");
        type(ads, R.id.fr_commercial_email_edt, "maria@example.ru");
        ads.findViewById(R.id.fr_commercial_email_send_btn).performClick();
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Ваш запрос успешно отправлен", ShadowToast.getTextOfLatestToast());
        // The advertising form goes to add with its fields renamed: the name as title, the phone
        // as description and the email as contacts.
        Map<String, String> form = mServer.received("add").get(0);
        assertEquals("Мария", form.get("title"));
        assertEquals("+79007654321", form.get("description"));
        assertEquals("maria@example.ru", form.get("contacts"));
        // A successful send clears the name field as well.
        assertEquals("", ((EditText) ads.findViewById(R.id.fr_commercial_name_edt)).getText().toString());
    }

    /**
     * A click with every field empty sends nothing; one field filled is enough. The second send is
     * awaited, so a form the first click had sent would be on the server by then.
     */
    @Test
    public void emptyFormsSendNothingOneFieldIsEnough() {
        HelpActivity help = openFromMenu(R.id.help, HelpActivity.class);
        // With every field empty, the click sends no request and shows no toast, so the wait for
        // one toast counts only the second send.
        help.findViewById(R.id.fr_help_send_btn).performClick();
        type(help, R.id.fr_help_question_edt, "Вопрос");
        help.findViewById(R.id.fr_help_send_btn).performClick();
        StubBackend.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, mServer.received("help").size());
        // Fields left blank are sent as empty strings.
        assertEquals("", mServer.received("help").get(0).get("name"));

        CommercialActivity ads = openFromMenu(R.id.commercial, CommercialActivity.class);
        // The same check for advertising; the toast count now reaches two because the help toast
        // is still counted.
        ads.findViewById(R.id.fr_commercial_email_send_btn).performClick();
        type(ads, R.id.fr_commercial_email_edt, "oleg@example.ru");
        ads.findViewById(R.id.fr_commercial_email_send_btn).performClick();
        StubBackend.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, mServer.received("add").size());
        assertEquals("oleg@example.ru", mServer.received("add").get(0).get("contacts"));
    }

    @Test
    public void helpAndAdvertisingThatFailToLoadSayTryAgain() {
        // Points the city requests at port 1 on loopback only while reloadCity builds them;
        // finally restores the setting for later tests.
        String url = System.getProperty("cities.api.url");
        System.setProperty("cities.api.url", "http://127.0.0.1:1");
        try {
            CitiesManager.reloadCity();
        } finally {
            System.setProperty("cities.api.url", url);
        }
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Each screen must show the retry toast and hide its progress bar when the load fails.
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, help.findViewById(R.id.progress_bar).getVisibility());

        CommercialActivity ads = Robolectric.buildActivity(CommercialActivity.class).setup().get();
        // The second toast is the one from the advertising screen.
        StubBackend.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Попробуйте еще раз", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ads.findViewById(R.id.progress_bar).getVisibility());
    }
}
