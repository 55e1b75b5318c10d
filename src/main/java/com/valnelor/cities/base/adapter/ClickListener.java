/*
 * Callback with no arguments, fired by the classifieds adapter's load-more footer button.
 */
package com.valnelor.cities.base.adapter;

public interface ClickListener {
    void onClick();
}
