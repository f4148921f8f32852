package com.valrero.app

import android.content.Context

/**
 * Creating a CheckSign runs the companion init first, so the library is loaded before either
 * external call.
 */
class CheckSign {
    companion object {
        // Load the shared library.
        init {
            System.loadLibrary("VerificationLib")
        }
    }

    /**
     * Native check of the app signature.
     * @param context The context of the application.
     * @return The result of the native check.
     */
    external fun checkSha1(context: Context): Boolean;

    /**
     * A method to retrieve the token for the app.
     * @param context The context of the application.
     * @param userId The user id the token is requested for.
     * @return Returns the token for the app.
     */
    external fun getToken(context: Context, userId: String): String;

}
