/*
 * Stand-in for com.google.android.gms.appindexing.Action (play-services-appindexing), which no
 * registry serves here. AppIndex.AppIndexApi records nothing, so an action carries nothing.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
