/*
 * Renders each comment row from a list shared with the caller, looks up the comment's author in a
 * separate user list by id, and lets the signed-in author edit a comment in place or delete it.
 * Rows are bound read-only, and the edit button toggles the text field between editing and saved.
 * On save or delete, the comment id is forwarded to whichever of three details activities hosts
 * the adapter. When the adapter is built with a fragment instead, saving only ends editing and
 * delete does nothing.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valnelor.cities.R;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.classifieds.ClassfieldsDetailsActivity;
import com.valnelor.cities.forum.PostDetailsActivity;
import com.valnelor.cities.network.CommentsBean;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;
import com.valnelor.cities.news.NewsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds comments with the author's photo and name and, for the signed-in user's own comments,
 * edit and delete buttons that call back into the hosting details activity.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {


    /**
     * Held by reference, not copied, so refresh clears and refills the caller's own list.
     */
    private ArrayList<CommentsBean> mCommentItems;
    /**
     * Authors of the comments, searched one by one by id on every bind.
     */
    private ArrayList<UsersBean> mUsers;
    private Context mContext;
    /**
     * Only one of mFragment and mActivity is set, depending on the constructor, and click handling
     * tests mFragment for null to tell which.
     */
    private Fragment mFragment;
    private AppCompatActivity mActivity;
    /**
     * Shared by all holders: each new ViewHolder overwrites it with its own EditText's listener,
     * and edit mode puts it back after binding cleared it.
     */
    private KeyListener mKeyListener;


    /**
     * The list must really be an ArrayList because it is cast, not copied; any other List type
     * throws ClassCastException here.
     */
    public CommentsAdapter(List<CommentsBean> response, ArrayList<UsersBean> users, Context context, Fragment fragment) {
        mCommentItems = (ArrayList<CommentsBean>) response;
        mUsers = users;
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Activity-hosted variant, the only one whose save and delete reach a host, and only when that
     * host is PostDetailsActivity, ClassfieldsDetailsActivity or NewsDetailsActivity.
     */
    public CommentsAdapter(List<CommentsBean> response, ArrayList<UsersBean> users, Context context, AppCompatActivity activity) {
        mCommentItems = (ArrayList<CommentsBean>) response;
        mUsers = users;
        mContext = context;
        mActivity = activity;
    }


    @Override
    public CommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false));
    }

    /**
     * Replaces the contents in place and redraws every row, keeping the same list object.
     */
    public void refresh(ArrayList<CommentsBean> items) {
        mCommentItems.clear();
        mCommentItems.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CommentsAdapter.ViewHolder holder, int position) {
        CommentsBean item = getItem(position);
        // getUserItemByID never returns null, so an unknown author yields a blank UsersBean and
        // still goes through the branches below.
        UsersBean userBean = getUserItemByID(String.valueOf(item.getUserId()));

        // Clearing on a missing photo stops a recycled row from showing the previous author's
        // picture.
        if (userBean != null && userBean.getPhoto250() != null && !userBean.getPhoto250().isEmpty()) {
            Glide.with(mContext).load(userBean.getPhoto250()).into(holder.mImage);
        } else {
            Glide.with(mContext).clear(holder.mImage);
        }


        // The text stays read-only until edit puts back the key listener kept from a new row
        holder.mText.setKeyListener(null);

        if (userBean != null) {
            // Both parts are needed: name "First" and surname "Last" give "First Last", and if
            // either is null the label is blanked instead of keeping a recycled row's text.
            if (userBean.getName() != null && userBean.getFName() != null) {
                holder.mUsername.setText(String.format("%s %s", userBean.getName(), userBean.getFName()));
            } else {
                holder.mUsername.setText("");
            }

            // The signed-in id is read with an empty default when none is stored; only a match
            // makes both buttons visible.
            if (!String.valueOf(item.getUserId()).equals(Preferences.USER_ID.get(""))) {
                holder.mDeleteImage.setVisibility(View.GONE);
                holder.mEditImage.setVisibility(View.GONE);
            } else {
                holder.mDeleteImage.setVisibility(View.VISIBLE);
                holder.mEditImage.setVisibility(View.VISIBLE);
            }
        }

        // Keeps the first 16 characters of the creation time, and a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.mDate.setText(item.getCreatedAt().substring(0, 16));

        if (item.getComment() != null) {
            holder.mText.setText(item.getComment());
        }


        // The attached picture is cleared when absent so a recycled row does not keep another
        // comment's image.
        if (item.getImage() != null) {
            Glide.with(mContext).load(item.getImage()).into(holder.mAddImage);
        } else {
            Glide.with(mContext).clear(holder.mAddImage);
        }


    }

    @Override
    public int getItemCount() {
        return mCommentItems.size();
    }

    private CommentsBean getItem(int position) {return mCommentItems.get(position);}

    /**
     * Integer.valueOf throws NumberFormatException if id is not a decimal integer, and when no
     * user matches, a new empty UsersBean is returned instead of null.
     */
    private UsersBean getUserItemByID(String id) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).getId() == Integer.valueOf(id)) {
                return mUsers.get(i);
            }
        }
        return new UsersBean();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImage;
        TextView mUsername;
        TextView mDate;
        EditText mText;
        ImageView mAddImage;
        ImageView mEditImage;
        ImageView mDeleteImage;

        private ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_comment_userpic);
            mUsername = itemView.findViewById(R.id.item_comment_username);
            mDate = itemView.findViewById(R.id.item_comment_date);
            mText = itemView.findViewById(R.id.item_comment_text);
            mAddImage = itemView.findViewById(R.id.item_comment_image);
            mEditImage = itemView.findViewById(R.id.item_comment_edit);
            mDeleteImage = itemView.findViewById(R.id.item_comment_delete);
            // Captured before any bind nulls the listener, so it is the field's real input
            // listener, and it replaces the one stored by the previous holder.
            mKeyListener = mText.getKeyListener();


            mEditImage.setOnClickListener(this);
            mDeleteImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) while layout is pending: the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CommentsBean item = getItem(position);
            switch (v.getId()) {
                case R.id.item_comment_edit:
                    // A null listener means the row is read-only, so this tap enters edit mode;
                    // otherwise the tap is the save.
                    if (mText.getKeyListener() == null) {
                        mText.setKeyListener(mKeyListener);
                        mText.requestFocus();
                        // Puts the cursor after the last character so typing appends to the
                        // comment.
                        mText.setSelection(mText.getText().length());
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
                        // The check icon marks the button as the save action until the next tap.
                        mEditImage.setImageResource(R.drawable.ic_check);
                    } else {
                        // The field is made read-only first, then the keyboard is hidden through
                        // the host activity, which is taken from the fragment when there is one.
                        mText.setKeyListener(null);
                        mText.clearFocus();
                        if (mFragment != null) {
                            Util.hideSoftKeyboard(mFragment.getActivity());
                        } else {
                            Util.hideSoftKeyboard(mActivity);
                        }
                        mEditImage.setImageResource(R.drawable.ic_pencil);

                        // Only activity hosts learn of the edit, receiving the comment id as a
                        // string and the field's current text; a fragment host gets no callback.
                        if (mFragment == null) {
                            if (mActivity instanceof PostDetailsActivity) {
                                ((PostDetailsActivity) mActivity).editComment(String.valueOf(item.getId()), mText.getText().toString());
                            } else if (mActivity instanceof ClassfieldsDetailsActivity){
                                ((ClassfieldsDetailsActivity) mActivity).editComment(String.valueOf(item.getId()), mText.getText().toString());
                            } else if (mActivity instanceof NewsDetailsActivity) {
                                ((NewsDetailsActivity) mActivity).editComment(String.valueOf(item.getId()), mText.getText().toString());
                            }
                        }
                    }

                    break;
                case R.id.item_comment_delete:

                    // Delete is forwarded the same way and does nothing under a fragment host or
                    // an activity of another type; the row itself is not removed here.
                    if (mFragment == null) {
                        if (mActivity instanceof PostDetailsActivity) {
                            ((PostDetailsActivity) mActivity).deleteComment(String.valueOf(item.getId()));
                        } else if (mActivity instanceof ClassfieldsDetailsActivity){
                            ((ClassfieldsDetailsActivity) mActivity).deleteComment(String.valueOf(item.getId()));
                        } else if (mActivity instanceof NewsDetailsActivity) {
                            ((NewsDetailsActivity) mActivity).deleteComment(String.valueOf(item.getId()));
                        }
                    }
                    break;
            }
        }
    }
}
