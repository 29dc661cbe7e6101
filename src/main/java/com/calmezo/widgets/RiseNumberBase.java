/*
 * Fluent setup of an animated number view, then start and an end callback.
 */
package com.calmezo.widgets;

public interface RiseNumberBase {

    RiseNumberTextView withNumber(float number);

    RiseNumberTextView withNumber(int number);

    RiseNumberTextView setDuration(long duration);

    void start();

    void setOnEnd(RiseNumberTextView.EndListener callback);
}
