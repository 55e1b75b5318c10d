package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the city list.
 */
public class CitiesItem {

    @SerializedName("response")
    private List<CityBean> response;

    public List<CityBean> getResponse() {
        return response;
    }

    /**
     * One city. The index goes into the server address once the city is chosen; a bean with a
     * null index is a section header in the city list, showing only its name.
     */
    public static class CityBean {

        /**
         * The index is null only for header rows made by ChooseCityActivity or for a reply without
         * an index.
         */
        @SerializedName("index")
        private String index;
        @SerializedName("name")
        private String name;
        @SerializedName("federal_subject")
        private String federal_subject;
        @SerializedName("country_name")
        private String country_name;

        public String getCountry_name() {
            return country_name;
        }

        public String getFederal_subject() {
            return federal_subject;
        }

        public String getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * This is the only setter, used to name header rows.
         */
        public void setName(String name) {
            this.name = name;
        }
    }
}
