// Stand-in for Google sign-in (Play services auth): the sign-in intent opens the sign-in screen
// (SignInHubActivity) for the client's web client id; the host hands the result's data back to
// getSignInResultFromIntent. The account signed in is kept in the process until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(SignInHubActivity.CLIENT_ID, client.getOptions(Auth.GOOGLE_SIGN_IN_API).getServerClientId());
    }

    /**
     * Returns the result at once, while Play services returns an OptionalPendingResult to wait on.
     */
    public GoogleSignInResult silentSignIn(GoogleApiClient client) {
        return signedIn == null ? new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)) : new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS);
    }

    public void signOut(GoogleApiClient client) {
        signedIn = null;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(data == null ? CommonStatusCodes.CANCELED : data.getIntExtra("status", CommonStatusCodes.CANCELED)));
        }
        // The account never has a photo here, while a real sign-in gives the user's photo when
        // there is one.
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), null);
        return new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS);
    }
}
