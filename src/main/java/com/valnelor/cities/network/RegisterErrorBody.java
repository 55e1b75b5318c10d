package com.valnelor.cities.network;

/**
 * Gson model of an error reply body to sign-up: a status and a message, as UserRegisterItem has.
 */
public class RegisterErrorBody extends UserRegisterItem {
}
