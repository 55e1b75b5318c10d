package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the cities near a point; each city has the same shape as in the full list.
 */
public class CitiesCoordsItem {

    @SerializedName("response")
    private List<CitiesItem.CityBean> response;

    /**
     * This is null when the reply lacks the field. ChooseCityActivity adds the whole list to its
     * near cities.
     */
    public List<CitiesItem.CityBean> getResponse() {
        return response;
    }
}
