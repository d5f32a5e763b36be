// Stand-in for Google Play services' GoogleSignInResult: a signed-in account, or a failed status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    /** A null account makes a failed result. */
    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
        this.status = new Status(account != null ? Status.SUCCESS : Status.SIGN_IN_FAILED);
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
