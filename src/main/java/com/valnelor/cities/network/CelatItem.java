package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the city's banners. A banner leads to an organisation, a poster or an offer when
 * the matching id is set and not 0, otherwise to its url.
 */
public class CelatItem {

    @SerializedName("response")
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * AddsAdvItem turns this id into a String and throws if it is null.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        /**
         * The banner picture in its horizontal form.
         */
        @SerializedName("horizontal")
        private String horizontal;
        @SerializedName("url")
        private String url;
        /**
         * Integer rather than int, so a missing id stays null and stays distinct from 0.
         */
        @SerializedName("org_id")
        private Integer orgId;
        @SerializedName("poster_id")
        private Integer posterId;
        @SerializedName("shares_id")
        private Integer sharesId;

        public String getHorizontal() {
            return horizontal;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getOrgId() {
            return orgId;
        }

        public Integer getPosterId() {
            return posterId;
        }

        public Integer getSharesId() {
            return sharesId;
        }

        public String getUrl() {
            return url;
        }
    }
}
