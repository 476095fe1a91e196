/*
 * Stores the logged-in user's id and a logged-in flag in a private SharedPreferences file named
 * "user_login". The preferences and editor are opened only when the constructor gets a non-null
 * context; otherwise they stay null and every method throws a NullPointerException. saveUserId
 * sets both values, while logoutUser clears only the flag, so getUserId still returns the old id
 * afterwards. Both write methods use commit, which writes synchronously.
 */
package com.belveza.pledge.Sessions;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginSession {

    public static final String PREF_NAME = "user_login";
    private static final String TAG = LoginSession.class.getSimpleName();
    private static final String IS_USER_LOGIN = "isLoggedIn";
    public static final String USER_ID = "id";
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public LoginSession(Context context) {
        this.context = context;
        if (context != null) {
            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        }
    }

    public void saveUserId(String uid) {
        editor.putString(USER_ID, uid);
        editor.putBoolean(IS_USER_LOGIN, true);
        // commit writes to disk before returning, so isUserLoggedIn reads true as soon as this
        // returns.
        editor.commit();
    }

    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);

    }

    public String getUserId() {
        // Returns null when no id has ever been saved.
        return pref.getString(USER_ID, null);
    }

    public void logoutUser() {
        editor.putBoolean(IS_USER_LOGIN, false);
        editor.commit();
    }
}
