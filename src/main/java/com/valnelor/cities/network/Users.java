/*
 * Declares an empty class with no fields or methods.
 */
package com.valnelor.cities.network;

public class Users {
}
