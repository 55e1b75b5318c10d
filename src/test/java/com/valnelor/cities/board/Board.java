package com.valnelor.cities.board;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.valnelor.cities.R;
import com.valnelor.cities.StubBackend;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** The screens of the classifieds and the forum as a user reaches and works them. */
class Board {

    /** Starts the app in Tomsk from the launcher; the home screen loads the banners. */
    static MainActivity openApp() {
        StubBackend.chooseCity("tomsk", "Томск");
        Constants.advList.clear();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StubBackend.await(() -> !Constants.advList.isEmpty());
        return main;
    }

    /** The Menu tab, then the row with this id. */
    static void menuRow(MainActivity main, int rowId) {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(3).select();
        idle();
        main.findViewById(rowId).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the replies still on their way arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            idle();
        }
    }

    /** What the screen shows on top: the last fragment added to the content area, or the activity. */
    static View screen(Activity activity) {
        Fragment top = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_area);
        return top != null ? top.getView() : activity.getWindow().getDecorView();
    }

    /** The list with this id on the screen once it has at least this many rows. */
    static RecyclerView list(Activity activity, int id, int rows) {
        StubBackend.await(() -> {
            RecyclerView list = screen(activity).findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        return screen(activity).findViewById(id);
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls the list down, as the swipe gesture does, and waits until the list has come again. */
    static void refresh(Activity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = screen(activity).findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StubBackend.await(() -> !swipe.isRefreshing());
    }

    /** Grants storage access and taps the photo button: the picker that the screen opened. */
    static Intent tapPhoto(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.message_bottom_bar_upload).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The gallery's answer: a picture that the media store resolves to a file. */
    static Intent picked() throws IOException {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        Uri uri = Uri.parse("content://gallery/images/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        return new Intent().setData(uri);
    }
}
