package com.valnelor.cities.network;

/**
 * Reply to the token check; a successful reply is all that is read, so it declares no members.
 */
public class TokenItem {
}
