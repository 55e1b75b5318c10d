/*
 * A Gson-mapped holder for one poster record: a status string and a response whose "item" key
 * becomes a DataBean. DataBean adds nothing and reuses every field of
 * PosterItem.ResponseBean.DataBean, so a detail record has the same shape as a list entry.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

public class PosterDetailsItem {

    @SerializedName("status")
    private String       status;
    @SerializedName("response")
    private ResponseBean response;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(final ResponseBean response) {
        this.response = response;
    }

    public static class ResponseBean {

        @SerializedName("item")
        private DataBean item;

        public DataBean getItem() {
            return item;
        }

        public void setItem(final DataBean item) {
            this.item = item;
        }
    }

    /**
     * An empty subclass, so it can be passed wherever the parent poster type is expected.
     */
    public static class DataBean extends PosterItem.ResponseBean.DataBean {

    }
}
