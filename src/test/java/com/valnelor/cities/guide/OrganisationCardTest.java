/*
 * Drives the organisation details screen through Robolectric and checks what each of its controls
 * does, using the screen-opening and row-lookup helpers inherited from GuideScreens. One long test
 * walks a card reached from the guide list through its picture dialog, its address, phone and site
 * intents, its info tab with the video, its offers list and the toolbar call. The other tests
 * cover a card whose details never load, cards opened from a web link or an NFC tag, writing,
 * editing and deleting reviews, a signed-in user who shares a reviewer's first name, and a phone
 * tap made before the call permission exists. Started intents are taken off the activity's shadow
 * in start order, so each check consumes the intent its own click produced.
 */
package com.valnelor.cities.guide;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.OrganisationDetailsItem;
import com.valnelor.cities.network.UserManager;
import com.valnelor.cities.network.UserRegisterItem;
import com.valnelor.cities.offers.OfferDetailsActivity;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The organisation card (OrganizationDetailsActivity): what it shows, what its parts open, and
 * its reviews.
 */
public class OrganisationCardTest extends GuideScreens {

    /**
     * Resource id of the reviews RecyclerView. It is looked up again after every change rather
     * than cached, because editing a review installs a new adapter.
     */
    private static final int REVIEWS = R.id.fr_organization_reviews_list;

    /**
     * Takes the next started intent off the shadow and asserts its action. Each intent can be
     * taken only once, so a second call for the same click finds the next start or null; a null
     * then fails on getAction.
     */
    private static Intent started(Activity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void cardFromListShowsPicturesContactsInfoVideoSharesAndActs() {
        GuideActivity guide = openGuide();
        // The first row of the first category's leaf list is the café whose title the card is
        // checked against.
        RecyclerView cafes = openLeaf(guide, list(guide, R.id.fr_guide_categories_list), 0);
        row(cafes, 0).performClick();
        OrganizationDetailsActivity card = shown(follow(guide, OrganizationDetailsActivity.class), "Кофейня «Зерно»");

        // pictures: a tap on the pager's page shows them full screen until closed
        ViewPager pager = card.findViewById(R.id.fr_organization_details_pager);
        // Measures and lays out the pager so that it has a page child to tap; the 1080x600 size
        // only needs to be non-zero.
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 600);
        pager.getChildAt(0).performClick();
        // The page click opened this dialog, the full-screen picture viewer, and its close button
        // must dismiss it.
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen.isShowing());
        fullScreen.findViewById(R.id.image_close).performClick();
        assertFalse(fullScreen.isShowing());

        // contacts: the address opens a map, the phone calls, the site opens in the browser
        ShadowPackageManager packages = shadowOf(card.getPackageManager());
        // Registers an activity that answers ACTION_VIEW for geo: URIs, so the address click has a
        // handler to start.
        ComponentName maps = new ComponentName("ru.example.maps", "ru.example.maps.MapActivity");
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(maps, geo);
        // Runs the main-looper work pending within a second before the address row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View address = row(list(card, R.id.fr_organization_address_rv), 0);
        assertEquals("ул. Садовая, 5", text(address, R.id.address));
        address.findViewById(R.id.layout_address).performClick();
        // The URI holds the coordinates, then the street address as the q parameter.
        assertEquals("geo:56.4856,84.9496?q=ул. Садовая, 5", started(card, Intent.ACTION_VIEW).getData().toString());
        // ACTION_CALL needs the phone permission. Because it is granted first, the tap calls at
        // once; the last test covers a tap made before the grant.
        grantPhone();
        row(list(card, R.id.fr_organization_tell_rv), 0).findViewById(R.id.tell).performClick();
        // getSchemeSpecificPart drops the tel: scheme, leaving the number exactly as the row shows
        // it.
        assertEquals("+7 900 111-11-01", started(card, Intent.ACTION_CALL).getData().getSchemeSpecificPart());
        row(list(card, R.id.fr_organization_url_rv), 0).findViewById(R.id.url).performClick();
        assertEquals("http://zerno.example.ru", started(card, Intent.ACTION_VIEW).getDataString());

