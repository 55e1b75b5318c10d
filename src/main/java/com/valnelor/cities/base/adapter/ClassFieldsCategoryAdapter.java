/*
 * Shows one classifieds category as a scrolling list of user posts, with advertising entries mixed
 * in and an optional "more" button as the last row. Each post row looks up its author in a
 * separate users list for name and avatar. The signed-in user's own posts get edit and delete
 * buttons that call ClassifiedsCategoryFragment's editPost and deletePost. Paging runs through the
 * footer: its tap goes to the ClickListener, removeButton hides it while more loads, loadMoreAdds
 * appends the new page, and setHasLoadButton shows or hides it again. Ad rows open an
 * organisation, poster, offer or web page, depending on which link they carry.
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
import com.valnelor.cities.classifieds.ClassfieldsDetailsActivity;
import com.valnelor.cities.classifieds.ClassifiedsCategoryFragment;
import com.valnelor.cities.guide.OrganizationDetailsActivity;
import com.valnelor.cities.network.AddsAdvItem;
import com.valnelor.cities.network.ForumItem;
import com.valnelor.cities.network.OrganisationCategoriesItem;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UsersBean;
import com.valnelor.cities.offers.OfferDetailsActivity;

import java.util.ArrayList;

public class ClassFieldsCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Posts and ads share this list; an element that is an AddsAdvItem is drawn as an ad, and
     * getItem hands every element out as a ForumItem.ResponseBean.ListBean.
     */
    private ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> mPostItems;
    /**
     * Authors are looked up here by id for each post row; setUserItems replaces the list without a
     * redraw.
     */
    private ArrayList<UsersBean> mUsers;
    private Context mContext;
    private ClassifiedsCategoryFragment mClassifiedsCategoryFragment;
    private String mCatID;
    private final ClickListener mClickListener;
    /**
     * Starts true, so a new adapter shows the footer below its posts until told otherwise.
     */
    private boolean hasLoadButton = true;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADV = 2;
    /**
     * Shared by all post rows: each new VHItem stores its own EditText's listener here, and the
     * field ends up holding the one from the latest holder created.
     */
    private KeyListener savedKeyListener;

    public ClassFieldsCategoryAdapter(ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> catalogueItems,
                                      ArrayList<UsersBean> users,
                                      Context context,
                                      ClassifiedsCategoryFragment classifiedsCategoryFragment,
                                      String mCatID,
                                      ClickListener clickListener) {
        mPostItems = catalogueItems;
        mUsers = users;
        mContext = context;
        mClassifiedsCategoryFragment = classifiedsCategoryFragment;
        this.mCatID = mCatID;
        this.mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0, 1 or 2, so the exception is reached only for a type
        // produced some other way.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
            return new VHItem(view);
        }
        if (viewType == TYPE_ADV) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_adv, parent, false);
            return new VHAdvItem(view);
        }
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_button, parent, false);
            return new VHFooter(view);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Unlike setAdds, this keeps the current list object and copies the new entries into it.
     */
    public void refresh(ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> catalogueItems) {
        mPostItems.clear();
        mPostItems.addAll(catalogueItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VHItem) {
            ForumItem.ResponseBean.ListBean item = getItem(position);
            // Never null: getUserItemByID falls back to an empty UsersBean, so the field checks
            // below, not the null check, decide what is shown.
            final UsersBean usersItemByID = getUserItemByID(String.valueOf(item.getUserId()));

            final VHItem customView = (VHItem) holder;

            // The progress bar is hidden when an avatar is loaded, or below when the post has no
            // image.
            if (usersItemByID != null && usersItemByID.getPhoto250() != null && !usersItemByID.getPhoto250().isEmpty()) {
                Glide.with(mContext).load(usersItemByID.getPhoto250())
                        .apply(RequestOptions.circleCropTransform())
                        .into(customView.mImage);
                customView.mProgressBar.setVisibility(View.GONE);
            } else {
                Glide.with(mContext).clear(customView.mImage);
            }
            // Both first name and surname are required; when either is missing the name is
            // blanked, so the text from a recycled row does not carry over.
            if (usersItemByID != null && usersItemByID.getName() != null && usersItemByID .getFName() != null) {
                customView.mUsername.setText(String.format("%s %s", usersItemByID.getName(), usersItemByID.getFName()));
            } else {
                customView.mUsername.setText("");
            }
            // Edit and delete are shown on the signed-in user's own ads, matched by id.
            if (String.valueOf(item.getUserId()).equals(Preferences.USER_ID.get(""))) {
                customView.mDelete.setVisibility(View.VISIBLE);
                customView.mEdit.setVisibility(View.VISIBLE);
            }  else {
                customView.mDelete.setVisibility(View.GONE);
                customView.mEdit.setVisibility(View.GONE);
            }
            // Read-only until the edit button puts back the key listener kept from a new row.
            customView.mText.setKeyListener(null);
            // Keeps the first 16 characters of the timestamp; a shorter string throws
            // StringIndexOutOfBoundsException.
            customView.mDate.setText(item.getUpdatedAt().substring(0, 16));
            customView.mText.setText(item.getText());

            // With a post image set, the listener hides the progress bar on either outcome,
            // success or failure.
            if (item.getImage() != null) {

                Glide.with(mContext).load(item.getImage()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        customView.mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        customView.mProgressBar.setVisibility(View.GONE);
                        return false; // important to return false so the image gets set
                    }
                }).into((customView).mAddImage);
            } else {
                // Clearing drops any image left from the row this holder showed before.
                Glide.with(mContext).clear(customView.mAddImage);
                customView.mProgressBar.setVisibility(View.GONE);
            }




        } else if (holder instanceof VHAdvItem) {
            ForumItem.ResponseBean.ListBean item = getItem(position);
            VHAdvItem advItem = (VHAdvItem) holder;
            advItem.mNewsTitle.setText(item.getText());

            // A null or empty advertising image clears the picture of the row it recycles.
            if (item.getImage() != null && !item.getImage().equals("")) {
                Glide.with(mContext).load(item.getImage())
                        .into(advItem.mNewsThumb);
            } else {
                Glide.with(mContext).clear(advItem.mNewsThumb);
            }


        }

    }

    @Override
    public int getItemViewType(int position) {
        // With hasLoadButton set, getItemCount is one more than the list size, and that extra last
        // position is the footer. Example: 10 entries give positions 0 to 9 as posts or ads and 10
        // as the footer.
        if (position >= mPostItems.size()) {
            return TYPE_FOOTER;
        }
        if (isPositionAdv(position))
            return TYPE_ADV;
        return TYPE_ITEM;
    }

    private boolean isPositionAdv(int position) {
        return mPostItems.get(position) instanceof AddsAdvItem;
    }

    /**
     * Full redraw, since the footer row appears or disappears at the end of the list.
     */
    public void setHasLoadButton(boolean hasLoadButton) {
        this.hasLoadButton = hasLoadButton;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (hasLoadButton) {
            return mPostItems.size() + 1;
        }

        return mPostItems.size();
    }

    /**
     * Adopts the caller's list as the new backing list, so later refresh and loadMoreAdds calls
     * change that object.
     */
    public void setAdds(ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> body) {
        mPostItems = body;
        notifyDataSetChanged();
    }


    /**
     * Only the appended rows are announced to RecyclerView, so rows already on screen are not
     * rebound.
     */
    public void loadMoreAdds(ArrayList<OrganisationCategoriesItem.ResponseBean.ItemListBean> body) {
        mPostItems.addAll(body);
        // Example: with 10 items and 5 added, the insert starts at 10.
        notifyItemRangeInserted(mPostItems.size() - body.size(), body.size());
    }

    public void removeButton() {
        // The footer is gone while the next page loads; setHasLoadButton brings it back.
        hasLoadButton = false;
        // The footer sits at index size, so 10 posts put it at 10. That index is removed after the
        // flag drops getItemCount by one.
        notifyItemRemoved(mPostItems.size());
    }

    private ForumItem.ResponseBean.ListBean getItem(int position) {
        return mPostItems.get(position);
    }

    /**
     * Linear search by numeric id; userID is parsed with Integer.parseInt, so text that is not an
     * integer throws NumberFormatException.
     */
    private UsersBean getUserItemByID(String userID) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).getId() == Integer.parseInt(userID)) {
                return mUsers.get(i);
            }
        }
        // An unmatched id yields a new, empty UsersBean instead of null.
        return new UsersBean();
    }

    public boolean isHasLoadButton() {
        return hasLoadButton;
    }

    /**
     * There is no notify call here, so rows show the new authors only the next time they are
     * bound.
     */
    public void setUserItems(ArrayList<UsersBean> usersItems) {
        this.mUsers = usersItems;
    }


    public class VHItem extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView mImage;
        TextView mUsername;
        TextView mDate;
        ImageView mEdit, mDelete;
        EditText mText;
        ImageView mAddImage;
        TextView mComments;
        ProgressBar mProgressBar;

        private VHItem(View itemView) {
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
            // Captured in the constructor, before onBindViewHolder sets this field's listener to
            // null, so it is the EditText's own editing listener.
            savedKeyListener = mText.getKeyListener();

            mEdit.setOnClickListener(this);
            mDelete.setOnClickListener(this);
            mComments.setOnClickListener(this);
            // Taps on the row itself also reach onClick; the switch has no case for them, so they
            // only hide the keyboard.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Runs for every tapped view before the position check, and needs the context to be a
            // DrawerActivity.
            Util.hideSoftKeyboard((DrawerActivity) mContext);

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ForumItem.ResponseBean.ListBean item = getItem(position);

            switch (v.getId()) {
                case R.id.item_post_edit:
                    // A null listener means the text is read-only, so this tap starts editing;
                    // otherwise the tap saves the edit.
                    if (mText.getKeyListener() == null) {
                        mText.setKeyListener(savedKeyListener);
                        mText.requestFocus();
                        mText.setSelection(mText.getText().length());
                        // Focus and cursor are set first so that the soft keyboard opens on this
                        // field with the cursor after the last character.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
                        mEdit.setImageResource(R.drawable.ic_check);
                    } else {
                        // The text is made read-only again before the edited text is sent to the
                        // fragment with the post id.
                        mText.setKeyListener(null);
                        mText.clearFocus();
                        Util.hideSoftKeyboard(mClassifiedsCategoryFragment.getActivity());
                        mEdit.setImageResource(R.drawable.ic_pencil);
                        mClassifiedsCategoryFragment.editPost(String.valueOf(item.getId()), mText.getText().toString());
                    }
                    break;
                case R.id.item_post_delete:
                    mClassifiedsCategoryFragment.deletePost(String.valueOf(item.getId()));
                    break;
                case R.id.item_post_comments_link:
                    // The details screen gets the post id and this adapter's category id.
                    Intent intent = new Intent(mContext, ClassfieldsDetailsActivity.class);
                    intent.putExtra("itemID", String.valueOf(item.getId()));
                    intent.putExtra("catID", mCatID);
                    mContext.startActivity(intent);
                    break;


            }
        }

    }

    class VHFooter extends RecyclerView.ViewHolder  {

        TextView moreButton;

        VHFooter(View itemView) {
            super(itemView);
            this.moreButton = itemView.findViewById(R.id.more_btn);
            // The footer holds no loading logic; whoever supplied the ClickListener decides what
            // happens on a tap.
            moreButton.setOnClickListener(v -> mClickListener.onClick());
        }
    }

    //Advertising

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

            // Ad holders are created only for AddsAdvItem entries, so the cast holds for the row
            // at this position.
            AddsAdvItem item = (AddsAdvItem) getItem(position);
            // Targets are tried in order: organisation, poster, offer, then URL. An id counts only
            // when it is non-null and non-zero, and with none set the tap does nothing.
            if (item.getOrgId() != null && item.getOrgId() != 0) {
                Intent intent = new Intent(mContext, OrganizationDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(item.getOrgId()));
                mContext.startActivity(intent);
            } else if (item.getPosterId() != null && item.getPosterId() != 0) {
                Intent intent = new Intent(mContext, AnncDetailsActivity.class);
                intent.putExtra("itemID", String.valueOf(item.getPosterId()));
                mContext.startActivity(intent);
            } else if (item.getSharesId() != null && item.getSharesId() != 0) {
                Intent i = new Intent(mContext, OfferDetailsActivity.class);
                i.putExtra("itemID", String.valueOf(item.getSharesId()));
                mContext.startActivity(i);
            } else  if (item.getUrl() != null) {
                Uri uri = Uri.parse(item.getUrl().trim());
                if (!item.getUrl().trim().startsWith("http://") && !item.getUrl().trim().startsWith("https://")
                        )
                    uri = Uri.parse("http://" + item.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        }
    }

}
