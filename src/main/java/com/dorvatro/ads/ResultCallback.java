package com.dorvatro.ads;

/**
 * A unit of work that is started, and later handed the result of what it started.
 */
interface ResultCallback<T> {

    void start();

    void onResult(T result);
}
