/*
 * Serves as the login screen, or sends an already logged-in user straight to MainActivity. New
 * users see a two-color title and a form. The click handler requires an email-shaped user name, a
 * password and a connection, then login posts the credentials. On status "Success" the response
 * data is saved as the user id through LoginSession, which also sets the logged-in flag, and
 * MainActivity opens. On "Error" the server message is shown, a missing body counts as a failure,
 * and other statuses show nothing.
 */
package com.belveza.pledge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belveza.pledge.API.FIApiClient;
import com.belveza.pledge.API.FIWebService;
import com.belveza.pledge.Sessions.LoginSession;
import com.belveza.pledge.Toaster.ToastPoP;
import com.belveza.pledge.Utils.ConnectivityTester;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private ConnectivityTester cDetector;
    private LoginSession session;
    private Button loginButton;
    private EditText userNameEdit, passwordEdit;
    /**
     * action is always "login" and is sent as the "do" field; the other strings are overwritten by
     * each click or response.
     */
    private String password, userName, action = "login", msg, status, userId;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cDetector = new ConnectivityTester(this);
        session = new LoginSession(this);
        // This check comes before setContentView, so a logged-in user never sees the form, and
        // finish removes this screen from the back stack.
        if (session.isUserLoggedIn()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {

            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setContentView(R.layout.activity_login);

            titleText = (TextView) findViewById(R.id.text_title);

            // These produce "<font color=#3F51B5>JOIN THE</font> <font
            // color=#287541><b>REVOLUTION</b></font>", which Html.fromHtml turns into styled text.
            String text1 = getColoredSpanned("JOIN THE", "#3F51B5");
            String text2 = getColoredSpanned("<b>REVOLUTION</b>", "#287541");
            String title = text1 + " " + text2;
            // Both branches parse the same markup; the newer overload only adds a mode flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
            } else {
                titleText.setText(Html.fromHtml(title));  // or for older api
            }


            userNameEdit = (EditText) findViewById(R.id.edit_username);
            passwordEdit = (EditText) findViewById(R.id.edit_password);

            loginButton = (Button) findViewById(R.id.button_login);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userName = userNameEdit.getText().toString().trim();
                    // The password is trimmed too, so leading or trailing spaces are never sent.
                    password = passwordEdit.getText().toString().trim();
                    // The user name must be an email address; the checks stop at the first
                    // failure, in this order.
                    if (userName.isEmpty()) {
                        new ToastPoP(getApplicationContext()).showLongToast("Please enter user name.");
                    } else if (!isValidEmail(userName)) {
                        new ToastPoP(getApplicationContext()).showLongToast("Please enter valid email.");
                    } else if (password.isEmpty()) {
                        new ToastPoP(getApplicationContext()).showLongToast("Please enter password.");
                    } else if (!cDetector.isConnected()) {
                        new ToastPoP(getApplicationContext()).showLongToast("Please enable your internet connection.");
                    } else {
                        login();
                    }
                }
            });
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The text is not escaped, so markup inside it such as <b> passes through to the HTML parser.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    private void login() {
        FIWebService inviteService = FIApiClient.getClient().create(FIWebService.class);
        // Sends the userName and password fields set by the click handler just before this call.
        Call<ResponseData> call = inviteService.loginUser(action, "YOUR_API_TOKEN", userName, password);
        call.enqueue(new retrofit2.Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                System.out.println("Response status code: " + response.code());
                // A non-2xx response has a null body and is routed to onFailure, giving the
                // generic error toast.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                msg = String.valueOf(response.body().getMsg());
                status = String.valueOf(response.body().getStatus());
                Log.i("FI status", status);
                Log.i("FI message", msg);
                if (status.equalsIgnoreCase("Success")) {

                    // saveUserId commits synchronously and sets the logged-in flag, so later
                    // launches skip this form in onCreate.
                    userId = response.body().getData();
                    session.saveUserId(userId);
                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                    // The application context keeps this toast valid after the activity has
                    // finished.
                    new ToastPoP(getApplicationContext()).showLongToast(msg);
                    finish();

                } else if (status.equalsIgnoreCase("Error")) {
                    // A status other than "Success" or "Error" leaves the user on the form without
                    // feedback.
                    new ToastPoP(getApplicationContext()).showLongToast(msg);
                }

            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                // Network errors and unsuccessful responses both end here with the same message.
                Log.i("invite failed", t.toString());
                new ToastPoP(getApplicationContext()).showLongToast("Something went wrong. Please try again.");
            }
        });

    }
}
