/*
 * Shows the classified posts of one category as a paged list with advertisements mixed in, and
 * lets a logged-in user post text with an optional photo; it also carries out delete and edit
 * requests. Every load goes through getAddsCategoriesList, which asks CitiesManager for one page.
 * Depending on canLoadMoreData, the result either replaces the adapter's items or is appended to
 * them. onLoadMore, handed to the adapter, switches to append mode and advances current_page, and
 * a finished or failed load switches back. Posting, deleting, refreshing and onResume all reload
 * from page 1.
 */
package com.valnelor.cities.classifieds;

import android.annotation.SuppressLint;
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
import com.valnelor.cities.base.adapter.ClassFieldsCategoryAdapter;
import com.valnelor.cities.events.NetworkChangeEvent;
import com.valnelor.cities.login.LoginActivity;
import com.valnelor.cities.network.AddsAdvItem;
import com.valnelor.cities.network.CallbackAdapter;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.CommentResponseItem;
import com.valnelor.cities.network.Constants;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Also the click listener for the bottom bar's login prompt, upload button and send button.
 */
public class ClassifiedsCategoryFragment extends Fragment implements View.OnClickListener{

    private RecyclerView mForum;
    private ClassFieldsCategoryAdapter mForumListAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Reassigned from the arguments and from each page response, and advertisements are inserted
     * into it before it goes to the adapter.
     */
    private ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> forumList = new ArrayList<>();
    /**
     * Rebuilt on a full load and extended on an append, so the adapter can find the users of every
     * post shown.
     */
    private ArrayList<UsersBean> userItems = new ArrayList<>();
    private RelativeLayout addFiles;
    private ImageView addedIcon;
    private TextView loginTowrite;
    private EditText writeComment;
    private RelativeLayout send;
    /**
     * Photo attached to the next post, or null for text only; set after a successful pick and
     * cleared once a post gets a response.
     */
    private File mPhoto;
    private String catID, catName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mMainLayout;
    private ProgressBar mProgressBar;
    /**
     * Total page count from the latest response; compared with current_page to decide whether the
     * adapter shows its load-more footer.
     */
    int totalPages = 0;
    /**
     * One-based number of the last page requested.
     */
    int current_page = 1;
    /**
     * Index in Constants.advList where the next advertisement insertion begins, kept across loads
     * so the ads rotate.
     */
    int stopedIndex = 0;
    /**
     * True means the next response replaces the list; false, set by onLoadMore, means it is
     * appended. setLoaded or a failed load sets it back to true.
     */
    boolean canLoadMoreData = true;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_forum, container, false);
        mForum = (RecyclerView) view.findViewById(R.id.fr_forum_list);
        // Runs before the arguments are read, so the adapter is built with the field values at
        // this moment; page contents reach it later through setAdds and loadMoreAdds.
        initRecyclerView();
        current_page = 1;
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(R.string.classifieds);
        }
        addFiles = (RelativeLayout) view.findViewById(R.id.message_bottom_bar_upload);
        addedIcon = (ImageView) view.findViewById(R.id.message_bottom_bar_upload_added);
        loginTowrite = (TextView) view.findViewById(R.id.message_bottom_bar_text_view);
        writeComment =  (EditText) view.findViewById(R.id.message_bottom_bar_edt);
        send = (RelativeLayout) view.findViewById(R.id.message_bottom_bar_send);
        mMainLayout = (FrameLayout) view.findViewById(R.id.main_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.textColorMain);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // A user without a validated token sees the login prompt in place of the text field.
        if(!Preferences.TOKEN_VALIDATION.get(false)){
            loginTowrite.setVisibility(View.VISIBLE);
            writeComment.setVisibility(View.GONE);
        }
        else {
            loginTowrite.setVisibility(View.GONE);
            writeComment.setVisibility(View.VISIBLE);
        }
        if(getArguments() != null){
            catName = getArguments().getString("cat_name");
            forumList = (ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean>)
                    getArguments().getSerializable("item_list");
            userItems = (ArrayList<UsersBean>) getArguments().getSerializable("user_list");
            catID =  getArguments().getString("cat_id");
            ((DrawerActivity) getActivity()).getSupportActionBar()
                    .setTitle(catName);
            // onResume also loads page 1 after this, so a first show sends two requests for the
            // same page.
            getAddsCategoriesList(catID,current_page);
        }
        // Restarts paging at page 1; the response replaces the list as long as no load-more is
        // pending.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            current_page=1;
            if(catID!=null) {
                getAddsCategoriesList(catID,1);
            }
            else {
                getAddsCategoriesList(null,1);
            }
        });
        loginTowrite.setOnClickListener(this);
        addFiles.setOnClickListener(this);
        send.setOnClickListener(this);
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so views below still get it after
                // the keyboard is hidden.
                return false;
            }
        });
        return view;
    }


    public void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Passes this fragment and onLoadMore, so the adapter's footer and item actions call back
        // into the methods below.
        mForumListAdapter = new ClassFieldsCategoryAdapter(forumList, userItems, getActivity(),this, catID, this::onLoadMore);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mForum.setLayoutManager(mLayoutManager);
        mForum.setAdapter(mForumListAdapter);
    }

    public void fillInfo() {
        // Stops any refresh spinner and reloads the current page, not page 1.
        mSwipeRefreshLayout.setRefreshing(false);
        getAddsCategoriesList(catID,current_page);
    }

    /**
     * The photo chosen through the picker is sent with the text. It is cleared after any response
     * with a non-null body, so each photo is sent only once; on failure the text and the photo
     * stay for another Send.
     */
    public void setPost(String comment, final String catId) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().setAddsPost(catId, comment, mPhoto, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem commentResponseItem) {
                // The spinner is hidden only here; a null response leaves it visible and keeps the
                // photo.
                if (commentResponseItem.getResponse() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    current_page = 1;
                    getAddsCategoriesList(catId,current_page);
                    mPhoto = null;
                    addedIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(Throwable throwable) {
                // The callback can arrive after the fragment is detached, when getActivity would
                // be null.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                // onClick cleared the field before sending, so the text is restored for another
                // try.
                writeComment.setText(comment);
            }
        });
    }

    public void deletePost(String methodName) {
        // On failure nothing is shown and the list stays as it is.
        CitiesManager.getInstance().deleteAddsPost(methodName, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem commentResponseItem) {
                if (commentResponseItem.getResponse() != null) {
                    current_page = 1;
                    getAddsCategoriesList(catID, current_page);
                }
            }

            @Override
            public void failure(Throwable throwable) {

            }
        });
    }

    public void editPost(String methodName, String message) {
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().editAddsPost(methodName, message, new CallbackAdapter<CommentResponseItem>() {
            @Override
            public void success(CommentResponseItem commentResponseItem) {
                mProgressBar.setVisibility(View.GONE);
                // Any response other than "OK" gets a toast. The list is not reloaded here, so an
                // edit shows up only after a later load.
                if (!"OK".equals(commentResponseItem.getResponse()) && isAdded()) {
                    Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(Throwable throwable) {
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getAddsCategoriesList(String catId, int pageIndex){
        mProgressBar.setVisibility(View.VISIBLE);
        CitiesManager.getInstance().getAddsByCategoryId(catId,pageIndex, new CallbackAdapter<OrganisationCategoriesItem>() {
            @Override
            public void success(OrganisationCategoriesItem organisationCategoriesItem) {
                mProgressBar.setVisibility(View.GONE);
                // Example: page 2 of 3 keeps the footer, while page 3 of 3 hides it.
                totalPages = organisationCategoriesItem.getResponse().getLink().getTotalPages();
                mForumListAdapter.setHasLoadButton(current_page != totalPages);
                mSwipeRefreshLayout.setRefreshing(false);
                // The page's own list is taken over and then has advertisements inserted into it.
                forumList = (ArrayList) organisationCategoriesItem.getResponse().getItemList();
                // An appended page adds its users to those of the earlier pages.
                if (canLoadMoreData) userItems = new ArrayList<>();
                userItems.addAll(organisationCategoriesItem.getResponse().getUsers());
                mForumListAdapter.setUserItems(userItems);
                mProgressBar.setVisibility(View.GONE);
                // insert an advertisement after every fourth post, resuming from the last used advertisement
                int count = 0, section = 4;
                for (int i = stopedIndex; i < Constants.advList.size(); i++) {
                    AddsAdvItem item = new AddsAdvItem(Constants.advList.get(i));
                    if (forumList.size() > section * count + section){
                        forumList.add(section * count + section, item);
                        count++;
                    }else {
                        // The reset looks at the old stopedIndex, not i. If the loop runs through
                        // every remaining ad without breaking, stopedIndex keeps its value.
                        if (stopedIndex == Constants.advList.size() - 1)
                            stopedIndex = 0;
                        else
                            stopedIndex = i;
                        break;
                    }
                }
                // Append mode (false) adds this page after the ones already shown; otherwise the
                // adapter's items are replaced.
                if (canLoadMoreData){
                    mForumListAdapter.setAdds(forumList);
                }else {
                    mForumListAdapter.loadMoreAdds(forumList);
                }
                // Leaves append mode, so a refresh or reload after a load-more replaces the list
                // again.
                setLoaded();
            }

            @Override
            public void failure(Throwable throwable) {
                // A failed "more" puts back the page, the footer and the append mode.
                if (!canLoadMoreData) {
                    current_page--;
                    mForumListAdapter.setHasLoadButton(true);
                    setLoaded();
                }
                // The paging state above is restored even when the fragment is gone; only the view
                // updates need it attached.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            }
        });
    }



    public void onLoadMore(){
        canLoadMoreData = false;
        // Removes the footer while the request runs; the response or the failure path sets it
        // again.
        mForumListAdapter.removeButton();
        // Advances the shared page counter. Later reloads from posting, deleting or resuming
        // start again from page 1.
        current_page++;
        getAddsCategoriesList(catID, current_page);

    }

    public void pickImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(pickPhoto, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled pick leaves mPhoto unchanged.
                if (resultCode != Activity.RESULT_OK)
                    return;
                Uri originalUri = data.getData();
                String path_original = Util.getRealPathFromURI(getActivity(), originalUri);
                // Util.getRealPathFromURI turns the picked content Uri into a file path; the icon
                // then marks that a photo is attached.
                mPhoto = new File(path_original);
                addedIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.message_bottom_bar_text_view) {
            if(getActivity() != null) startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (id == R.id.message_bottom_bar_send) {
            String comment = writeComment.getText().toString();
            // Sends when the field has any text, spaces included, or when a photo is attached.
            if (!comment.equals("") || !comment.isEmpty() || mPhoto != null) {
                setPost(comment, catID);
                // The field is cleared at once; setPost's failure handler puts the text back.
                writeComment.setText("");
                Util.hideSoftKeyboard(getActivity());
            }
        } else if (id == R.id.message_bottom_bar_upload) {
            if (!PermissionUtils.checkPermissions(getActivity(), PermissionUtils.read_write_storage_permissions)) {
                // Code 1244 is matched in onRequestPermissionsResult, which opens the picker when
                // the permission is granted.
                requestPermissions(PermissionUtils.requestPermissions(getActivity(), PermissionUtils.read_write_storage_permissions), 1244);
            } else {
                pickImage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment discards appended pages and shows page 1 again.
        current_page = 1;
        getAddsCategoriesList(catID,current_page);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1244) {
            // An empty result array means the request was interrupted without an answer.
            if (grantResults.length <= 0) {
                System.out.println("Permission canceled");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
                System.out.println("Permission granted");
            } else {
                System.out.println("Permission denied");
                // The snackbar action opens this app's system settings page, where storage access
                // can be granted by hand.
                PermissionUtils.showSnackbar(getActivity(), R.string.permission_denied_explanation, R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", "com.valnelor.cities", null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts while the fragment is attached, and onDetach removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        if (getActivity() != null && ((DrawerActivity) getActivity()).getSupportActionBar() != null) {
            ((DrawerActivity) getActivity()).getSupportActionBar().setTitle("Меню");
        }
        // The title goes back to the menu title before the fragment leaves its activity.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * EventBus calls this for NetworkChangeEvent posts; the body is empty, so they have no effect
     * here.
     */
    public void onEvent(NetworkChangeEvent event) {
    }

    public void setLoaded(){
        // Called after each successful page and after a failed load-more, to return to replace
        // mode.
        canLoadMoreData = true;
    }
}
