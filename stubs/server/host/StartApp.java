/*
 * The host stand-in that starts the app: Robolectric plays the device. It starts the stub server,
 * launches SplashActivity as the launcher would, goes on through ChooseCityActivity (tapping the
 * first city) to MainActivity, prints what each screen shows and saves the main screen as
 * target/main-screen.png. Run it with
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (its name keeps it out of the plain test run).
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.ChooseCityActivity;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() throws IOException {
        System.out.println("Stub server at " + StubBackend.start().getUrl());
    }

    @Test
    public void start() throws IOException {

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash);
        Intent next = nextStarted(splash);

        Activity choose = Robolectric.buildActivity(ChooseCityActivity.class, next).setup().get();
        RecyclerView cities = choose.findViewById(R.id.cities_list);
        StubBackend.await(() -> cities.getAdapter().getItemCount() > 0);
        settle(choose);
        show("ChooseCityActivity", choose);
        // The first city row, below the header.
        View city = cities.findViewHolderForAdapterPosition(1).itemView;
        System.out.println("--- tap " + ((TextView) city.findViewById(R.id.city_name)).getText());
        city.performClick();
        next = nextStarted(choose);

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView buttons = main.findViewById(R.id.fr_main_buttons);
        StubBackend.await(() -> buttons.getAdapter() != null && buttons.getAdapter().getItemCount() > 0);
        settle(main);
        show("MainActivity", main);
        screenshot(main, new File("target/main-screen.png"));
    }

    /**
     * Under Robolectric, startActivity only records the intent and launches nothing, unlike a
     * device, which opens the next screen; this waits until an intent is recorded, peeking so as
     * not to consume it, and then takes it off the queue with getNextStartedActivity so the caller
     * can build the next activity from it.
     */
    private static Intent nextStarted(Activity activity) {
        StubBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the pictures arrive and lays the window out at the screen's size. */
    private static void settle(Activity activity) {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            StubBackend.await(() -> true);
        }
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    private static void show(String screen, Activity activity) {
        System.out.println("=== " + screen + " (title: " + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
