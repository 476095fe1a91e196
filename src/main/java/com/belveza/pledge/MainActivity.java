/*
 * Shows the home screen after login and wires its two buttons. The form button starts
 * FormActivity. The logout button clears the LoginSession, opens LoginActivity and finishes this
 * activity.
 */
package com.belveza.pledge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.belveza.pledge.Sessions.LoginSession;

/**
 * Home screen after login. It opens the pledge form and logs out.
 */
public class MainActivity extends AppCompatActivity {

    private LoginSession session;
    private Button formButton, logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // portrait_only is a boolean resource, so the orientation lock can differ per device
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);
        // Created before the listeners because the logout click uses this session.
        session = new LoginSession(this);
        formButton = (Button) findViewById(R.id.button_form);
        logoutButton = (Button) findViewById(R.id.button_logout);
        formButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FormActivity.class));
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.logoutUser();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                // Finishing removes this screen from the back stack, so Back from the login screen
                // cannot return to it after logout.
                finish();
            }
        });
    }
}