        // the info tab: the description and the video, whose player loads once the network is
        // reported up
        ((TabLayout) card.findViewById(R.id.fr_organization_details_tabs)).getTabAt(1).select();
        // Searched from the window's decor view, so the text is found wherever the selected tab
        // put it; trim removes the whitespace around the rendered description.
        assertEquals("Кофе и десерты в центре города.", text(card.getWindow().getDecorView(), R.id.fr_organization_info_text).trim());
        ViewGroup video = card.findViewById(R.id.youtube_frame);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The connectivity broadcast is what lets the player load. Idling the main looper delivers
        // it before the frame's child is read.
        card.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The player's WebView is the first child of the frame's first child.
        WebView player = (WebView) ((ViewGroup) video.getChildAt(0)).getChildAt(0);
        // The player page is loaded with loadDataWithBaseURL, and only its base URL is checked.
        assertEquals("https://www.youtube.com", shadowOf(player).getLastLoadDataWithBaseURL().baseUrl);

        // its shares: a tap opens the offer
        RecyclerView shares = list(card, R.id.shares);
        // The offer buttons appear once the offers reply has been bound. Waiting on the second
        // row's button makes sure both rows are ready before their texts are compared.
        StubBackend.await(() -> row(shares, 1).findViewById(R.id.button).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Скидка 20% на кофе", "Бизнес-ланч"), texts(shares, R.id.description));
        row(shares, 0).findViewById(R.id.button).performClick();
        Intent offer = shadowOf(card).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        // The offer screen gets the offer's id under the same itemID extra that the card itself is
        // opened with.
        assertEquals("1301", offer.getStringExtra("itemID"));

        // the call in the toolbar dials the organisation's number
        shadowOf(card).clickMenuItem(R.id.action_call);
        // The toolbar action dials the same first number that the phone row shows.
        assertEquals("+7 900 111-11-01", started(card, Intent.ACTION_CALL).getData().getSchemeSpecificPart());
    }

    @Test
    public void cardNotLoadedIgnoresPictureContactsTabAndCall() {
        // Item 1499 is opened directly and its details never fill the card, so every control
        // checked below must do nothing.
        OrganizationDetailsActivity card = Robolectric.buildActivity(OrganizationDetailsActivity.class,
                new Intent().putExtra("itemID", "1499")).setup().get();
        // Waits for all outstanding stub replies so the card has settled before the clicks.
        StubBackend.awaitReplies();
        card.findViewById(R.id.fr_organization_details_image).performClick();
        // With no details loaded, a picture tap opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        TabLayout tabs = card.findViewById(R.id.fr_organization_details_tabs);
        // Switching to the info tab and back must not fail when there is nothing to bind.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        grantPhone();
        shadowOf(card).clickMenuItem(R.id.action_call);
        // The permission is granted here, so the absence of a started intent means the card had no
        // number to dial.
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void cardFromLinkOrTagGoesBackThroughSplash() {
        // Opened by an ACTION_VIEW link whose last path segment is the organisation id; the title
        // check shows that the id was read from the URI.
        OrganizationDetailsActivity linked = shown(Robolectric.buildActivity(OrganizationDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://cities.test/organizations/1403"))).setup().get(),
                "Аптека «Здоровье»");
        // Going back from a card opened by a link starts SplashActivity.
        linked.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());

        // An NFC discovery intent carrying one NDEF message with a single URI record; the card
        // takes the organisation id from that URI, as it does from a link.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[]{new NdefMessage(NdefRecord.createUri("https://cities.test/organizations/1404"))});
        shown(Robolectric.buildActivity(OrganizationDetailsActivity.class, tag).setup().get(), "Спортмастерская");
    }

    @Test
    public void reviewsWrittenWithTextAndPhotoThenEditedAndDeleted() throws IOException {
        // A guest sees no text field, only a prompt, and tapping the prompt starts LoginActivity.
        OrganizationDetailsActivity guestCard = open("1401", "Кофейня «Зерно»");
        assertEquals(View.GONE, guestCard.findViewById(R.id.message_bottom_bar_edt).getVisibility());
        guestCard.findViewById(R.id.message_bottom_bar_text_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guestCard).getNextStartedActivity().getComponent().getClassName());

        // Signs in on the stub server so that the card opened next shows the input field and can
        // mark the user's own review.
        StubBackend.signIn("maria@example.ru", "secret");
        OrganizationDetailsActivity card = open("1401", "Кофейня «Зерно»");
        ((TabLayout) card.findViewById(R.id.fr_organization_details_tabs)).getTabAt(2).select();
        ((EditText) card.findViewById(R.id.message_bottom_bar_edt)).setText("Уютно и вкусно");
        // Sending the text grows the list from one review to two, with the new review in row 1.
        card.findViewById(R.id.message_bottom_bar_send).performClick();
        StubBackend.await(() -> list(card, REVIEWS).getAdapter().getItemCount() == 2);
        View own = row(list(card, REVIEWS), 1);
        assertEquals("Уютно и вкусно", text(own, R.id.item_post_text));
        assertEquals("Мария Соколова", text(own, R.id.item_post_username));
        // Edit is offered only on the signed-in user's own review: it is visible on row 1 and gone
        // on the other reviewer's row 0.
        assertEquals(View.VISIBLE, own.findViewById(R.id.item_post_edit).getVisibility());
        assertEquals(View.GONE, row(list(card, REVIEWS), 0).findViewById(R.id.item_post_edit).getVisibility());

        // a photo from the gallery, sent without text
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permissions granted, upload starts a pick for a result.
        // StubBackend.picked() answers it as the gallery would, and the added marker then shows.
        card.findViewById(R.id.message_bottom_bar_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, StubBackend.picked());
        assertEquals(View.VISIBLE, card.findViewById(R.id.message_bottom_bar_upload_added).getVisibility());
        // Sent with empty text; the count reaching three shows that a photo-only review is
        // accepted.
        card.findViewById(R.id.message_bottom_bar_send).performClick();
        StubBackend.await(() -> list(card, REVIEWS).getAdapter().getItemCount() == 3);

        // edit: the pencil makes the text editable, the check sends it
        RecyclerView.Adapter<?> before = list(card, REVIEWS).getAdapter();
        // Row 1 is looked up again because the rows have been rebound since the earlier lookup.
        own = row(list(card, REVIEWS), 1);
        // The first pencil tap makes the text editable and the second tap sends it.
        own.findViewById(R.id.item_post_edit).performClick();
        ((EditText) own.findViewById(R.id.item_post_text)).setText("Уютно, вкусно, недорого");
        own.findViewById(R.id.item_post_edit).performClick();
        // A successful edit replaces the adapter, and that replacement is what is awaited, since
        // the row count does not change.
        StubBackend.await(() -> list(card, REVIEWS).getAdapter() != before);
        assertEquals("Уютно, вкусно, недорого", text(row(list(card, REVIEWS), 1), R.id.item_post_text));
        // Deleting the edited review brings the count back from three to two.
        row(list(card, REVIEWS), 1).findViewById(R.id.item_post_delete).performClick();
        StubBackend.await(() -> list(card, REVIEWS).getAdapter().getItemCount() == 2);

        // Asks the server directly: after the delete, the photo-only review sits at index 1 and
        // must still carry its image.
        Reply<OrganisationDetailsItem> server = new Reply<>();
        CitiesManager.getInstance().getOrganisationItemById("1401", "", null, server);
        assertNotNull(server.get().getResponse().getComments().get(1).getImage());
    }

