// Stand-in for Google Play services' GoogleSignInApi: builds the sign-in screen intent and reads the
// account out of the intent that screen answers with.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    /** Action of the sign-in screen intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.ACTION_SIGN_IN";
    /** Extras of the sign-in intent: the options the client was built with. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.EXTRA_SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.EXTRA_REQUEST_EMAIL";
    /** String extras of the intent the sign-in screen answers with; EXTRA_ID is required. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.EXTRA_ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.EXTRA_ID_TOKEN";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.EXTRA_DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EXTRA_EMAIL";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("GoogleApiClient was built without Auth.GOOGLE_SIGN_IN_API");
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.emailRequested);
        return intent;
    }

    /** No account is kept between sign-ins here, so there is nothing to forget. */
    public void signOut(GoogleApiClient client) {
    }

    /** A failed result (never null) when data is null or carries no account id. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(id)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL)));
    }
}
