package com.obmebex.workfromanywhere;

/**
 * These codes must stay distinct, because activity results are told apart only by their request
 * code.
 */
public class RequestCodes {
    /**
     * Request code for resolving a saved-credentials request.
     */
    public static final int AUTO_CREDENTIALS_GET = 9;

    /**
     * Request code for the Google sign-in intent.
     */
    public static final int GOOGLE_SIGN_IN = 8;
}