    @Test
    public void reviewersNamesakeGetsNoEditOrDelete() {
        // Registers a second user with the existing reviewer's first name but a different surname;
        // get waits for the registration reply.
        Reply<UserRegisterItem> signUp = new Reply<>();
        UserManager.getInstance().register("oleg.k@example.ru", "pass", "Олег", "Кузнецов", null, signUp);
        signUp.get();
        StubBackend.signIn("oleg.k@example.ru", "pass");
        OrganizationDetailsActivity card = open("1401", "Кофейня «Зерно»");
        ((TabLayout) card.findViewById(R.id.fr_organization_details_tabs)).getTabAt(2).select();
        View review = row(list(card, REVIEWS), 0);
        // A matching first name is not enough: the review belongs to another user, so no edit
        // control appears.
        assertEquals("Олег Смирнов", text(review, R.id.item_post_username));
        assertEquals(View.GONE, review.findViewById(R.id.item_post_edit).getVisibility());
    }

    @Test
    public void phoneTappedBeforeThePermissionIsNotCalledOnTheGrant() {
        // No phone permission has been granted for item 1404, so the tap only requests it.
        OrganizationDetailsActivity card = open("1404", "Спортмастерская");
        View phone = row(list(card, R.id.fr_organization_tell_rv), 0).findViewById(R.id.tell);
        phone.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(card).getLastRequestedPermission();
        // Clears the starts made so far, so that any call caused by the grant would be the next
        // intent found.
        shadowOf(card).clearNextStartedActivities();
        grantPhone();
        // Delivers a granted result for that earlier request; the call tapped before the grant
        // must not be placed now.
        card.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(card).getNextStartedActivity());
        // A fresh tap, made with the permission in place, calls the organisation's number.
        phone.performClick();
        assertEquals("+7 900 444-44-01", started(card, Intent.ACTION_CALL).getData().getSchemeSpecificPart());
    }
}
