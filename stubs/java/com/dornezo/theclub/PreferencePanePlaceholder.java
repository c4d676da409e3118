/*
 * TEMPORARY placeholder, not a stand-in: the mall screens' Settings items start PreferencePaneActivity,
 * whose real class (src/main/java, issue 3) is still excluded from this branch's build, and the build's
 * excludes also cover that file name here. Delete this file when the real class comes into the build.
 */
package com.dornezo.theclub;

class PreferencePaneActivity extends android.app.Activity {
}
