package com.valnelor.cities.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnelor.cities.ChooseCityActivity;
import com.valnelor.cities.R;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.TokenItem;
import com.valnelor.cities.network.UserManager;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;

/**
 * Launcher: checks the stored token (a refused one clears TOKEN_VALIDATION in UserManager), then
 * opens the city choice when no city is chosen yet, else the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The last created splash screen; other screens read the display from it.
     */
    public static SplashActivity Instance;

    public CrashHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_splash_screen);
        // This is replaced each time the splash screen is created, so it points to the latest
        // instance, even after that one has finished.
        Instance = this;

        // One handler for the whole process, kept when the splash screen is shown again.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Wrapping an existing CrashHandler in a new one would count every crash twice, once per
        // handler.
        if (current instanceof CrashHandler) {
            handler = (CrashHandler) current;
        } else {
            handler = new CrashHandler(getApplicationContext(), current);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        // Both outcomes lead on, because the check only updates the stored token state; a failed
        // check must not keep the user on this screen.
        UserManager.getInstance().tokenIsValid(new CallbackAdapter<TokenItem>() {
            @Override
            public void success(TokenItem tokenItem) {
                openNextScreen();
            }

            @Override
            public void failure(Throwable throwable) {
                openNextScreen();
            }
        });
    }

    private void openNextScreen() {
        if (MiscellaneousUtil.isCitySelected()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, ChooseCityActivity.class));
        }
        // Finished so that Back on the next screen leaves the app instead of coming back here.
        finish();
    }
}
