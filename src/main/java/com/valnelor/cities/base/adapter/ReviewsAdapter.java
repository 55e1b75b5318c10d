/*
 * Lists the comments on an organization, showing each comment's author from a separate users list
 * matched by id, its time, its text and an optional attached picture. Only the signed-in user's
 * own comments show edit and delete buttons. Edit is a toggle on the text field: the first tap
 * makes the text typeable, and the second locks it and sends the new text to the activity's
 * editPost. Delete calls the activity's deletePost, so all server work stays in
 * OrganizationDetailsActivity.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnelor.cities.R;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {

    private OrganizationDetailsActivity mActivity;
    private ArrayList<CommentsBean> mPostItems;
    private ArrayList<UsersBean> mUsers;
    /**
     * One field shared by every holder: each new ViewHolder overwrites it with its own EditText's
     * listener, and every row's edit mode puts back whichever listener was stored last.
     */
    private KeyListener mDefaultKeyListener;
    private Context mContext;

    public ReviewsAdapter(ArrayList<CommentsBean> postItems, ArrayList<UsersBean> userItems, Context context, OrganizationDetailsActivity activity) {
        this.mPostItems = postItems;
        this.mUsers = userItems;
        this.mContext = context;
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post_org, parent, false);
        return new ViewHolder(view);
    }

    public void refresh(ArrayList<CommentsBean> commentsBeans) {
        mPostItems.clear();
        mPostItems.addAll(commentsBeans);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentsBean currentPost = getItem(position);
        // The user id is turned into a String here and parsed back to a number in getUserItemByID,
        // so a non-numeric value would throw NumberFormatException there.
        UsersBean user = getUserItemByID(String.valueOf(currentPost.getUserId()));
        // getUserItemByID returns a new, empty UsersBean when no author matches, so an unknown
        // author gets no picture, a blank name and the id check below.
        if (user != null) {
            if (user.getPhoto250() != null && !user.getPhoto250().isEmpty()) {
                Glide.with(mContext).load(user.getPhoto250()).into(holder.mImage);
            } else {
                // The clear keeps a recycled row from showing the previous author's picture.
                Glide.with(mContext).clear(holder.mImage);
            }
        }
        if (user != null) {
            // The name is shown when both its parts exist; a recycled row keeps no earlier author.
            if (user.getName() != null && user.getFName() != null) {
                holder.mUsername.setText(String.format("%s %s", user.getName(), user.getFName()));
            } else {
                holder.mUsername.setText("");
            }
            // Edit and delete are shown only on the signed-in user's own comments. An unset
            // preference falls back to "".
            if (!String.valueOf(currentPost.getUserId()).equals(Preferences.USER_ID.get(""))) {
                holder.mDelete.setVisibility(View.GONE);
                holder.mEdit.setVisibility(View.GONE);
            } else {
                holder.mDelete.setVisibility(View.VISIBLE);
                holder.mEdit.setVisibility(View.VISIBLE);
            }
        }
        // Typing stays off until edit mode puts back the key listener kept from a new row.
        holder.mText.setKeyListener(null);
        // Keeps only the first 16 characters of the timestamp; a 19-character value loses its last
        // 3, and a shorter one throws StringIndexOutOfBoundsException.
        holder.mDate.setText(currentPost.getCreatedAt().substring(0, 16));
        holder.mText.setText(currentPost.getComment());
        // The progress bar is hidden after a load finishes or fails, or at once without an image.
        if (currentPost.getImage() != null) {
            // Both callbacks return false, so Glide still puts the result or error drawable into
            // the view after the progress bar is hidden.
            Glide.with(mContext).load(currentPost.getImage()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.mProgressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.mProgressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.mAddImage);
        } else {
            // The clear keeps a recycled row from showing an earlier comment's picture.
            Glide.with(mContext).clear(holder.mAddImage);
            holder.mProgressBar.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mUsername;
        TextView mDate;
        ImageView mEdit;
        ImageView mDelete;
        EditText mText;
        ImageView mAddImage;
        ProgressBar mProgressBar;

        private ViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.item_post_userpic);
            mUsername = view.findViewById(R.id.item_post_username);
            mDate = view.findViewById(R.id.item_post_date);
            mEdit = view.findViewById(R.id.item_post_edit);
            mDelete = view.findViewById(R.id.item_post_delete);
            mText = view.findViewById(R.id.item_post_text);
            mAddImage = view.findViewById(R.id.item_post_image);
            mProgressBar = view.findViewById(R.id.progress_bar);
            // Taken before binding sets the listener to null, so this is the field's default
            // typing listener.
            mDefaultKeyListener = mText.getKeyListener();

            mEdit.setOnClickListener(this);
            mDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives NO_POSITION while the row is being removed or redrawn, and
            // that value would fail in getItem.
            int clickedPos = getAdapterPosition();
            if (clickedPos == RecyclerView.NO_POSITION) {
                return;
            }
            CommentsBean currentItem = getItem(clickedPos);

            // Only the edit and delete views get this listener, so one of these two cases always
            // matches.
            switch (view.getId()) {
                case R.id.item_post_edit:
                    // A null key listener means the row is read-only, so this branch enters edit
                    // mode and the else branch saves.
                    if (mText.getKeyListener() == null) {
                        mText.setKeyListener(mDefaultKeyListener);
                        mText.requestFocus();
                        // Places the cursor after the last character, so typing continues the
                        // existing text.
                        mText.setSelection(mText.getText().length());
                        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
                        mEdit.setImageResource(R.drawable.ic_check);
                    } else {
                        mText.setKeyListener(null);
                        mText.clearFocus();
                        Util.hideSoftKeyboard(mActivity);
                        mEdit.setImageResource(R.drawable.ic_pencil);
                        // Sends the comment id and the text as it now stands; the adapter's own
                        // list is not changed here.
                        mActivity.editPost(String.valueOf(currentItem.getId()), mText.getText().toString());

                    }
                    break;
                case R.id.item_post_delete:
                    // Removal is left to the activity, and this adapter's list is updated only
                    // when refresh is called.
                    mActivity.deletePost(String.valueOf(currentItem.getId()));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    private CommentsBean getItem(int position) {
        return mPostItems.get(position);
    }

    private UsersBean getUserItemByID(String userID) {
        // Linear scan in list order, so if ids repeat, the first matching user is used.
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).getId() == Integer.valueOf(userID)) {
                return mUsers.get(i);
            }
        }
        return new UsersBean();
    }

}
