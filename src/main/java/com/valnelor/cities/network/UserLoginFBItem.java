package com.valnelor.cities.network;

/**
 * Gson model of the reply to a sign-in through a social network: the user and the token at the
 * top level, with no status or response wrapper, as in UserLoginItem's item.
 */
public class UserLoginFBItem extends UserLoginItem.ResponseBean.ItemBean {
}
