package com.valnelor.cities.board;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the classifieds and the forum as a user reaches and works them. */
@RunWith(RobolectricTestRunner.class)
public abstract class Board {

    /**
     * Runs once per class, before any test: every helper below waits on replies from the stub
     * backend, so it must be listening before the first activity starts.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StubBackend.start();
    }

    /** The app from the launcher, in Tomsk; the home screen loads the banners. */
    static MainActivity openApp() {
        StubBackend.chooseCity("tomsk", "Томск");
        // Constants.advList is static and outlives a test, so it is cleared here; the wait at the
        // end then ends only on banners loaded by this launch.
        Constants.advList.clear();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash started, not from a bare class, so it
        // gets whatever the splash put into that intent.
        StubBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        StubBackend.await(() -> !Constants.advList.isEmpty());
        return main;
    }

    /** The Menu tab, then its row with this id. */
    static void menuRow(MainActivity main, int rowId) {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(3).select();
        // The tab switch and the row click post work to the main looper; idling runs it, so the
        // next screen exists before the caller looks.
        idle();
        main.findViewById(rowId).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top: the last fragment added to the content area, or the activity. */
    static View screen(Activity activity) {
        Fragment top = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_area);
        // With no fragment in content_area this falls back to the whole window, so the helpers
        // work for plain activities too.
        return top != null ? top.getView() : activity.getWindow().getDecorView();
    }

    /** The list with this id on the screen once the replies are in and it has at least this many rows. */
    static RecyclerView list(Activity activity, int id, int rows) {
        // The list is looked up again on each try and once more at the end, because the screen on
        // top may be replaced while replies land.
        StubBackend.awaitReplies();
        StubBackend.await(() -> {
            RecyclerView list = screen(activity).findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        return screen(activity).findViewById(id);
    }

    /**
     * The row at this position, scrolled into view; scrolled again while a picture that came
     * meanwhile grows a row above and pushes it out.
     */
    static View row(RecyclerView list, int position) {
        // Scrolling and idling sit inside the wait. One scroll is not enough when a row above
        // grows after it.
        StubBackend.await(() -> {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            idle();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A link to an entity, as a browser hands it on. */
    static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://cities.test/" + path));
    }

    /** An NFC tag holding a link to an entity. */
    static Intent tag(String path) {
        NdefMessage message = new NdefMessage(NdefRecord.createUri("https://cities.test/" + path));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    /** Pulls the list down, as the swipe gesture does, and waits until the list has come again. */
    static void refresh(Activity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = screen(activity).findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field
        // mListener is read; renaming that field in the library breaks this. setRefreshing(true)
        // comes first, so the wait ends only when the screen clears it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StubBackend.await(() -> !swipe.isRefreshing());
    }

    /** Grants storage access and taps the photo button: the picker that the screen opened. */
    static Intent tapPhoto(Activity activity) {
        // Granted before the tap, so the next started activity is the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen(activity).findViewById(R.id.message_bottom_bar_upload).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a photo on the screen, writes this text and sends both. */
    static void send(Activity activity, String text) throws IOException {
        View screen = screen(activity);
        ((TextView) screen.findViewById(R.id.message_bottom_bar_edt)).setText(text);
        // The result is delivered as the answer to the very intent the screen started for the
        // picker.
        shadowOf(activity).receiveResult(tapPhoto(activity), Activity.RESULT_OK, StubBackend.picked());
        screen.findViewById(R.id.message_bottom_bar_send).performClick();
    }

    /** Edit on a row (a post, an ad or a comment), new text, then Edit again to save it. */
    static void edit(View row, int editId, int textId, String text) {
        // Edit works as a toggle: the first tap opens the text for editing, the second saves it.
        row.findViewById(editId).performClick();
        ((TextView) row.findViewById(textId)).setText(text);
        row.findViewById(editId).performClick();
    }

    /** A guest is shown the hint to sign in instead of the text field; it opens LoginActivity. */
    static void asksGuestToSignIn(Activity activity) {
        View hint = screen(activity).findViewById(R.id.message_bottom_bar_text_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        // getNextStartedActivity takes the intent off the queue, so a later call sees only newer
        // starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
