/*
 * Shows a paged forum feed with ads mixed in, plus a bottom bar for writing a post with an
 * optional gallery photo. getForumList fetches one page through CitiesManager, and its callback
 * builds a fresh list with ads inserted. The callback then replaces or appends the adapter's
 * contents, depending on canLoadMoreData. onLoadMore switches to append mode and raises
 * current_page before fetching, while setLoaded switches back after a success or a failed
 * load-more. Posting or deleting reloads page 1, and editing does not. The fragment stays
 * registered on EventBus from onAttach until onDetach.
 */
package com.valnelor.cities.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.PermissionUtils;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.base.adapter.ForumAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.ForumAdvItem;
import com.valnelor.cities.network.ForumItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mForum;
    private LinearLayoutManager mLayoutManager;
    private ForumAdapter mForumListAdapter;
    /**
     * Rebuilt for each response from that page's posts plus inserted ads; the adapter receives it
     * through setPost or loadMorePost.
     */
    private ArrayList<ForumItem.ResponseBean.ListBean> forumList = new ArrayList<>();
    /**
     * Users from each response are appended to this list, which the adapter received at
     * construction.
     */
    private ArrayList<UsersBean> userItems = new ArrayList<>();
    /**
     * Total page count from the latest response, used to decide whether the load button shows.
     */
    int totalPages=0;
    /**
     * One-based page number; onLoadMore raises it before fetching and a failed load-more lowers it
     * again.
     */
    int current_page = 1;
    /**
     * Index in Constants.advList where ad insertion starts for the next response.
     */
    int stopedIndex = 0;
    /**
     * True means the next success replaces the adapter contents; onLoadMore sets it false so the
     * next success appends, and setLoaded puts it back.
     */
    boolean canLoadMoreData = true;
    private RelativeLayout addFiles, send;
    private ImageView addedIcon;
    private TextView loginTowrite;
    private EditText writeComment;
    private FrameLayout mMainLayout;
    private ProgressBar mProgressBar;
    /**
     * Photo chosen in the gallery, sent with the next post; null when none is picked.
     */
    private File mPhoto;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_forum, container, false);
        ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.forum);

        // Fields outlive the view, so the page is reset whenever the view is rebuilt.
        current_page = 1;
        mForum = v.findViewById(R.id.fr_forum_list);
        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        // The adapter shares forumList and userItems, and the lambda lets it trigger onLoadMore.
        mForumListAdapter = new ForumAdapter(forumList,userItems,getActivity(), ForumFragment.this, () -> onLoadMore());
        mForum.setLayoutManager(mLayoutManager);
        mForum.setAdapter(mForumListAdapter);
        addFiles = v.findViewById(R.id.message_bottom_bar_upload);
        addedIcon = v.findViewById(R.id.message_bottom_bar_upload_added);
        loginTowrite = v.findViewById(R.id.message_bottom_bar_text_view);
        writeComment = v.findViewById(R.id.message_bottom_bar_edt);
        send = v.findViewById(R.id.message_bottom_bar_send);
        mMainLayout = v.findViewById(R.id.main_layout);
        mProgressBar = v.findViewById(R.id.progress_bar);

        // Without a validated token (default false) the bar shows the login prompt instead of the
        // text field.
        if(!Preferences.TOKEN_VALIDATION.get(false)){
            loginTowrite.setVisibility(View.VISIBLE);
            writeComment.setVisibility(View.GONE);
        } else {
            loginTowrite.setVisibility(View.GONE);
            writeComment.setVisibility(View.VISIBLE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyboard(getActivity());
            }
        });

        mSwipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Refresh reloads from page 1; with canLoadMoreData true the result replaces
                // what the adapter shows.
                current_page = 1;
                getForumList(current_page);
            }
        });

        // Initial fetch runs in replace mode, since canLoadMoreData starts true.
        getForumList(current_page);

        loginTowrite.setOnClickListener(ForumFragment.this);
        send.setOnClickListener(ForumFragment.this);
        addFiles.setOnClickListener(ForumFragment.this);

        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Util.hideSoftKeyboard(getActivity());
                // Returning false leaves the touch to other handlers after the keyboard is hidden.
                return false;
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach so events stop arriving once the fragment is
        // detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // The title is reset only while an activity with an action bar is still present.
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("Меню");
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Shows the spinner and requests one page; a success always ends with setLoaded, after
     * canLoadMoreData has chosen between replacing and appending.
     */
    public void getForumList(int page){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getForumList(page, new CallbackAdapter<ForumItem>() {
            @Override
            public void success(ForumItem response) {
                mProgressBar.setVisibility(View.GONE);
                totalPages = response.getResponse().getLink().getTotalPages();
                // The load button is hidden only when the current page equals the reported total
                // exactly, and shown again after a page that is not the last.
                mForumListAdapter.setHasLoadButton(current_page != totalPages);
                // A fresh list per response, so the adapter gets only this page's items plus ads.
                forumList = new ArrayList<>();
                List<ForumItem.ResponseBean.ListBean> list = response.getResponse().getList();
                forumList.addAll(list);
                mSwipeRefreshLayout.setRefreshing(false);
                userItems.addAll(response.getResponse().getUsers());

                // Insert an advertisement after every fifth post
                int adv = 0;
                // Ads go at list positions 5, 10, 15 as the list grows. Example: 12 posts,
                // stopedIndex 0, three ads: i=0 inserts at 5 (size 13), i=1 inserts at 10 (size
                // 14), i=2 finds 14 not above 15, so stopedIndex becomes 2 and the loop stops. If
                // every remaining ad fits, stopedIndex stays as it was.
                for (int i = stopedIndex; i< Constants.advList.size(); i++){
                    ForumAdvItem advItem = new ForumAdvItem(Constants.advList.get(i));
                    if (forumList.size() > 5+adv*5){
                        forumList.add(5+adv*5, advItem);
                        adv++;
                    } else {
                        // The reset to 0 depends on stopedIndex, not i, being the last ad index.
                        if (stopedIndex == (Constants.advList.size() - 1)){
                            stopedIndex = 0;
                        } else {
                            stopedIndex = i;
                        }
                        break;
                    }
                }

                if(canLoadMoreData)mForumListAdapter.setPost(forumList);
                else mForumListAdapter.loadMorePost(forumList);
                setLoaded();
            }

            @Override
            public void failure(Throwable t) {
                // A failed "more" puts back the page, the footer and the append mode.
                if (!canLoadMoreData) {
                    current_page--;
                    mForumListAdapter.setHasLoadButton(true);
                    setLoaded();
                }
                // The rollback above runs even when the view is gone; the UI updates below need an
                // attached fragment.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Drops the load button and fetches the next page in append mode; a failure undoes the page,
     * button and mode in getForumList's failure branch.
     */
    public void onLoadMore() {
        canLoadMoreData = false;
        mForumListAdapter.removeButton();
        current_page++;
        getForumList(current_page);
    }

    /**
     * Sends the text together with any picked photo. The photo is cleared after a confirmed post;
     * on failure the text and the photo stay for another Send.
     */
    public void setPost(String comment){
        CitiesManager.getInstance().setPost(comment, mPhoto, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem response) {
                // A null response body counts as not posted: the photo stays and nothing reloads.
                if(response.getResponse() != null){
                    // After a new post, the first page is loaded again and, in replace mode,
                    // shown in place of the list.
                    current_page = 1;
                    getForumList(current_page);
                    mPhoto = null;
                    addedIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // Restores the text that onClick cleared right after calling setPost.
                writeComment.setText(comment);
            }
        });
    }

    /**
     * After a confirmed delete, the list is reloaded from the first page. On failure the user is
     * asked to try again.
     */
    public void deletePost(String article_id){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().deletePost(article_id, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem response) {
                // The spinner hidden here is shown again by getForumList when the reload starts.
                mProgressBar.setVisibility(View.GONE);
                if(response.getResponse() != null){
                    current_page = 1;
                    getForumList(current_page);
                }
            }

            @Override
            public void failure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The feed is not reloaded after an edit. A failure or a refusal asks the user to try again.
     */
    public void editPost(String article_id, String comment){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().editPost(article_id, comment, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem response) {
                mProgressBar.setVisibility(View.GONE);
                if (!"OK".equals(response.getResponse()) && isAdded()) {
                    Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches pickImage; a cancelled pick leaves mPhoto unchanged.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            // Util turns the picked content Uri into a file path so it can be uploaded as a File.
            mPhoto = new File(Util.getRealPathFromURI(getActivity(), imageUri));
            addedIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.message_bottom_bar_text_view) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (id == R.id.message_bottom_bar_send) {
            String comment = writeComment.getText().toString();
            // Sends when there is text or a photo; an empty field with no photo does nothing.
            if (!comment.equals("") || !comment.isEmpty() || mPhoto != null) {
                setPost(comment);
                // The field is cleared at once; setPost's failure callback writes the text back.
                writeComment.setText("");
                Util.hideSoftKeyboard(getActivity());
            }
        } else if (id == R.id.message_bottom_bar_upload) {
            // Without storage permission the request goes out with code 1244, and the picker opens
            // from onRequestPermissionsResult once access is granted.
            if (!PermissionUtils.checkPermissions(getActivity(), PermissionUtils.read_write_storage_permissions)) {
                requestPermissions(PermissionUtils.requestPermissions(getActivity(), PermissionUtils.read_write_storage_permissions), 1244);
            } else {
                pickImage();
            }
        }
    }

    public void pickImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // The result comes back to onActivityResult with request code 1.
        startActivityForResult(pickPhoto, 1);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1244) {
            // An empty result array means the request was interrupted; otherwise only the first
            // permission's result decides.
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // Displays a Snackbar from an Activity
                PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings,
                        new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.valnelor.cities", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * EventBus delivers NetworkChangeEvent to this method by its name while registered; the body
     * ignores it.
     */
    public void onEvent(NetworkChangeEvent networkEvent) {

    }

    /**
     * Returns to replace mode; called after every successful page and after a failed load-more.
     */
    public void setLoaded() {
        canLoadMoreData = true;
    }
}
