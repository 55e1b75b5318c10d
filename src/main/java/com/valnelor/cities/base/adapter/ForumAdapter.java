/*
 * Shows forum posts mixed with advertisement rows in a RecyclerView, with an optional trailing
 * footer button that loads more posts. The row type is chosen by position: any position at or past
 * the end of the post list is the footer, elements that are ForumAdvItem are ads, and the rest are
 * posts. Post rows look up their author in the users list for the avatar and name, and hand edit,
 * delete and open actions to the ForumFragment. Footer clicks go to the ClickListener, and ad
 * clicks open an organization, announcement, offer or web link. The post list reference is shared
 * with the caller, and refresh and loadMorePost change it in place.
 */
package com.valnelor.cities.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valnelor.cities.R;
import com.valnelor.cities.announcements.AnncDetailsActivity;
import com.valnelor.cities.base.DrawerActivity;
import com.valnelor.cities.base.Util;
import com.valnelor.cities.forum.ForumFragment;
import com.valnelor.cities.forum.PostDetailsActivity;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.ForumAdvItem;
import com.valnelor.cities.network.ForumItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;
import com.valnelor.cities.offers.OfferDetailsActivity;

import java.util.ArrayList;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ClickListener mClickListener;
    private ArrayList<ForumItem.ResponseBean.ListBean> mPostItems;
    private ArrayList<UsersBean> mUsers;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final  static int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ADV = 2;
    private Context mContext;
    private ForumFragment mForumFragment;
    /**
     * While true, getItemCount reports one extra position past the posts, and that position is
     * bound as the footer.
     */
    private boolean hasLoadButton = true;
    /**
     * Key listener of a new row's text field; the edit button puts it back to make a row editable.
     */
    private android.text.method.KeyListener mTextKeyListener;



    /**
     * Stores the given lists by reference without copying them, so refresh and loadMorePost later
     * change the caller's own list.
     */
    public ForumAdapter(ArrayList<ForumItem.ResponseBean.ListBean> items, ArrayList<UsersBean> users,
                        Context context, ForumFragment forumFragment, ClickListener clickListener) {
        mPostItems = items;
        mUsers = users;
        mContext = context;
        mForumFragment = forumFragment;
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post, parent, false);
            return new ViewHolderItem(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_button, parent, false);
            return new VHFooter(v);
        } else if (viewType == TYPE_ADV) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news_adv, parent, false);
            return new VHAdvItem(v);
        }
        // getItemViewType returns only the three known codes, so this line is reached only if a
        // new code is added there but not here.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Empties and refills the stored list object in place, then redraws every row, footer
     * included.
     */
    public void refresh(ArrayList<ForumItem.ResponseBean.ListBean> items) {
        mPostItems.clear();
        mPostItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ForumItem.ResponseBean.ListBean item = getItem(position);
            ViewHolderItem VHitem = (ViewHolderItem) holder;
            // When no user matches, getUserItemByID returns a new empty UsersBean rather than
            // null, so the branches below depend on that bean's fields.
            UsersBean user = getUserItemByID(item.getUserId());

            if (user != null && user.getPhoto250() != null && !user.getPhoto250().isEmpty()) {
                Glide.with(mContext)
                        .load(user.getPhoto250())
                        .apply(RequestOptions.circleCropTransform())
                        .into(VHitem.mImage);
            } else {
                // Rows are recycled, so clearing the image keeps a previous author's avatar from
                // showing on this post.
                Glide.with(mContext).clear(VHitem.mImage);
            }
            if (user != null && user.getName() != null && user.getFName() != null) {
                VHitem.mUsername.setText(String.format("%s %s", user.getName(), user.getFName()));
            } else {
                // Both name parts must be present; otherwise the text is blanked so a recycled row
                // does not keep an old name.
                VHitem.mUsername.setText("");
            }
            // Edit and delete show only on the signed-in user's own posts.
            if (!String.valueOf(item.getUserId()).equals(Preferences.USER_ID.get(""))) {
                VHitem.mDelete.setVisibility(View.GONE);
                VHitem.mEdit.setVisibility(View.GONE);
            } else {
                VHitem.mDelete.setVisibility(View.VISIBLE);
                VHitem.mEdit.setVisibility(View.VISIBLE);
            }

            // The text stays read-only until the edit button restores the saved key listener
            VHitem.mText.setKeyListener(null);
            // Keeps only the first 16 characters of updatedAt, and a shorter string makes
            // substring throw StringIndexOutOfBoundsException.
            VHitem.mDate.setText(item.getUpdatedAt().substring(0,16));
            VHitem.mText.setText(item.getText());
            // Both listener callbacks hide the progress bar, and returning false lets Glide still
            // deliver the image or failure to the target as usual.
            if (item.getImage() != null) {
                Glide.with(mContext)
                        .load(item.getImage())
                        .listener(new RequestListener<Drawable>() {
                                      @Override
                                      public boolean onLoadFailed(GlideException e, Object model,
                                                                  Target<Drawable> target, boolean isFirstResource) {
                                          VHitem.mProgressBar.setVisibility(View.GONE);
                                          return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(Drawable resource, Object model,
                                                                     Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                          VHitem.mProgressBar.setVisibility(View.GONE);
                                          return false;
                                      }
                                  }
                        )
                        .into(VHitem.mAddImage);
            } else {
                // Clears any image left from a recycled row and hides the spinner, since no load
                // will finish to hide it.
                Glide.with(mContext).clear(VHitem.mAddImage);
                VHitem.mProgressBar.setVisibility(View.GONE);
            }

        } else if (holder instanceof VHAdvItem) {
            // Ad rows reuse the post element at this position, using its image as the thumbnail
            // and its text as the title.
            ForumItem.ResponseBean.ListBean item = getItem(position);
            VHAdvItem advHolder = (VHAdvItem) holder;

            Glide.with(mContext)
                    .load(item.getImage() != null ? item.getImage() : "")
                    .into(advHolder.mNewsThumb);
            advHolder.mNewsTitle.setText(item.getText());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the button on, the count is size + 1, so the only such position is size; for
        // example, with 10 posts, positions 0 to 9 are rows and 10 is the footer.
        if (position >= mPostItems.size()){
            return TYPE_FOOTER;
        }else if (isPositionAdv(position)){
            return TYPE_ADV;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionAdv(int position) {
        // Ads are told apart only by the runtime subclass of the list element.
        return mPostItems.get(position) instanceof ForumAdvItem;
    }

    /**
     * Replaces the stored reference, so later refresh and loadMorePost calls change this new list,
     * not the one passed to the constructor.
     */
    public void setPost(ArrayList<ForumItem.ResponseBean.ListBean> posts) {
        mPostItems = posts;
        notifyDataSetChanged();
    }

    /**
     * The new rows follow the earlier posts: 10 posts plus 5 new ones are inserted at 10 to 14.
     */
    public void loadMorePost(ArrayList<ForumItem.ResponseBean.ListBean> items){
        mPostItems.addAll(items);
        notifyItemRangeInserted(mPostItems.size() - items.size(), items.size());
    }

    /**
     * Takes the footer away while the next page loads; setHasLoadButton brings it back.
     */
    public void removeButton(){
        hasLoadButton = false;
        // The footer sits at index size, so that index is the one reported as removed once the
        // count drops by one.
        notifyItemRemoved(mPostItems.size());
    }

    public void setHasLoadButton(boolean  hasLoadButton){
        // Redraws everything instead of notifying a single footer insert or removal.
        this.hasLoadButton = hasLoadButton;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (hasLoadButton) return mPostItems.size() + 1;
        return mPostItems.size();
    }


    private ForumItem.ResponseBean.ListBean getItem(int position){
        return mPostItems.get(position);
    }

    /**
     * Linear scan that parses ID with Integer.valueOf on every pass, so a non-numeric ID throws
     * NumberFormatException, and a miss yields a fresh empty bean.
     */
    private UsersBean getUserItemByID(String ID){
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).getId() == Integer.valueOf(ID)) return mUsers.get(i);
        }
        return new UsersBean();
    }


    /**
     * Holder for a post row that handles clicks on the edit button, the delete button and the
     * whole row.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mUsername, mDate, mComments;
        EditText mText;
        ImageView mImage, mEdit, mDelete, mAddImage;
        ProgressBar mProgressBar;

        private ViewHolderItem(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_post_userpic);
            mUsername = itemView.findViewById(R.id.item_post_username);
            mDate = itemView.findViewById(R.id.item_post_date);
            mEdit = itemView.findViewById(R.id.item_post_edit);
            mDelete = itemView.findViewById(R.id.item_post_delete);
            mText = itemView.findViewById(R.id.item_post_text);
            mAddImage = itemView.findViewById(R.id.item_post_image);
            mComments = itemView.findViewById(R.id.item_post_comments_link);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            // Every new holder writes its own text field's listener into the adapter-wide field,
            // so that field holds the listener of the most recently created row.
            mTextKeyListener = mText.getKeyListener();
            mEdit.setOnClickListener(this);
            mDelete.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The spinner starts hidden; the bind code only ever hides it.
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // A click during a layout change can give NO_POSITION (-1): it is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Hides the keyboard before any action, and the cast requires the adapter's context to
            // be a DrawerActivity.
            Util.hideSoftKeyboard(((DrawerActivity) mContext));
            ForumItem.ResponseBean.ListBean postItem = getItem(position);
            int id = v.getId();
            if (id == R.id.item_post_edit) {
                // A null key listener marks the read-only state, so the first press enters editing
                // and the second press saves.
                if (mText.getKeyListener() == null) {
                    mText.setKeyListener(mTextKeyListener);
                    mText.requestFocus();
                    mText.setSelection(mText.getText().length());
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
                    // The check icon signals that the next press saves; the pencil icon is
                    // restored when it does.
                    mEdit.setImageResource(R.drawable.ic_check);
                }else {
                    mText.setKeyListener(null);
                    mText.clearFocus();
                    Util.hideSoftKeyboard(mForumFragment.getActivity());
                    mEdit.setImageResource(R.drawable.ic_pencil);
                    // Passes the post id and the edited text to the fragment, and the list element
                    // itself is not updated here.
                    mForumFragment.editPost(String.valueOf(postItem.getId()), mText.getText().toString());
                }
            } else if (id == R.id.item_post_delete) {
                mForumFragment.deletePost(String.valueOf(postItem.getId()));
            } else if (id == R.id.parent_layout) {
                Intent intent = new Intent(mContext, PostDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(postItem.getId()));
                mContext.startActivity(intent);
            }

        }
    }

    class VHFooter extends RecyclerView.ViewHolder {

        TextView moreButton;

        VHFooter(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.more_btn);
            // Footer clicks carry no position; the listener decides what loading more means.
            moreButton.setOnClickListener(v -> mClickListener.onClick());
        }

    }

    /**
     * Holder for an advertisement row whose click target depends on which link field the ad
     * carries.
     */
    class VHAdvItem extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView mNewsThumb;
        TextView mNewsTitle;

        private VHAdvItem(View itemView) {
            super(itemView);
            mNewsThumb = itemView.findViewById(R.id.item_news_thumbnail);
            mNewsTitle = itemView.findViewById(R.id.item_news_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The cast holds because this holder is only created for positions whose element is a
            // ForumAdvItem.
            ForumAdvItem item = (ForumAdvItem) getItem(position);
            // The first non-null, non-zero id wins in the order organization, announcement, offer,
            // then URL; for example, organization id 0 and poster id 7 opens the announcement with
            // itemID "7".
            if (item.getOrgId() != null && item.getOrgId() != 0) {
                Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(item.getOrgId()));
                mContext.startActivity(intent);
            } else if (item.getPosterId() != null && item.getPosterId() != 0) {
                Intent intent = new Intent(mContext, AnncDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(item.getPosterId()));
                mContext.startActivity(intent);

            } else if (item.getSharesId() != null && item.getSharesId() != 0) {
                Intent intent = new Intent(mContext, OfferDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(item.getSharesId()));
                mContext.startActivity(intent);
            } else if (item.getUrl() != null) {
                Uri uri = Uri.parse(item.getUrl().trim());
                 if (!item.getUrl().trim().startsWith("http://")&&!item.getUrl().trim().startsWith("https://")){
                     uri = Uri.parse("http://"+item.getUrl());
                 }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Lets callers check whether the footer position is currently counted.
     */
    public boolean isHasLoadButton() {
        return hasLoadButton;
    }
}
