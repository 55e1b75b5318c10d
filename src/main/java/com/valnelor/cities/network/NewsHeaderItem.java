/*
 * Adds no members; it differs from its parent only by runtime class.
 */
package com.valnelor.cities.network;

public class NewsHeaderItem extends NewsItem.ResponseBean.ListBean {
}
