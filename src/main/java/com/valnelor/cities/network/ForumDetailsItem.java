/*
 * Maps one post reply under "response": the post reuses the forum-list entry type, while comments
 * and their authors arrive as two separate lists, so a comment's author is found by matching its
 * userId against users.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one forum post or classified ad with its comments and their authors.
 */
public class ForumDetailsItem {

    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * Same type as forum-list entries, so one set of display code can serve both.
         */
        @SerializedName("item")
        private ForumItem.ResponseBean.ListBean item;
        @SerializedName("users")
        private List<UsersBean> users;
        @SerializedName("comments")
        private List<CommentsBean> comments;

        public List<CommentsBean> getComments() {
            return comments;
        }

        public ForumItem.ResponseBean.ListBean getItem() {
            return item;
        }

        public List<UsersBean> getUsers() {
            return users;
        }
    }
}
