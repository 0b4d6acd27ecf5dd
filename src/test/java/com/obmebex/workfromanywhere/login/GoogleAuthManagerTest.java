/*
 * Tests the Google sign-in paths that the page starts through the JavaScript bridge registered as
 * "Android". Sign-in starts the sign-in screen for a result. A good result makes the WebView post
 * the ID token as a form to the configured endpoint, while a failure posts nothing and hides the
 * dialog. Easy login reads Google accounts from AccountManager: one account leads on to sign-in,
 * and several go through a picker whose chosen account is handed to sign-in. The shadow named in
 * @Config replaces Robolectric's WebView shadow for these tests, so postUrl calls can be checked.
 */
package com.obmebex.workfromanywhere.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.obmebex.workfromanywhere.MainActivity;
import com.obmebex.workfromanywhere.MainActivityTest;
import com.obmebex.workfromanywhere.R;
import com.obmebex.workfromanywhere.RequestCodes;
import com.obmebex.workfromanywhere.webview.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleAuthManagerTest.PostRecordingWebView.class)
public class GoogleAuthManagerTest {

    /** ShadowWebView records no postUrl: this one keeps the last post. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the first postUrl, which is how a test tells that nothing
         * was posted; a later post overwrites them.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the platform charset; the bodies checked here are URL-encoded and so
            // plain ASCII.
            postedData = new String(postData);
        }
    }

    private MainActivity activity;
    private JavaScriptInterface bridge;

    @Before
    public void launch() {
        activity = MainActivityTest.launch();
        bridge = (JavaScriptInterface) shadowOf(activity.activeWebView()).getJavascriptInterface("Android");
    }

    private boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null before any dialog is shown and keeps returning a dialog after it
        // is dismissed, so isShowing is what separates the two states.
        return dialog != null && dialog.isShowing();
    }

    private ShadowActivity.IntentForResult nextStartedForResult() {
        // Each call takes one recorded start off the list and gives null once none is left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void signInPostsTheIdTokenToPassport() {
        bridge.launchSignInIntent();
        assertTrue(dialogShowing());
        ShadowActivity.IntentForResult signIn = nextStartedForResult();
        assertEquals(RequestCodes.GOOGLE_SIGN_IN, signIn.requestCode);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "ab+c"));
        PostRecordingWebView webView = Shadow.extract(activity.activeWebView());
        assertEquals(activity.getString(R.string.indeed_passport_google_auth_endpoint), webView.postedUrl);
        assertEquals("token=ab%2Bc&preExtRedirectUrl=https%3A%2F%2Fwfa.jobs", webView.postedData);
    }

    @Test
    public void failedSignInPostsNothingAndHidesTheDialog() {
        bridge.launchSignInIntent();
        // The result is cancelled and carries no data. getSignedInAccountFromIntent gives a failed
        // task for a null intent, so no token is ever read.
        shadowOf(activity).receiveResult(nextStartedForResult().intent, Activity.RESULT_CANCELED, null);
        PostRecordingWebView webView = Shadow.extract(activity.activeWebView());
        assertNull(webView.postedUrl);
        assertFalse(dialogShowing());
    }

    private void addGoogleAccounts(String... names) {
        for (String name : names) {
            // Accounts of type com.google are the ones CredentialsClient.request turns into Google
            // credentials.
            shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
        }
    }

    @Test
    public void easyLoginWithOneSavedAccountSignsIn() {
        addGoogleAccounts("ann@example.com");
        bridge.requestCredentialsForEasyLogin();
        assertTrue(dialogShowing());
        // The stand-in keeps no session, so the silent sign-in fails over to the sign-in screen.
        assertEquals(RequestCodes.GOOGLE_SIGN_IN, nextStartedForResult().requestCode);
    }

    @Test
    public void easyLoginWithSeveralAccountsSignsInThePickedOne() {
        addGoogleAccounts("ann@example.com", "bob@example.com");
        bridge.requestCredentialsForEasyLogin();
        ShadowActivity.IntentForResult picker = nextStartedForResult();
        // With two accounts the credentials request fails with a resolvable exception, and
        // resolving it starts the picker under AUTO_CREDENTIALS_GET.
        assertEquals(RequestCodes.AUTO_CREDENTIALS_GET, picker.requestCode);

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Credential.EXTRA_KEY, new Credential("bob@example.com", IdentityProviders.GOOGLE)));
        ShadowActivity.IntentForResult signIn = nextStartedForResult();
        assertEquals(RequestCodes.GOOGLE_SIGN_IN, signIn.requestCode);
        // The name arrives as an extra because the sign-in options bundle, including the value
        // from setAccountName, is copied into the sign-in intent's extras.
        assertEquals("bob@example.com", signIn.intent.getStringExtra("accountName"));
    }

    @Test
    public void easyLoginLeavesThePageWithoutAGoogleCredential() {
        bridge.requestCredentialsForEasyLogin();
        // With no accounts the request fails. handleCredential is then called directly with a
        // non-Google account type, which must start no sign-in and close the dialog.
        activity.getGoogleAuthManager().handleCredential(new Credential("ann", "https://example.com"));
        assertNull(nextStartedForResult());
        assertFalse(dialogShowing());
    }
}
