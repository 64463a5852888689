/*
 * Stand-in for the update listener of an analytics, feedback and update SDK that no registry
 * serves: b.d(Context) reports the update check's status here.
 */
package com.mobclick.android;

public interface a {

    void a(int status);
}
