package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of news: the top items, the page's items and paging data.
 */
public class NewsItem {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        @SerializedName("link")
        private LinkBean link;
        /**
         * Top items come apart from the paged list, in their own field.
         */
        @SerializedName("top")
        private List<ListBean> top;
        @SerializedName("list")
        private List<ListBean> list;

        public LinkBean getLink() {
            return link;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<ListBean> getTop() {
            return top;
        }

        public static class LinkBean {

            /**
             * Boxed; null when the reply omits it, and unboxing it then would throw.
             */
            @SerializedName("total_pages")
            private Integer totalPages;

            public Integer getTotalPages() {
                return totalPages;
            }
        }

        /**
         * One news entry; headers and banners in the list are subclasses of it. The date starts
         * with the day (yyyy-MM-dd), as entries are grouped by its first 10 characters.
         */
        public static class ListBean {

            /**
             * Ids are strings here, while news category ids are Integer.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("image")
            private String image;
            /**
             * Only the first 10 characters, the day, decide grouping; the time part plays no part
             * there.
             */
            @SerializedName("date")
            private String date;

            public String getDate() {
                return date;
            }

            public String getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            /**
             * These setters let header and banner subclasses fill an entry by hand; Gson needs
             * none.
             */
            public void setDate(String date) {
                this.date = date;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
