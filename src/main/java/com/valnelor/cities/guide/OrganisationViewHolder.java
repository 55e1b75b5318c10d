/*
 * Binds one share entry into a row made of an image, a description, a button and a progress bar.
 * bind shows the spinner and asks Glide to load entity.image into the ImageView. A listener
 * reveals the description (set to entity.name) and the button when the load finishes, whether it
 * succeeds or fails. On failure the image view is also hidden. The button opens
 * OfferDetailsActivity and passes the entry's id as a string under the "itemID" extra. The Context
 * captured from the row view is used for both Glide and starting the activity.
 */
package com.valnelor.cities.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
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
import com.valnelor.cities.network.OrganisationDetailsItem;
import com.valnelor.cities.offers.OfferDetailsActivity;

public class OrganisationViewHolder extends RecyclerView.ViewHolder {

    private final ImageView image;
    private final TextView description;
    private final Button button;
    private final ProgressBar progressBar;
    /**
     * Taken from the row view once at construction, so every later bind reuses the same Context.
     */
    private final Context context;

    public OrganisationViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image);
        description = view.findViewById(R.id.description);
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progressBar);
        context = view.getContext();
    }

    public void bind(OrganisationDetailsItem.ResponseBean.ItemBean.SharesBean entity) {
        // The spinner stays visible until one of the two listener callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context).load(entity.image).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure only the image is hidden, so the row still shows the name and a
                // working button.
                image.setVisibility(View.GONE);
                description.setText(entity.name);
                description.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                System.out.printf("bruh momento\n");
                // Returning false lets Glide go on with its own failure handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                image.setVisibility(View.VISIBLE);
                description.setText(entity.name);
                description.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                System.out.printf("no way\n");
                // Returning false lets Glide put the drawable into the ImageView itself.
                return false;
            }
        }).into(image);

        // The listener is replaced on each bind, so it always refers to the entry bound most
        // recently.
        button.setOnClickListener(view -> {
            Intent intent = new Intent(context, OfferDetailsActivity.class);
            intent.putExtra("itemID", String.valueOf(entity.id));
            context.startActivity(intent);
        });
    }

}
