/*
 * Shows a help screen whose content is loaded from the server and lets the user send a question
 * through a four-field form. onCreate binds the views, sets up the toolbar and starts getHelp,
 * which hides the progress bar, renders the returned HTML text and, when the response carries a
 * link, sets up the YouTube player for it. The send button goes through onClick to sendHelp, which
 * clears the form only when the server answers "OK". The activity is registered on the default
 * EventBus from onStart to onStop.
 */
package com.valnelor.cities.help;

import android.os.Bundle;
import android.text.Html;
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
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.HelpSendItem;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.greenrobot.event.EventBus;

import ru.n3trvmqq.cities.utils.MiscellaneousUtil;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by getHelp with the HTML text from the help response.
     */
    private TextView mText;
    private EditText mName;
    private EditText mTel;
    private EditText mMail;
    private EditText mQuestion;
    private Button sendButton;
    private ProgressBar mProgressBar;
    private Toolbar mToolbar;
    /**
     * Reassigned in getHelp to the view returned by MiscellaneousUtil.createPlayerView, so later
     * code uses that instance.
     */
    private YouTubePlayerView playerView;
    private ScrollView mMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_help);
        mProgressBar = findViewById(R.id.progress_bar);
        mText = findViewById(R.id.fr_help_text);
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        mName=(EditText)findViewById(R.id.fr_help_name_edt);
        mTel=(EditText)findViewById(R.id.fr_help_phone_edt);
        mMail=(EditText)findViewById(R.id.fr_help_email_edt);
        mQuestion=(EditText)findViewById(R.id.fr_help_question_edt);
        sendButton=(Button)findViewById(R.id.fr_help_send_btn);
        playerView = findViewById(R.id.youtube_frame);
        mMainLayout = findViewById(R.id.main_layout);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.help);

        // The toolbar is set as the action bar again here; both calls pass the same toolbar.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Started before the send button is wired up; the progress bar is hidden when this
        // request ends, and a failure says so.
        getHelp();


        sendButton.setOnClickListener(this);

        // Hides the soft keyboard on any touch of the scroll view; returning false leaves the
        // touch unconsumed, so scrolling still works.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(HelpActivity.this);
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The fields are joined with OR, so a send starts when at least one of them has text. If
        // all four are empty, nothing is sent and the keyboard stays open.
        if ((!mName.getText().toString().isEmpty()) ||
                (!mTel.getText().toString().isEmpty()) ||
                (!mMail.getText().toString().isEmpty()) ||
                (!mQuestion.getText().toString().isEmpty())) {
            sendHelp(mName.getText().toString(), mTel.getText().toString(), mMail.getText().toString(),
                    mQuestion.getText().toString());
            Util.hideSoftKeyboard(this);
        }
    }

    /**
     * Passes the four strings to CitiesManager. The form is cleared only in the "OK" case, so on
     * any other response, or on failure, the typed text stays and can be sent again.
     */
    public void sendHelp(String name, String phone, String mail, String question) {
        CitiesManager.getInstance().sendHelp(name, phone, mail, question, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem sendItem) {
                // Any response other than "OK" is ignored without feedback.
                if (sendItem.getResponse().equals("OK")) {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Ваш запрос успешно отправлен", Toast.LENGTH_LONG).show();
                    Log.d("msg", "send!");
                    mName.setText("");
                    mTel.setText("");
                    mMail.setText("");
                    mQuestion.setText("");
                }
            }

            @Override
            public void failure(Throwable e) {
            }
        });
    }

    public void getHelp() {
        CitiesManager.getInstance().getHelp(new CallbackAdapter<HelpSendItem>() {
            @Override
            public void success(HelpSendItem sendItem) {
                mProgressBar.setVisibility(View.GONE);
                // A null or empty link hides the player. Any other link makes the player visible
                // and extracts a video id from it.
                if (sendItem.getResponse().getLink() != null && !sendItem.getResponse().getLink().isEmpty()){
                    playerView.setVisibility(View.VISIBLE);
                    try {
                        // Guards against creating the player a second time if it is already
                        // initialized.
                        if (!MiscellaneousUtil.isPlayerInitialized(playerView)) {
                            playerView = MiscellaneousUtil.createPlayerView(playerView,
                                    (FrameLayout) findViewById(R.id.youtube_fullscreen),
                                    MiscellaneousUtil.getVideoIdentifier(sendItem.getResponse().getLink()),
                                    getLifecycle(),
                                    HelpActivity.this
                            );
                        }
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // The reflection exceptions from the util are rethrown unchecked, so a
                        // failure here crashes the activity rather than being ignored.
                        throw new RuntimeException(e);
                    }
                }else {
                    playerView.setVisibility(View.GONE);
                }

                String content = sendItem.getResponse().getText();
                // A null text leaves the view as it was in the layout; Html.fromHtml turns the
                // markup into styled text.
                if (content != null){
                    mText.setText(Html.fromHtml(content));
                }
            }

            @Override
            public void failure(Throwable e) {
                // Hides the spinner and shows a short toast on failure.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Gives the class an EventBus subscriber method for NetworkChangeEvent; its body does nothing
     * with the event.
     */
    public void onEvent(NetworkChangeEvent event) {
    }
}
