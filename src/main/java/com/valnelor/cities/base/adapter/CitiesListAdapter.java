/*
 * Lists cities for the user to pick from, with group headings mixed into the same list. A CityBean
 * whose index is null is drawn as a header that shows only its name; any other entry is a
 * clickable city row that shows its name and a region line. Choosing a city stores its index and
 * name in Preferences. It then either just closes the hosting ChooseCityActivity or opens
 * MainActivity in its place, and asks CitiesManager and UserManager to reload. The context passed
 * in must be a ChooseCityActivity, since the click handler casts it.
 */
package com.valnelor.cities.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelor.cities.ChooseCityActivity;
import com.valnelor.cities.R;
import com.valnelor.cities.main.MainActivity;
import com.valnelor.cities.network.CitiesItem;
import com.valnelor.cities.network.CitiesManager;
import com.valnelor.cities.network.Preferences;
import com.valnelor.cities.network.UserManager;

import java.util.ArrayList;

public class CitiesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CitiesItem.CityBean> mCitiesItems;
    private Context mContext;
    /**
     * getItemViewType returns only these two values, so the exception in onCreateViewHolder is
     * reached only if some other type is produced.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public CitiesListAdapter(ArrayList<CitiesItem.CityBean> citiesItems, Activity activityContext) {
        mCitiesItems = citiesItems;
        mContext = activityContext;
    }

    /**
     * Copies the new entries into the list given to the constructor, which the caller shares, then
     * redraws every row.
     */
    public void updateList(ArrayList<CitiesItem.CityBean> citiesItems) {

        mCitiesItems.clear();
        mCitiesItems.addAll(citiesItems);
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
            return new VHItem(view);
        }
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new VHHeader(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The holder class chosen in onCreateViewHolder decides how a row is bound, so a header
        // row never gets a region line.
        if (holder instanceof VHHeader) {
            VHHeader VHheader = (VHHeader)holder;

            CitiesItem.CityBean item = getItem(position);
            VHheader.txtTitle.setText(item.getName());
        } else if (holder instanceof VHItem) {


            CitiesItem.CityBean item = getItem(position);

            VHItem customView = (VHItem) holder;

            customView.mCity.setText(item.getName());
            // The region line joins two fields with a comma, so federal subject A and country B
            // give "A, B".
            customView.mRegion.setText(String.format("%s, %s", item.getFederal_subject(), item.getCountry_name()));

        }


    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * An entry with no index is a header, so a list whose first entry lacks an index and whose
     * second has one gives a header at 0 and a city row at 1.
     */
    private boolean isPositionHeader(int position) {
        return mCitiesItems.get(position).getIndex() == null;
    }

    @Override
    public int getItemCount() {
        return mCitiesItems.size();
    }

    private CitiesItem.CityBean getItem(int position) {
        return mCitiesItems.get(position);
    }

    /**
     * Heading row; it sets no click listener, so tapping a heading does nothing.
     */
    class VHHeader extends RecyclerView.ViewHolder  {
        TextView txtTitle;

        VHHeader(View itemView) {
            super(itemView);
            this.txtTitle = itemView.findViewById(R.id.header_title);

        }
    }

    class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mCity;
        TextView mRegion;

        private VHItem(View itemView) {
            super(itemView);
            mCity = itemView.findViewById(R.id.city_name);
            mRegion = itemView.findViewById(R.id.region_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or the list is being rebuilt, so there is
            // no city to read.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // The same index goes into both the URL and the analytics preferences, and the name
            // into CITY_NAME, before any navigation starts.
            Preferences.CITY_INDEX_FOR_URL.set(getItem(position).getIndex());
            Preferences.CITY_INDEX_FOR_ANALITICS.set(getItem(position).getIndex());
            Preferences.CITY_NAME.set(getItem(position).getName());

            Log.d("indexWrite", Preferences.CITY_INDEX_FOR_URL.get(""));

            // When the starting intent carries ShouldBeenTerminated as true, only the picker is
            // closed; without it MainActivity is started first and the picker then finishes.
            if (((ChooseCityActivity)mContext).getIntent() != null &&
                    ((ChooseCityActivity) mContext).getIntent().getBooleanExtra("ShouldBeenTerminated", false)) {
                ((ChooseCityActivity) mContext).finish();

            } else {
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                ((ChooseCityActivity) mContext).finish();

            }
            // Both reloads run after the preferences above are written, once the activity has been
            // asked to finish.
            CitiesManager.reloadCity();
            UserManager.reloadUser();
        }
    }

}
