/*
 * Stand-in for the feedback listener of an analytics, feedback and update SDK that no registry
 * serves: b.c(Context) reports the feedback's status here.
 */
package com.mobclick.android;

public interface d {

    void a(int status);
}
