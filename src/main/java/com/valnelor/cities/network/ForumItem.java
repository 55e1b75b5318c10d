package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one page of forum posts with their authors and paging data.
 */
public class ForumItem {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * Paging data; totalPages says how many pages there are to ask for.
         */
        @SerializedName("link")
        private LinkBean link;
        @SerializedName("list")
        private List<ListBean> list;
        /**
         * Authors for this page's posts, matched by each post's userId.
         */
        @SerializedName("users")
        private List<UsersBean> users;

        public LinkBean getLink() {
            return link;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public static class LinkBean {

            /**
             * Boxed, so null when the reply omits it; unboxing it then would throw.
             */
            @SerializedName("total_pages")
            private Integer totalPages;

            public Integer getTotalPages() {
                return totalPages;
            }
        }

        /**
         * One post, also the base of classified ads and organisation entries. Its author is found
         * by userId in the reply's users. The dates start with yyyy-MM-dd HH:mm, the 16 characters
         * shown. Serializable with a no-arg constructor, as lists of them go into a Bundle.
         */
        public static class ListBean implements Serializable {

            /**
             * Ids are strings here, unlike the Integer ids of comments and banners; ForumAdvItem
             * converts with toString.
             */
            @SerializedName("id")
            private String id;
            /**
             * Kept as a string and matched against the reply's users to find the author.
             */
            @SerializedName("user_id")
            private String userId;
            @SerializedName("text")
            private String text;
            @SerializedName("image")
            private String image;
            @SerializedName("created_at")
            private String createdAt;
            @SerializedName("updated_at")
            private String updatedAt;
            /**
             * Boxed; stays null for a banner-built entry, as ForumAdvItem never sets it.
             */
            @SerializedName("comments_count")
            private Integer commentsCount;

            public Integer getCommentsCount() {
                return commentsCount;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getText() {
                return text;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            public String getUserId() {
                return userId;
            }

            /**
             * These setters let ForumAdvItem fill an entry from a banner; Gson itself needs none.
             */
            public void setId(String id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
