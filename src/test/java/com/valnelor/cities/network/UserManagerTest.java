/*
 * Runs the account flows of UserManager against the stub backend: sign-in by password or social
 * token, token checks, registration, password reset and profile updates with a photo upload. Each
 * test gets its manager from userManager(), which fixes the city to tomsk and rebuilds both
 * managers; results are checked both in the reply and in Preferences. sServer is kept so that a
 * test can read which requests the stub received. One test points the API at a throwaway local
 * server through the cities.api.url property and restores it afterwards.
 */
package com.valnelor.cities.network;

import com.sun.net.httpserver.HttpServer;
import com.valnelor.cities.Reply;
import com.valnelor.cities.StubBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Accounts through UserManager as the login screens call it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Kept from startServer so tests can look up received requests by name.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws IOException {
        sServer = StubBackend.start();
    }

    private static UserManager userManager() {
        // Same order as choosing a city on screen: index first, then the city reload, then the
        // user reload.
        Preferences.CITY_INDEX_FOR_URL.set("tomsk");
        CitiesManager.reloadCity();
        UserManager.reloadUser();
        return UserManager.getInstance();
    }

    @Test
    public void wrongPasswordRefusedThenRightOneSignsInAndTokenIsChecked() {
        UserManager manager = userManager();
        Reply<UserLoginItem> unknown = new Reply<>();
        manager.login("nobody@example.ru", "qwerty", unknown);
        assertEquals("error", unknown.get().getStatus());
        assertEquals("Пользователь с таким e-mail не найден", unknown.get().getResponse().getMessage());
        Reply<UserLoginItem> wrong = new Reply<>();
        manager.login("ivan@example.ru", "12345", wrong);
        assertEquals("error", wrong.get().getStatus());
        assertEquals("Неверный пароль", wrong.get().getResponse().getMessage());
        // After both failures no access token has been stored.
        assertEquals("", Preferences.ACCESS_TOKEN.get(""));

        Reply<UserLoginItem> right = new Reply<>();
        manager.login("ivan@example.ru", "qwerty", right);
        assertEquals("success", right.get().getStatus());
        // Each default passed to get() is the opposite of the expected value, so the assert only
        // passes if the login wrote it; here true must have been stored.
        assertTrue(Preferences.TOKEN_VALIDATION.get(false));
        assertEquals("Иван", Preferences.USER_NAME.get(""));
        assertEquals("Петров", Preferences.USER_SURNAME.get(""));
        Reply<TokenItem> valid = new Reply<>();
        manager.tokenIsValid(valid);
        // The token check only has to succeed, so get() is called without checking the result.
        valid.get();

        // Overwriting the stored token makes the check fail; TOKEN_VALIDATION read with default
        // true must then be false, so the failure is written back.
        Preferences.ACCESS_TOKEN.set("expired");
        Reply<TokenItem> invalid = new Reply<>();
        manager.tokenIsValid(invalid);
        invalid.error();
        assertFalse(Preferences.TOKEN_VALIDATION.get(true));
    }

    @Test
    public void registeredUserSignsInAndResetsPassword() {
        UserManager manager = userManager();
        Reply<UserRegisterItem> registered = new Reply<>();
        manager.register("anna@example.ru", "anna2024", "Анна", "Козлова", null, registered);
        assertEquals("success", registered.get().getStatus());
        Reply<UserRegisterItem> again = new Reply<>();
        manager.register("anna@example.ru", "other", "Анна", "Козлова", null, again);
        assertEquals("error", again.get().getStatus());
        // Registering the same e-mail again gives status error with a message, not a failed reply.
        assertEquals("Пользователь с таким e-mail уже зарегистрирован", again.get().getResponse().getMessage());

        Reply<UserLoginItem> login = new Reply<>();
        manager.login("anna@example.ru", "anna2024", login);
        // getFName carries the surname given at registration.
        assertEquals("Козлова", login.get().getResponse().getItem().getFName());

        Reply<UserRegisterItem> unknown = new Reply<>();
        manager.reset("nobody@example.ru", unknown);
        assertEquals("Пользователь с таким e-mail не найден", unknown.get().getResponse().getMessage());
        Reply<UserRegisterItem> reset = new Reply<>();
        manager.reset("anna@example.ru", reset);
        assertEquals("success", reset.get().getStatus());
        // The stub records each reset request, and the first one must carry the e-mail in its
        // email parameter.
        assertEquals("anna@example.ru", sServer.received("reset").get(0).get("email"));
    }

    @Test
    public void profileUpdatedWithUploadedPhoto() throws IOException {
        UserManager manager = userManager();
        Reply<UserLoginItem> login = new Reply<>();
        manager.login("oleg@example.ru", "parol", login);
        login.get();
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        File photo = photo("avatar", ".png", bytes);

        Reply<UserLoginUpdateItem> updated = new Reply<>();
        // The update stores the new surname in Preferences and the photo URL in USER_PHOTO, which
        // must serve exactly the uploaded bytes.
        manager.updateUserData("Олег", "Кузнецов", photo, updated);
        assertEquals("Кузнецов", updated.get().getResponse().getFName());
        assertEquals("Кузнецов", Preferences.USER_SURNAME.get(""));
        String url = Preferences.USER_PHOTO.get("");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        Reply<UserLoginItem> again = new Reply<>();
        manager.login("oleg@example.ru", "parol", again);
        // A later login is expected to return that same URL as photo250.
        assertEquals(url, again.get().getResponse().getItem().getPhoto250());
    }

    /** A picture file of the gallery's kind, named as given. */
    private static File photo(String prefix, String suffix, byte[] bytes) throws IOException {
        // The suffix may be empty, which gives a file without an extension.
        File photo = File.createTempFile(prefix, suffix);
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        return photo;
    }

    @Test
    public void profilePhotoWithoutExtensionIsUploaded() throws IOException {
        UserManager manager = userManager();
        Reply<UserLoginItem> login = new Reply<>();
        manager.login("oleg@example.ru", "parol", login);
        login.get();
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 1, 1};

        Reply<UserLoginUpdateItem> updated = new Reply<>();
        // The empty suffix gives a file name without an extension; the upload must still succeed
        // and serve the same bytes.
        manager.updateUserData("Олег", "Смирнов", photo("avatar", "", bytes), updated);
        assertEquals("success", updated.get().getStatus());
        try (InputStream in = new URL(Preferences.USER_PHOTO.get("")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void uploadAnsweredWithoutAPathIsAFailure() throws IOException {
        // Port 0 lets the system pick a free port; every path answers success with an empty
        // response array, so the upload gets no path back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"success\",\"response\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = System.getProperty("cities.api.url");
        // The base URL is swapped and the user manager reloaded so that its requests go to this
        // server.
        System.setProperty("cities.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            UserManager.reloadUser();
            Reply<UserLoginUpdateItem> updated = new Reply<>();
            UserManager.getInstance().updateUserData("Олег", "Смирнов", photo("avatar", ".png", new byte[]{1}), updated);
            // The update is expected to end in error because no uploaded path came back.
            updated.error();
        } finally {
            // The old URL is restored and the server stopped even if the test fails; later tests
            // rebuild their managers in userManager().
            System.setProperty("cities.api.url", url);
            server.stop(0);
        }
    }

    @Test
    public void socialTokensSignInTheirUsers() {
        UserManager manager = userManager();
        Reply<UserLoginFBItem> vk = new Reply<>();
        // Each social provider signs in its own stub user by token, and OK also takes a code.
        manager.loginWithVK("vk-token-ivan", vk);
        assertEquals("Иван", vk.get().getName());
        Reply<UserLoginFBItem> fb = new Reply<>();
        manager.loginWithFB("fb-token-maria", fb);
        assertEquals("Мария", fb.get().getName());
        Reply<UserLoginFBItem> ok = new Reply<>();
        manager.loginWithOK("code", "ok-token-oleg", ok);
        assertEquals("Олег", ok.get().getName());
        // The token from the OK login is stored as the access token.
        assertEquals(ok.get().getToken(), Preferences.ACCESS_TOKEN.get(""));
        Reply<UserLoginFBItem> unknown = new Reply<>();
        manager.loginWithVK("stolen", unknown);
        // An unknown token fails with the message checked here.
        assertEquals("Не удалось войти", unknown.error().getMessage());
    }
}
