/*
 * Gson target for a news details reply: an outer status string wraps a ResponseBean holding the
 * article item, users, comments and the next and prev ids, and ItemBean nests an optional
 * YoutubeBean and a list of ImagesBean. Each @SerializedName binds a field to a JSON key, so
 * renaming a Java field keeps the mapping while editing the annotation value breaks it. No field
 * is primitive, so any key missing from the reply leaves its field null, and every getter returns
 * the stored field without defaults.
 */
package com.valnelor.cities.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsDetailsItem {

    @SerializedName("status")
    private String status;
    /**
     * Null when the reply has no response key; callers must check it before reaching item or
     * comments.
     */
    @SerializedName("response")
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Groups the article with users, comments and the ids in next and prev; none of its lists is
     * defaulted, so each is null when its key is absent.
     */
    public static class ResponseBean {

        @SerializedName("item")
        private ItemBean item;
        @SerializedName("users")
        private List<UsersBean> users;
        /**
         * Boxed Integer: stays null when the key is missing or JSON null, and auto-unboxing it to
         * int in a caller then throws NullPointerException.
         */
        @SerializedName("next")
        private Integer next;
        /**
         * Follows the same null rule as next.
         */
        @SerializedName("prev")
        private Integer prev;
        /**
         * Gson fills this in the order of the JSON array; an empty array gives an empty list, a
         * missing key gives null.
         */
        @SerializedName("comments")
        private List<CommentsBean> comments;

        public List<CommentsBean> getComments() {
            return comments;
        }

        public ItemBean getItem() {
            return item;
        }

        public Integer getNext() {
            return next;
        }

        public Integer getPrev() {
            return prev;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setComments(List<CommentsBean> comments) {
            this.comments = comments;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public void setNext(Integer next) {
            this.next = next;
        }

        public void setPrev(Integer prev) {
            this.prev = prev;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * The article itself; all fields are references, so absent keys simply stay null.
         */
        public static class ItemBean {

            @SerializedName("id")
            private Integer id;
            @SerializedName("title")
            private String title;
            /**
             * date and created_at are two separate raw strings; nothing here parses or compares
             * them.
             */
            @SerializedName("date")
            private String date;
            @SerializedName("created_at")
            private String createdAt;
            @SerializedName("text")
            private String text;
            /**
             * Field and accessor names keep the underscore of the JSON key, hence getText_html;
             * text and text_html are filled independently, so either may be null while the other
             * is set.
             */
            @SerializedName("text_html")
            private String text_html;
            @SerializedName("source_url")
            private String sourceUrl;
            /**
             * Null when the reply has no youtube object, so check it before reading its id, url or
             * embed.
             */
            @SerializedName("youtube")
            private YoutubeBean youtube;
            @SerializedName("images")
            private List<ImagesBean> images;

            public String getCreatedAt() {
                return createdAt;
            }

            public String getDate() {
                return date;
            }

            public Integer getId() {
                return id;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public String getSourceUrl() {
                return sourceUrl;
            }

            public String getText() {
                return text;
            }

            public String getText_html() {
                return text_html;
            }

            public String getTitle() {
                return title;
            }

            public YoutubeBean getYoutube() {
                return youtube;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setImages(List<ImagesBean> images) {
                this.images = images;
            }

            public void setSourceUrl(String sourceUrl) {
                this.sourceUrl = sourceUrl;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setText_html(String text_html) {
                this.text_html = text_html;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setYoutube(YoutubeBean youtube) {
                this.youtube = youtube;
            }

            /**
             * Three plain strings copied from the youtube object; no link is built from id here.
             */
            public static class YoutubeBean {

                @SerializedName("id")
                private String id;
                @SerializedName("url")
                private String url;
                @SerializedName("embed")
                private String embed;

                public String getEmbed() {
                    return embed;
                }

                public String getId() {
                    return id;
                }

                public String getUrl() {
                    return url;
                }

                public void setEmbed(String embed) {
                    this.embed = embed;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }

            public static class ImagesBean {

                @SerializedName("news_id")
                private Integer newsId;
                /**
                 * Declared as Object, so Gson keeps whatever JSON type arrives: a number becomes a
                 * Double such as 2.0, a string stays a String, null stays null; check the runtime
                 * type before casting.
                 */
                @SerializedName("sort_order")
                private Object sortOrder;
                @SerializedName("image")
                private String image;

                public String getImage() {
                    return image;
                }

                public Integer getNewsId() {
                    return newsId;
                }

                public Object getSortOrder() {
                    return sortOrder;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public void setNewsId(Integer newsId) {
                    this.newsId = newsId;
                }

                public void setSortOrder(Object sortOrder) {
                    this.sortOrder = sortOrder;
                }
            }
        }
    }
}
