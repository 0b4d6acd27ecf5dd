/*
 * Runs two Google login paths and ends each by posting an ID token into the WebView. Interactive:
 * launchSignInIntent shows the progress dialog and starts the sign-in intent, and MainActivity
 * passes the result to handleSignInResult. Easy login: requestCredentialsForEasyLogin asks for
 * saved credentials. A Google credential rebuilds the sign-in client for that email and tries a
 * silent sign-in, falling back to the interactive path. A resolvable failure opens a chooser whose
 * pick MainActivity routes back into handleCredential. The signInClient field is replaced on each
 * rebuild, and task listeners are scoped to the activity.
 */
package com.obmebex.workfromanywhere.login;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.obmebex.workfromanywhere.MainActivity;
import com.obmebex.workfromanywhere.R;
import com.obmebex.workfromanywhere.RequestCodes;

/**
 * Manages Google Sign-in and pass it off to Passport.
 */
public class GoogleAuthManager {
    private static final String TAG = "Indeed/GoogleAuthManage";

    /**
     * Replaced by buildGoogleApiClient, so launchSignInIntent uses whichever options were built
     * last, including an account name set by handleCredential.
     */
    private GoogleSignInClient signInClient;
    private CredentialsClient credentialsClient;
    private final MainActivity controllingActivity;
    /**
     * Read from string resources by the factory. The endpoint receives the token POST, and the
     * client id is requested as the ID token's audience.
     */
    private final String passportGoogleAuthEndpoint;
    private final String googleServerClientId;

    private GoogleAuthManager(
            @NonNull MainActivity controllingActivity,
            @NonNull String passportGoogleAuthEndpoint,
            @NonNull String googleServerClientId
    ) {
        this.controllingActivity = controllingActivity;
        this.passportGoogleAuthEndpoint = passportGoogleAuthEndpoint;
        this.googleServerClientId = googleServerClientId;

        // A client is built with no account name right away, so launchSignInIntent works before
        // any saved credential has been seen.
        buildGoogleApiClient(null);
        credentialsClient = Credentials.getClient(this.controllingActivity);
    }

    public static GoogleAuthManager getNewGoogleAuthManager(@NonNull MainActivity controllingActivity) {
        String passportGoogleAuthEndpoint = controllingActivity.getString(R.string.indeed_passport_google_auth_endpoint);
        String googleServerClientId = controllingActivity.getString(R.string.indeed_passport_google_auth_id);
        return new GoogleAuthManager(controllingActivity, passportGoogleAuthEndpoint, googleServerClientId);
    }

    public void launchSignInIntent() {
        // The dialog opened here is closed by handleSignInResult only on failure; on success the
        // POST replaces the page.
        controllingActivity.showProgressDialog();
        Intent signInIntent = signInClient.getSignInIntent();
        controllingActivity.startActivityForResult(signInIntent, RequestCodes.GOOGLE_SIGN_IN);
    }

    /**
     * Handles the result of the Google sign-in intent and passes the ID token on to Passport.
     */
    public void handleSignInResult(WebView webView, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The listener is registered against the activity, so it is tied to that activity's
        // lifecycle.
        task.addOnCompleteListener(controllingActivity, task1 -> {
            boolean signInSucceeded = task1.isSuccessful();
            if (signInSucceeded) {
                GoogleSignInAccount account = task1.getResult();
                // A missing account or ID token ends the flow with no POST.
                if (account == null) {
                    return;
                }
                String idToken = account.getIdToken();
                if (idToken == null) {
                    return;
                }
                postGoogleAuthToPassport(idToken, webView);
                // Once the token has been handed to the page, the Google client's cached sign-in
                // is cleared.
                signInClient.signOut();
            } else {
                controllingActivity.hideProgressDialog();
            }
        });
    }

    private void postGoogleAuthToPassport(final String idToken, final WebView webView) {
        String postData = String.format(
                "token=%s&preExtRedirectUrl=%s",
                Uri.encode(idToken),
                Uri.encode(webView.getUrl())
        );
        // postUrl navigates the WebView itself with this POST, so the endpoint's response loads as
        // the visible page.
        webView.postUrl(passportGoogleAuthEndpoint, postData.getBytes());
    }

    /**
     * Attempts to log the user in using Easy Login, if possible. Otherwise, leaves UI intact.
     */
    public void requestCredentialsForEasyLogin() {
        // Asks for stored passwords and Google accounts. Only the Google type is acted on later,
        // in handleCredential.
        CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE)
                .build();

        // Success passes the credential to handleCredential. A resolvable failure opens the
        // chooser. Any other failure leaves the page as it is.
        credentialsClient.request(credentialRequest)
                .addOnCompleteListener(controllingActivity, task -> {
                    if (task.isSuccessful()) {
                        // Credentials `Recover`ed. Signs in the account seamlessly
                        CredentialRequestResponse credentialRequestResponse = task.getResult();
                        if (credentialRequestResponse == null) {
                            return;
                        }
                        Credential credential = credentialRequestResponse.getCredential();
                        handleCredential(credential);
                    } else {
                        // Either failure, or they actually want to use another account via userinput
                        Exception exception = task.getException();
                        if (exception instanceof ResolvableApiException) {
                            // If this is a failure, try to perform a second resolution
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            resolveResult(resolvable);
                        }
                    }
                });
    }

    /**
     * Recovers local Google user credential, if any
     */
    public void handleCredential(@Nullable Credential credential) {
        // Credentials of any account type other than Google are ignored here.
        if (IdentityProviders.GOOGLE.equals(credential.getAccountType())) {
            controllingActivity.showProgressDialog();
            String email = credential.getId();
            // Rebuilding with the credential's id as account name makes silentSignIn target that
            // email.
            buildGoogleApiClient(email);

            signInClient.silentSignIn()
                    .addOnCompleteListener(controllingActivity, task -> {
                        handleGoogleSignIn(task);
                    });
        }
    }

    /**
     * Always requests the email and an ID token for the server client id. The account name is
     * added only when one is given, and the result replaces signInClient.
     */
    private void buildGoogleApiClient(@Nullable String email) {
        GoogleSignInOptions.Builder gso =
                new GoogleSignInOptions.Builder()
                        .requestEmail()
                        .requestIdToken(googleServerClientId);

        if (email != null) {
            gso.setAccountName(email);
        }

        signInClient = GoogleSignIn.getClient(
                controllingActivity,
                gso.build()
        );
    }

    /**
     * @param task Successful instance means this authentication happened seamlessly, one way or the
     *             other. Unsuccessful means we need help from user input to finish it.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
        // Success posts the token as in the interactive path. Failure starts the interactive
        // intent with the client just built for the chosen email.
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            if (account == null) {
                return;
            }
            String idToken = account.getIdToken();
            if (idToken == null) {
                return;
            }
            postGoogleAuthToPassport(idToken, controllingActivity.activeWebView());
        } else {
            // In this case, we can get the sign-in intent as usual, and have it run the usual
            // GOOGLE_SIGN_IN `activityResult(task)` all over again, presumably resulting in success.
            launchSignInIntent();
        }
    }

    /**
     * The chooser's result returns to MainActivity.onActivityResult under AUTO_CREDENTIALS_GET.
     */
    private void resolveResult(ResolvableApiException exception) {
        try {
            exception.startResolutionForResult(controllingActivity, RequestCodes.AUTO_CREDENTIALS_GET);
        } catch (IntentSender.SendIntentException e) {
            // Couldn't perform second resolution. Let the user sign in on their own.
        }
    }
}
