package com.valnelor.cities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserLoginItem;
import com.valnelor.cities.network.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the stub server on a free port and points the app at it, and waits for
 * the replies that Retrofit delivers on the main looper. Call start() from a @BeforeClass method:
 * Robolectric runs it before the Application (which builds the resources) is created.
 */
public class StubBackend {

    private static final long TIMEOUT_MS = 10000;

    private static StubServer sServer;

    /**
     * The server is started once and keeps its address, as the managers built by earlier tests
     * keep theirs; each later call puts its data back as the data file has it.
     */
    public static StubServer start() throws IOException {
        if (sServer == null) {
            // Port 0 lets the system pick a free port, so runs do not collide on a fixed one.
            sServer = new StubServer(0);
            // Set before any resource is built; ResourceFactory reads this property on every
            // build.
            System.setProperty("cities.api.url", sServer.getUrl());
        } else {
            sServer.reset();
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idles before checking, so replies already queued have run when the condition is
            // tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No reply from the stub server in " + TIMEOUT_MS + " ms");
            }
            try {
                // A short pause lets Retrofit's own threads progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a thread of Retrofit's is still on a request: sending it, or handing its reply on. */
    private static boolean replyOnItsWay() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matched by class name; if that Retrofit class is renamed, this is always false
                // and awaitReplies returns early.
                if (frame.getClassName().equals("retrofit.CallbackRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the requests made so far are answered and their replies have run, as a screen
     * that loads twice (in onCreate and onStart) needs before it is used.
     */
    public static void awaitReplies() {
        // Loops because a reply run on the looper can start another request, as a screen that
        // loads twice does.
        do {
            await(() -> !replyOnItsWay());
            shadowOf(Looper.getMainLooper()).idle();
        } while (replyOnItsWay());
    }

    /** Stores the city as ChooseCityActivity does and rebuilds the managers' resources. */
    public static void chooseCity(String index, String name) {
        Preferences.CITY_INDEX_FOR_URL.set(index);
        Preferences.CITY_INDEX_FOR_ANALITICS.set(index);
        Preferences.CITY_NAME.set(name);
        // Reloaded after the city is stored, so the rebuilt resources carry the new city in their
        // address.
        CitiesManager.reloadCity();
        UserManager.reloadUser();
    }

    /** Signs in through UserManager.login, which stores the token and the user. */
    public static void signIn(String email, String password) {
        Reply<UserLoginItem> reply = new Reply<>();
        UserManager.getInstance().login(email, password, reply);
        reply.get();
        // Both managers are rebuilt so that they start from the signed-in state.
        UserManager.reloadUser();
        CitiesManager.reloadCity();
    }

    /** The gallery's answer to ACTION_PICK: a picture that the media store resolves to a file. */
    public static Intent picked() throws IOException {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        // Non-empty content, so an upload of this file reads some bytes.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Any content URI works here, as long as the cursor below is registered for this exact
        // one.
        Uri uri = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        // Only the DATA column is offered; it is what turns the URI into a file path.
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getAbsolutePath()}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
        return new Intent().setData(uri);
    }
}
