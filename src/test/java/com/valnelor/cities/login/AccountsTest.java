/*
 * Covers the account flows reached from the Menu tab: sign-in, sign-up with a gallery photo,
 * password reset, profile edit, log-out, Facebook and VK sessions, continuing as a guest, and the
 * failure paths. A stub server is started once for the class, then reset and given a city before
 * each test. The helpers build Splash and then MainActivity with its Menu tab open, click a Menu
 * view through to a LoginActivity, and wait on fragments, toasts and started activities. Gallery
 * answers photo picks as the media provider, and usersAt and answeringEmpty point account requests
 * at a dead port or at a server that always errors. Results are checked through the UI, the stored
 * Preferences and the forms the server received.
 */
package com.valnelor.cities.login;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.valnelor.cities.R;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserLoginFBItem;
import com.valnelor.cities.network.UserLoginItem;
import com.valnelor.cities.network.UserManager;
import com.valnelor.cities.news.NewsDetailsActivity;
import com.valnelor.cities.splash.SplashActivity;
import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import backend.StubServer;
import ru.n3trvmqq.cities.utils.FavoritesStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the Menu tab through LoginActivity's fragments, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The bytes written to the picked file. A downloaded user photo is compared with them to show
     * the upload arrived unchanged.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 7, 8, 9};

    /**
     * Static so that every test talks to the same server, which is reset before each test.
     */
    private static StubServer sServer;

    /** The gallery: answers the picked image's row with the file's path, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        /**
         * The path returned by every query; pickPhoto sets it before it registers the provider.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and order: every query yields one row whose DATA
         * column holds sPath.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as image/png.
            return "image/png";
        }

        /**
         * Writes change nothing: insert creates no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once for the whole class rather than once per test.
        sServer = StubBackend.start();
    }

    @Before
    public void chooseCity() throws IOException {
        // Resets the server before each test so that received() holds only the current test's
        // forms.
        sServer.reset();
        StubBackend.chooseCity("tomsk", "томск");
    }

    @After
    public void noVkToken() {
        // Drops any VK token a test set, so the next test starts with none;
        // failedVkSignInLeavesFormUsable depends on that.
        VK.setTestToken(null);
    }

    /** The app from its launcher to the home screen, with the Menu tab open. */
    private static MainActivity openMenu() {
        // The splash screen finishes after starting the main screen, whose intent it then hands
        // over.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubBackend.await(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        // Tab 3 is the Menu. The wait covers the button list being both inflated and visible,
        // since the fragment only arrives after the tab is selected.
        tabs.getTabAt(3).select();
        StubBackend.await(() -> main.findViewById(R.id.layout_list_of_buttons) != null
                && main.findViewById(R.id.layout_list_of_buttons).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Clicks a view of the Menu and opens the LoginActivity it started. */
    private static LoginActivity openLogin(MainActivity main, int id) {
        // Every Menu view used here, the exit row included, starts LoginActivity. The same intent
        // is passed on, so each view opens its own form.
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Clicks a view and waits for the view another fragment brings. */
    private static void click(Activity activity, int id, int awaitedId) {
        // Waits until a view of the next fragment exists, so that typing does not go into the
        // fragment being replaced.
        activity.findViewById(id).performClick();
        StubBackend.await(() -> activity.findViewById(awaitedId) != null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) {
        // Compares against the latest toast only, so an earlier toast with the same text would
        // satisfy the wait at once.
        StubBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity has started MainActivity. */
    private static void awaitMain(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent in place, so the get below can read it and consume it.
        StubBackend.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the photo button and answers the gallery with a picked image holding PHOTO. */
    private static void pickPhoto(Activity activity, int buttonId) throws IOException {
        // The file is written first, its path is handed to Gallery, and Gallery is then registered
        // under the media authority.
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PHOTO);
        }
        Gallery.sPath = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Granted first so that the button opens the picker instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A start for a result is also recorded among the plain starts. Consuming it here stops a
        // later awaitMain from finding the picker instead of MainActivity.
        shadowOf(activity).getNextStartedActivity(); // the same start, off the plain list
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A content URI under the media authority, which Gallery maps to the file holding PHOTO.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** Builds the account requests against the address, as a start with that setting does. */
    private static void usersAt(String address) {
        // Only the requests built by reloadUser use the given address. Because finally restores
        // the setting, later builds go to the stub again.
        String url = System.getProperty("cities.api.url");
        System.setProperty("cities.api.url", address);
        try {
            UserManager.reloadUser();
        } finally {
            System.setProperty("cities.api.url", url);
        }
    }

    /** A server that answers every request with the HTTP status and no body. */
    private static String answeringEmpty(int status) throws IOException {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the status with no response body; closing the exchange ends the
            // reply.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] download(String url) throws IOException {
        // Reads the whole body at the URL so it can be compared with PHOTO.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void signInFromMenuShowsUserInMenu() {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        type(login, R.id.fr_sign_in_email_edt, "ivan@example.ru");
        type(login, R.id.fr_sign_in_pass_edt, "qwerty");
        login.findViewById(R.id.fr_sign_in_enter_btn).performClick();
        awaitMain(login);
        // Sign-in finishes the login screen after it starts the main screen.
        assertTrue(login.isFinishing());

        // A new Menu reads the user that sign-in stored.
        MainActivity main = openMenu();
        assertEquals("Иван Петров", text(main, R.id.user_name_surname));
        // The stored photo is a URL ending in the user's picture path.
        assertTrue(Preferences.USER_PHOTO.get("").endsWith("/pictures/user-ivan.png"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_header_edit_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_header_login_btn).getVisibility());
    }

    @Test
    public void signUpWithGalleryPhotoThenSignIn() throws IOException {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        click(login, R.id.fr_sign_in_sign_up_btn, R.id.fr_sign_up_name_edt);
        pickPhoto(login, R.id.fr_sign_up_photo_btn);
        type(login, R.id.fr_sign_up_name_edt, "Анна");
        type(login, R.id.fr_sign_up_surname_edt, "Козлова");
        type(login, R.id.fr_sign_up_email_edt, "anna@example.ru");
        type(login, R.id.fr_sign_up_pass_edt, "anna2024");
        // Registration returns to the sign-in form, which is awaited through its email field, and
        // confirms with the reg_info toast.
        click(login, R.id.fr_sign_up_next_btn, R.id.fr_sign_in_email_edt);
        awaitToast(login.getString(R.string.reg_info));

        type(login, R.id.fr_sign_in_email_edt, "anna@example.ru");
        type(login, R.id.fr_sign_in_pass_edt, "anna2024");
        login.findViewById(R.id.fr_sign_in_enter_btn).performClick();
        awaitMain(login);
        assertEquals("Козлова", Preferences.USER_SURNAME.get(""));
        // the photo went as a file part of the registration and is served back as sent
        assertArrayEquals(PHOTO, download(Preferences.USER_PHOTO.get("")));
    }

    @Test
    public void forgotPasswordConfirmsKnownEmailAndRefusesUnknown() {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        click(login, R.id.fr_sign_in_forgot_btn, R.id.fr_restore_password_email_edt);
        type(login, R.id.fr_restore_password_email_edt, "nobody@example.ru");
        login.findViewById(R.id.fr_restore_password_btn).performClick();
        // An unknown address gets the server's refusal as a toast, and the spinner is hidden
        // again.
        awaitToast("Пользователь с таким e-mail не найден");
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());

        type(login, R.id.fr_restore_password_email_edt, "maria@example.ru");
        login.findViewById(R.id.fr_restore_password_btn).performClick();
        awaitToast(login.getString(R.string.reset));
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        // The known address was posted to the reset endpoint.
        assertEquals("maria@example.ru", sServer.received("reset").get(0).get("email"));
    }

    @Test
    public void editProfileWithNewPhotoShowsInMenu() throws IOException {
        // Signing in before the Menu opens makes it show the edit button, and the edit form is
        // filled from the stored user.
        StubBackend.signIn("oleg@example.ru", "parol");
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_edit_btn);
        assertEquals("Олег", text(login, R.id.fr_edit_profile_name_edt));
        assertEquals("Смирнов", text(login, R.id.fr_edit_profile_surname_edt));
        pickPhoto(login, R.id.fr_edit_profile_photo_btn);
        type(login, R.id.fr_edit_profile_surname_edt, "Кузнецов");
        login.findViewById(R.id.fr_edit_profile_save_btn).performClick();
        // Saving starts the main screen, where the new surname and photo then show.
        awaitMain(login);

        MainActivity main = openMenu();
        assertEquals("Олег Кузнецов", text(main, R.id.user_name_surname));
        assertArrayEquals(PHOTO, download(Preferences.USER_PHOTO.get("")));
    }

    @Test
    public void logOutMergesServerFavouritesAndShowsLoggedOutMenu() {
        StubBackend.signIn("ivan@example.ru", "qwerty");
        Reply<CommentResponseItem> added = new Reply<>();
        // The server holds favourite 1402 while the device holds 1401, so log-out must merge the
        // two.
        CitiesManager.getInstance().addFavorites("1402", added);
        added.get();
        FavoritesStorage storage = FavoritesStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.addFavorites("1401");
        // Android creates the manifest's providers as the process starts, Robolectric on first
        // use: the Facebook SDK, whose session the exit row checks, starts from its provider.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.valnelor.cities.FacebookInitProvider").close();

        // The exit row signs the user out as it starts LoginActivity, clearing both the access
        // token and the user id.
        openLogin(openMenu(), R.id.exit);
        assertEquals("", Preferences.ACCESS_TOKEN.get(""));
        // no post or comment is the guest's own any more
        assertEquals("", Preferences.USER_ID.get(""));
        // The server's favourites are merged once their reply arrives, hence the wait for 1402.
        // The merged list keeps the local entry first.
        StubBackend.await(() -> storage.getFavorites().contains("1402"));
        assertEquals(Arrays.asList("1401", "1402"), storage.getFavorites());

        MainActivity main = openMenu();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_header_login_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_header_edit_btn).getVisibility());
        // The exit row's title switches to the sign-in wording.
        assertEquals(main.getString(R.string.entry), text(main, R.id.exit_title));
    }

    @Test
    public void exitAfterFacebookSignInEndsTheAppSession() {
        // Starts the Facebook SDK through its provider, for the reason given in the log-out test.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.valnelor.cities.FacebookInitProvider").close();
        Reply<UserLoginFBItem> signedIn = new Reply<>();
        // Opens the app session with the Facebook token first, then sets the SDK's current token
        // and profile so exit has a Facebook session to end.
        UserManager.getInstance().loginWithFB("fb-token-maria", signedIn);
        signedIn.get();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-maria", "app", "maria", null, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        Profile.setCurrentProfile(new Profile("maria", "Мария", null, "Соколова", "Мария Соколова", null));

        openLogin(openMenu(), R.id.exit);
        // Exit clears the SDK's token as well as the app's. Reading with a default of true shows
        // the validation flag was actually written as false.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", Preferences.ACCESS_TOKEN.get(""));
        assertFalse(Preferences.TOKEN_VALIDATION.get(true));
        // Lets any reply that exit started arrive within this test.
        StubBackend.awaitReplies();
    }

    @Test
    public void continueWithoutSigningInLeavesScreensAskingToSignIn() {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        // Continuing without signing in starts the main screen and leaves the app signed out.
        login.findViewById(R.id.main_btn_layout).performClick();
        awaitMain(login);
        assertFalse(Preferences.TOKEN_VALIDATION.get(false));

        Intent details = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("itemID", "1101");
        // Opened as a guest, so the comment bar must offer sign-in instead of the text field.
        NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
        // its reply comes in this test, not in the next one, where its screen would be gone
        StubBackend.await(() -> text(news, R.id.fr_news_details_title).length() > 0);
        assertEquals(View.VISIBLE, news.findViewById(R.id.message_bottom_bar_text_view).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.message_bottom_bar_edt).getVisibility());
        // The sign-in prompt starts LoginActivity.
        news.findViewById(R.id.message_bottom_bar_text_view).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vkSignInSendsTokenAndStoresUser() {
        // With a VK test token set, the VK button signs in; the app sends the token to the server
        // and stores the user the server returns.
        VK.setTestToken("vk-token-ivan");
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        login.findViewById(R.id.vk_layout).performClick();
        awaitMain(login);
        assertEquals("Иван", Preferences.USER_NAME.get(""));
        assertTrue(Preferences.TOKEN_VALIDATION.get(false));
    }

    @Test
    public void failedVkSignInLeavesFormUsable() {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        // No VK token is set, so sign-in fails: the loading layout hides and no screen is started.
        login.findViewById(R.id.vk_layout).performClick();
        StubBackend.await(() -> login.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Preferences.TOKEN_VALIDATION.get(false));
    }

    @Test
    public void signInRefusesEmptyFieldAndWrongPassword() {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        type(login, R.id.fr_sign_in_email_edt, "ivan@example.ru");
        // An empty password is refused at once with a toast and no request, which is why the
        // assertion needs no wait.
        login.findViewById(R.id.fr_sign_in_enter_btn).performClick();
        assertEquals("Пожалуйста заполните все поля ", ShadowToast.getTextOfLatestToast());

        type(login, R.id.fr_sign_in_pass_edt, "12345");
        login.findViewById(R.id.fr_sign_in_enter_btn).performClick();
        // A wrong password shows the server's message, hides the loading layout and keeps the
        // screen open.
        awaitToast("Неверный пароль");
        assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordWithoutServerSaysTryAgain() {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        click(login, R.id.fr_sign_in_forgot_btn, R.id.fr_restore_password_email_edt);
        // Redirected after the form is on screen, so only the reset request goes to the dead port.
        usersAt("http://127.0.0.1:1");
        type(login, R.id.fr_restore_password_email_edt, "maria@example.ru");
        login.findViewById(R.id.fr_restore_password_btn).performClick();
        awaitToast("Попробуйте еще раз");
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * Fills the four sign-up fields with the account that signUpLeftBeforeTheReplyEndsQuietly
     * later signs in with.
     */
    private static void fillSignUp(Activity activity) {
        type(activity, R.id.fr_sign_up_name_edt, "Анна");
        type(activity, R.id.fr_sign_up_surname_edt, "Козлова");
        type(activity, R.id.fr_sign_up_email_edt, "anna@example.ru");
        type(activity, R.id.fr_sign_up_pass_edt, "anna2024");
    }

    @Test
    public void signUpAnsweredByAnEmptyServerErrorSaysTryAgain() throws IOException {
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_login_btn);
        click(login, R.id.fr_sign_in_sign_up_btn, R.id.fr_sign_up_name_edt);
        // The server answers 500 with an empty body, and that must still end in the retry toast.
        usersAt(answeringEmpty(500));
        fillSignUp(login);
        login.findViewById(R.id.fr_sign_up_next_btn).performClick();
        awaitToast("Попробуйте еще раз");
    }

    @Test
    public void signUpLeftBeforeTheReplyEndsQuietly() {
        MainActivity main = openMenu();
        main.findViewById(R.id.nav_header_login_btn).performClick();
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LoginActivity login = controller.get();
        click(login, R.id.fr_sign_in_sign_up_btn, R.id.fr_sign_up_name_edt);
        fillSignUp(login);
        login.findViewById(R.id.fr_sign_up_next_btn).performClick();
        // Destroys the login screen while the registration request is still in flight;
        // awaitReplies then lets the late reply arrive.
        controller.pause().stop().destroy();
        StubBackend.awaitReplies();
        Reply<UserLoginItem> signIn = new Reply<>();
        UserManager.getInstance().login("anna@example.ru", "anna2024", signIn);
        // A successful sign-in shows the registration went through even though its screen had
        // gone.
        assertEquals("success", signIn.get().getStatus());
    }

    @Test
    public void editProfileWithoutServerSaysTryAgain() {
        StubBackend.signIn("oleg@example.ru", "parol");
        LoginActivity login = openLogin(openMenu(), R.id.nav_header_edit_btn);
        // Redirected after the edit form has loaded, so only the save request goes to the dead
        // port.
        usersAt("http://127.0.0.1:1");
        type(login, R.id.fr_edit_profile_surname_edt, "Кузнецов");
        login.findViewById(R.id.fr_edit_profile_save_btn).performClick();
        awaitToast("Попробуйте еще раз");
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        // On failure the edit screen stays, and no main screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
