/*
 * Drives the news details screen under Robolectric: each test picks a city on the stub backend,
 * opens NewsDetailsActivity from an intent, and checks its views, the intents it starts, its
 * toasts and its dialogs. The open helper builds the activity and waits until the title is filled
 * and outstanding replies have come back, so later assertions see a settled screen. comments lays
 * the comment list out so its rows exist to be read or tapped. stored reads the server's own copy
 * of an item's comments, which shows what a send, edit or delete really changed on the backend.
 */
package com.valnelor.cities.news;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.NewsDetailsItem;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.Before;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One news item: opened from the list, a search, a link or a tag; its pictures, source and
 * comments, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {

    /**
     * Starts the stub backend once for the class; resetServer calls the same start again before
     * every test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubBackend.start();
    }

    /** Each test starts from the data file's content. */
    @Before
    public void resetServer() throws Exception {
        StubBackend.start();
    }

    /**
     * Builds an explicit intent for the details screen with the item id as a String extra under
     * "itemID", the key and type the news list puts on the intent it starts.
     */
    private static Intent item(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("itemID", id);
    }

    /**
     * setup runs the activity through create, start, resume and visible. The title stays empty
     * until the item's reply is bound, so a non-empty title marks the first load, and awaitReplies
     * then lets any request still in flight land before the caller asserts. An item that never
     * loads keeps its title empty, so the unknown-item test builds its activity without this
     * helper.
     */
    private static ActivityController<NewsDetailsActivity> open(Intent intent) {
        ActivityController<NewsDetailsActivity> controller = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
        TextView title = controller.get().findViewById(R.id.fr_news_details_title);
        StubBackend.await(() -> title.getText().length() > 0);
        StubBackend.awaitReplies();
        return controller;
    }

    /**
     * Reads a TextView's text by id; the two overloads differ only in searching a whole activity
     * or a single row view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The comments list laid out, so that its rows exist. */
    private static RecyclerView comments(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.fr_news_details_comments_list);
        // measure(0, 0) passes an unspecified spec of size 0 both ways; the layout into a 1080 by
        // 2000 box is what makes the layout manager create child views, and without it getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The comments the server holds for the item. */
    private static List<CommentsBean> stored(String id) {
        Reply<NewsDetailsItem> reply = new Reply<>();
        // Goes to the server through CitiesManager instead of reading the screen's adapter, so an
        // assertion on the result shows what the backend holds, not what the list happens to
        // display.
        CitiesManager.getInstance().getNewsItemById(id, "", null, reply);
        return reply.get().getResponse().getComments();
    }

    @Test
    public void itemFromTheListShowsItsContent() {
        // Each test picks its city before any screen starts, because that choice decides which
        // data the stub serves.
        StubBackend.chooseCity("tomsk", "Томск");
        NewsActivity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.fr_news_list);
        // Waits for more than one item because child 1 is tapped below: child 0 is the top row
        // that NewsListTest's page begins with, and child 1 is the first news row, item 1101, as
        // the extra asserted below confirms.
        StubBackend.await(() -> rows.getAdapter().getItemCount() > 1);
        // Called only to measure and lay the list out in a tall frame so its children exist; the
        // texts it returns are not used.
        NewsListTest.rows(rows);
        rows.getChildAt(1).performClick();
        // getNextStartedActivity takes the intent the tap recorded without starting anything, so
        // the test opens it itself through open.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("1101", intent.getStringExtra("itemID"));

        NewsDetailsActivity activity = open(intent).get();
        assertEquals("Мэрия Томска открыла новый сквер", text(activity, R.id.fr_news_details_title));
        assertEquals("2024-05-20 10:00:00", text(activity, R.id.fr_news_details_date));
        assertEquals("На улице Садовая открыли сквер с фонтаном и скамейками.", text(activity, R.id.fr_news_details_text).trim());
        // One page in the pager means item 1101 has exactly one picture, and its visible video
        // frame sets it apart from the search test's item, which has none.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.fr_news_details_vp)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtube_frame).getVisibility());
        // The first comment row is the comment that ownCommentEditedThenDeleted later rewrites and
        // deletes.
        View comment = comments(activity).getChildAt(0);
        assertEquals("Мария Соколова", text(comment, R.id.item_comment_username));
        assertEquals("Отличное место для прогулок!", text(comment, R.id.item_comment_text));
    }

    /** fillInfo must not read the video's url of an item that has none, which crashed. */
    @Test
    public void searchResultOpensAnItemWithoutVideo() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsActivity main = Robolectric.buildActivity(NewsActivity.class).setup().get();
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // The second argument submits the query; idling the main looper runs the work the submit
        // posted, so the search request goes out.
        search.setQuery("Футбольный", true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = main.findViewById(R.id.fr_search_list);
        // The adapter can still be null right after the submit, so it is checked before its count;
        // "Футбольный" must match exactly one item.
        StubBackend.await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        // Laid out by hand, as in comments(), so that the single result row exists to be tapped.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 2000);
        results.getChildAt(0).performClick();

        NewsDetailsActivity activity = open(shadowOf(main).getNextStartedActivity()).get();
        assertEquals("Футбольный клуб Томска вышел в финал", text(activity, R.id.fr_news_details_title));
        assertEquals(View.GONE, activity.findViewById(R.id.youtube_frame).getVisibility());
    }

    @Test
    public void linkOrTagOpensItsItemAndBackGoesToSplash() {
        StubBackend.chooseCity("tomsk", "Томск");
        // This intent has no "itemID" extra, so item 1103 is reachable only through the link's
        // data; the asserted title shows that this is the item that was loaded.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cities.test/news/1103"))
                .setClass(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
        NewsDetailsActivity activity = open(link).get();
        assertEquals("В Томске пройдёт ночь музеев", text(activity, R.id.fr_news_details_title));
        // For a screen opened from a link, Back starts the splash screen, as the assertion below
        // expects.
        activity.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same check for an NFC tag: the link sits in a URI record of an NDEF message under
        // EXTRA_NDEF_MESSAGES, and the screen must load item 1104 from it.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setClass(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{
                        new NdefMessage(NdefRecord.createUri("https://cities.test/news/1104"))});
        activity = open(tag).get();
        assertEquals("Ремонт дорог в Томске", text(activity, R.id.fr_news_details_title));
        activity.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureOpensFullScreenAndItsButtonCloses() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsDetailsActivity activity = open(item("1101")).get();
        ViewPager pager = activity.findViewById(R.id.fr_news_details_vp);
        // Laying the pager out at 1080 by 600 makes it create its page views; child 0 is the first
        // picture's page.
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 600);
        pager.getChildAt(0).performClick();
        // getLatestDialog returns the dialog created most recently, here the full-screen viewer
        // that the tap opened.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.findViewById(R.id.image_close).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void sourceOpensInTheBrowser() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsDetailsActivity activity = open(item("1101")).get();
        activity.findViewById(R.id.fr_news_details_source).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The source address of item 1101 must reach the browser intent unchanged as its data.
        assertEquals("http://news.example.ru/tomsk/1101", intent.getDataString());
    }

    @Test
    public void unknownItemSaysTryAgainKeepsTheCommentAndItsSourceOpensNothing() {
        StubBackend.chooseCity("tomsk", "Томск");
        // open() is not used here: it waits for a non-empty title, and an item the server lacks
        // never fills one, so the test waits for the toast instead.
        NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, item("9999")).setup().get();
        StubBackend.await(() -> "Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast()));
        StubBackend.awaitReplies();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // With no item loaded the source has no address, so the tap must start nothing.
        activity.findViewById(R.id.fr_news_details_source).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // a comment that could not be sent stays in the field
        ((EditText) activity.findViewById(R.id.message_bottom_bar_edt)).setText("Молодцы!");
        activity.findViewById(R.id.message_bottom_bar_send).performClick();
        // The field is awaited, not read once, so the failed send's reply has time to arrive, and
        // it must leave the text in place.
        StubBackend.await(() -> "Молодцы!".equals(text(activity, R.id.message_bottom_bar_edt)));
    }

    @Test
    public void guestHintOpensLogin() {
        StubBackend.chooseCity("tomsk", "Томск");
        NewsDetailsActivity activity = open(item("1102")).get();
        // No one signs in during this test; the text field is hidden, and the hint view in its
        // place leads to the login screen.
        assertEquals(View.GONE, activity.findViewById(R.id.message_bottom_bar_edt).getVisibility());
        activity.findViewById(R.id.message_bottom_bar_text_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInCommentAppearsAfterTheReply() {
        StubBackend.chooseCity("tomsk", "Томск");
        // With this user signed in on the stub, the new row below is expected to carry the name
        // Иван Петров.
        StubBackend.signIn("ivan@example.ru", "qwerty");
        NewsDetailsActivity activity = open(item("1102")).get();
        ((EditText) activity.findViewById(R.id.message_bottom_bar_edt)).setText("Молодцы!");
        activity.findViewById(R.id.message_bottom_bar_send).performClick();
        // Item 1102 starts with no comments, as the photo test confirms on the server, so a count
        // of 1 means the sent comment came back in the reply and was bound.
        StubBackend.await(() -> comments(activity).getAdapter().getItemCount() == 1);
        View comment = comments(activity).getChildAt(0);
        assertEquals("Иван Петров", text(comment, R.id.item_comment_username));
        assertEquals("Молодцы!", text(comment, R.id.item_comment_text));
    }

    /**
     * The photo comes back from the gallery after onStart has asked for the item again, and that
     * reply must not clear it, or Send has nothing to send.
     */
    @Test
    public void photoFromTheGalleryIsSentAfterTheReload() throws Exception {
        StubBackend.chooseCity("tomsk", "Томск");
        StubBackend.signIn("ivan@example.ru", "qwerty");
        ActivityController<NewsDetailsActivity> controller = open(item("1102"));
        NewsDetailsActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.message_bottom_bar_upload).performClick();
        // The upload button first asks for storage permission under request code 1244; the gallery
        // pick follows only the permission result.
        assertEquals(1244, shadow.getLastRequestedPermission().requestCode);
        // Granting the permission on the shadow application and then calling
        // onRequestPermissionsResult by hand stands in for the user accepting the system dialog,
        // which Robolectric does not show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1244, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // StubBackend.picked supplies the result data that the gallery would return.
        Intent picked = StubBackend.picked();
        // Leaving for the gallery and coming back runs pause, stop and restart; restart ends in
        // onStart, which asks for the item again. The result is handed in before resume, the order
        // in which Android delivers onActivityResult ahead of onResume.
        controller.pause().stop().restart();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        controller.resume();
        // The hidden progress bar marks the reload's reply as handled; the photo marker must still
        // be visible after it.
        StubBackend.await(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_bottom_bar_upload_added).getVisibility());
        // nor does the reload of a later return post it
        controller.pause().stop().restart().resume();
        StubBackend.awaitReplies();
        // The server still holds no comment for 1102, so nothing was posted without Send.
        assertTrue(stored("1102").isEmpty());

        activity.findViewById(R.id.message_bottom_bar_send).performClick();
        StubBackend.await(() -> comments(activity).getAdapter().getItemCount() == 1);
        // The one stored comment carries an image, so the photo picked before both reloads is the
        // one that was sent.
        assertNotNull(stored("1102").get(0).getImage());
    }

    @Test
    public void ownCommentEditedThenDeleted() {
        StubBackend.chooseCity("tomsk", "Томск");
        // The test signs in as the author of 1101's only comment, so that row shows the edit and
        // delete controls used below.
        StubBackend.signIn("maria@example.ru", "secret");
        NewsDetailsActivity activity = open(item("1101")).get();
        View comment = comments(activity).getChildAt(0);
        // Edit is tapped twice: once before typing, to start editing, and once after, to save; the
        // server's copy is then awaited until it holds the new text.
        comment.findViewById(R.id.item_comment_edit).performClick();
        ((EditText) comment.findViewById(R.id.item_comment_text)).setText("Гуляем там с детьми");
        comment.findViewById(R.id.item_comment_edit).performClick();
        StubBackend.await(() -> "Гуляем там с детьми".equals(stored("1101").get(0).getComment()));

        // the row taken again: onStart's reload may have bound the list anew meanwhile
        comments(activity).getChildAt(0).findViewById(R.id.item_comment_delete).performClick();
        // An empty adapter together with an empty server copy shows that the delete reached both
        // the screen and the backend.
        StubBackend.await(() -> comments(activity).getAdapter().getItemCount() == 0);
        assertTrue(stored("1101").isEmpty());
    }
}
