// Stand-in for Google Play services' ConnectionResult: a failed connection and, optionally, a
// pending intent the user can go through to fix it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

    private final PendingIntent resolution;

    /** resolution may be null when the failure cannot be fixed by the user. */
    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution for result; does nothing when there is none. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
