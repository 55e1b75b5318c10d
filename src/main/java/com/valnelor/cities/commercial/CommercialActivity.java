/*
 * Screen that shows advertising content fetched through CitiesManager and lets the user send a
 * request with a name, phone and email. onCreate binds the views and toolbar, then calls getAdd.
 * The getAdd callback hides the progress bar, fills the text and, when a video URL is present,
 * shows the YouTube player and sets it up once. The send button goes through onClick to sendAdd,
 * which clears the three fields only after an "ok" reply. EventBus registration is tied to onStart
 * and onStop, so events arrive only while the activity is started.
 */
package com.valnelor.cities.commercial;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnelor.cities.R;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.network.AddResponse;
import com.valnelor.cities.network.AdvSendItem;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.greenrobot.event.EventBus;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;

public class CommercialActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mText;
    private Toolbar mToolbar;
    private EditText mName, mTel, mMail;
    private ScrollView mMainLayout;
    private ProgressBar mProgressBar;
    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in fr_commercial; a missing one leaves a null field
        // that fails when first used.
        setContentView(R.layout.fr_commercial);
        mText = findViewById(R.id.fr_commercial_text);
        mToolbar = findViewById(R.id.toolbar);
        mName = findViewById(R.id.fr_commercial_name_edt);
        mTel = findViewById(R.id.fr_commercial_phone_edt);
        mMail = findViewById(R.id.fr_commercial_email_edt);
        mMainLayout = findViewById(R.id.main_layout);
        mProgressBar = findViewById(R.id.progress_bar);
        Button mSendEmail = findViewById(R.id.fr_commercial_email_send_btn);
        playerView = findViewById(R.id.youtube_frame);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.ads);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        // The toolbar's back arrow behaves like the system Back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The load runs asynchronously; the progress bar it shows stays visible until the success
        // or failure callback hides it.
        getAdd();
        mSendEmail.setOnClickListener(this);
        // Any touch on the scroll area closes the keyboard; returning false leaves the event
        // unconsumed, so scrolling still works.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(CommercialActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // At least one non-empty field is enough. For example, a phone number alone is sent, while
        // three empty fields do nothing.
        if ((!mName.getText().toString().isEmpty())
                || (!mTel.getText().toString().isEmpty())
                || (!mMail.getText().toString().isEmpty())) {
            sendAdd(mName.getText().toString(), mTel.getText().toString(), mMail.getText().toString());
            Util.hideSoftKeyboard(this);
        }
    }



    public void sendAdd(String name, String tel, String mail) {
        CitiesManager.getInstance().sendAdd(name, tel, mail,new CallbackAdapter<AddResponse>() {

            @Override
            public void success(AddResponse response) {
                // Only a reply whose first list element is exactly "ok" counts as success; it
                // shows a confirmation toast and empties all three fields.
                if (response.getResponse().get(0).equals("ok")) {
                    Toast.makeText(getApplicationContext(), "Ваш запрос успешно отправлен", Toast.LENGTH_LONG).show();
                    Log.d("msg", "send!");
                    mName.setText("");
                    mTel.setText("");
                    mMail.setText("");
                }
            }

            @Override
            public void failure(Throwable error) {

            }
        });
    }

    public void getAdd() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Kept in a local because inside the anonymous callback "this" is the adapter, while
        // createPlayerView needs the activity.
        Activity activity = this;
        CitiesManager.getInstance().getAdd(new CallbackAdapter<AdvSendItem>() {

            @Override
            public void success(AdvSendItem addItem) {

                mProgressBar.setVisibility(View.GONE);
                // A null response, a null URL and an empty URL all take the else branch and hide
                // the player.
                if (addItem.getResponse() != null && addItem.getResponse().getUrl() != null && !addItem.getResponse().getUrl().isEmpty()) {
                    playerView.setVisibility(View.VISIBLE);
                    try {
                        // Player setup runs only when the view is not yet initialized; the view
                        // returned by createPlayerView replaces the field, so later checks use
                        // that view.
                        if (!MiscellaneousUtil.isPlayerInitialized(playerView)) {
                            playerView = MiscellaneousUtil.createPlayerView(playerView, (FrameLayout) findViewById(R.id.youtube_fullscreen),
                                    MiscellaneousUtil.getVideoIdentifier(addItem.getResponse().getUrl()),
                                    getLifecycle(), activity);
                        }
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // Reflection failures from the helper are rethrown unchecked and are not
                        // caught anywhere in this class.
                        throw new RuntimeException(e);
                    }
                } else {
                    playerView.setVisibility(View.GONE);
                }

                // The text is set independently of the video, so a response with text but no URL
                // still shows its text.
                if (addItem.getResponse() != null) {
                    mText.setText(addItem.getResponse().getText());
                }
            }
            @Override
            public void failure(Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; EventBus throws if the same subscriber is registered
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Subscriber method that EventBus finds by the onEvent name; while the activity is started it
     * receives each posted NetworkChangeEvent and takes no action.
     */
    public void onEvent(NetworkChangeEvent event) {

    }
}
