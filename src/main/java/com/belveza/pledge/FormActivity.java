/*
 * Collects a new person's first name, last name, email and mobile number, checks them, and sends
 * them as a registration linked to the logged-in user's id. The submit handler copies the trimmed
 * input into fields, shows a toast for the first failing check, and calls register only when every
 * check passes and the device is online. register sends the request asynchronously. A response
 * without a body is handled as a failure, status "Success2" opens a dialog whose OK button closes
 * the screen, "Error" shows the server message, and any other status shows nothing.
 */
package com.belveza.pledge;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belveza.pledge.API.FIApiClient;
import com.belveza.pledge.API.FIWebService;
import com.belveza.pledge.Sessions.LoginSession;
import com.belveza.pledge.Toaster.ToastPoP;
import com.belveza.pledge.Utils.ConnectivityTester;

import retrofit2.Call;
import retrofit2.Response;

public class FormActivity extends AppCompatActivity {

    private ConnectivityTester cDetector;
    private LoginSession session;
    private Button submitButton;
    private EditText firstNameEdit, lastNameEdit, emailEdit, mobileNoEdit;
    private String firstName, lastName, email, mobileNo;
    /**
     * action is always "register" and is sent as the "do" field; parentId, msg and status are
     * overwritten by each request.
     */
    private String action = "register", parentId, msg, status;
    private ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait only when the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_form);
        cDetector = new ConnectivityTester(this);
        session = new LoginSession(this);
        firstNameEdit = (EditText) findViewById(R.id.edit_first_name);
        lastNameEdit = (EditText) findViewById(R.id.edit_last_name);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        mobileNoEdit = (EditText) findViewById(R.id.edit_mobile_no);

        submitButton = (Button) findViewById(R.id.button_submit);
        backImg = (ImageView) findViewById(R.id.img_back);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is read when the button is clicked, so register sends the values as they
                // were at that moment through these fields.
                firstName = firstNameEdit.getText().toString().trim();
                lastName = lastNameEdit.getText().toString().trim();
                email = emailEdit.getText().toString().trim();
                mobileNo = mobileNoEdit.getText().toString().trim();

                // Checks run in order and stop at the first failure; for example, a first name of
                // "   " trims to empty and shows "Please enter first name." even if every other
                // field is also blank. The mobile number is only checked for being non-empty.
                if (firstName.isEmpty()) {
                    new ToastPoP(getApplicationContext()).showLongToast("Please enter first name.");
                } else if (lastName.isEmpty()) {
                    new ToastPoP(getApplicationContext()).showLongToast("Please enter last name.");
                } else if (email.isEmpty()) {
                    new ToastPoP(getApplicationContext()).showLongToast("Please enter email.");
                } else if (!isValidEmail(email)) {
                    new ToastPoP(getApplicationContext()).showLongToast("Please enter valid email.");
                } else if (mobileNo.isEmpty()) {
                    new ToastPoP(getApplicationContext()).showLongToast("Please enter mobile number.");
                } else if (!cDetector.isConnected()) {
                    new ToastPoP(getApplicationContext()).showLongToast("Please enable your internet connection.");
                } else {
                    register();
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * The empty check short-circuits before the pattern runs, and matches() requires the whole
     * string, not just part of it, to fit the email pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Because the dialog cannot be cancelled, the user must press OK, which finishes the activity
     * and returns to the previous screen.
     */
    private void showSuccessDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Congratulations !");
        builder.setMessage("Your pledge has been sent.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });
        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    private void register() {
        // Read fresh from the session on each submit; it is null if no user id has been saved.
        parentId = session.getUserId();
        FIWebService inviteService = FIApiClient.getClient().create(FIWebService.class);
        Call<ResponseData> call = inviteService.registerUser(action, "YOUR_API_TOKEN", firstName, lastName, email, mobileNo, parentId);
        // enqueue returns immediately; on Android, Retrofit delivers both callbacks on the main
        // thread, so they can touch the UI.
        call.enqueue(new retrofit2.Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                System.out.println("Response status code: " + response.code());
                // Retrofit gives a null body for non-2xx responses, so this sends them to the same
                // generic error toast as network failures.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // String.valueOf turns a null message or status into "null", so the comparisons
                // below cannot throw.
                msg = String.valueOf(response.body().getMsg());
                status = String.valueOf(response.body().getStatus());
                Log.i("FI status", status);
                Log.i("FI message", msg);
                // Registration success is signalled by "Success2", compared without regard to
                // case.
                if (status.equalsIgnoreCase("Success2")) {

                    // Back may have closed this screen while the request was pending.
                    if (!isFinishing()) {
                        showSuccessDialog();
                    }

                    // The message toast uses the application context, so it still shows if the
                    // activity is finishing.
                    new ToastPoP(getApplicationContext()).showLongToast(msg);

                } else if (status.equalsIgnoreCase("Error")) {
                    // A status that is neither "Success2" nor "Error" falls through with no
                    // feedback to the user.
                    new ToastPoP(getApplicationContext()).showLongToast(msg);
                }

            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                // Reached for network or parsing errors and, through the null-body branch above,
                // for unsuccessful HTTP responses.
                Log.i("invite failed", t.toString());
                new ToastPoP(getApplicationContext()).showLongToast("Something went wrong. Please try again.");
            }
        });
    }
}
