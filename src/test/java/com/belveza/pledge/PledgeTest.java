/*
 * Each test starts a new PledgeServer on a free local port, puts its address in BuildType.testing
 * and drives LoginActivity, MainActivity and FormActivity under Robolectric. The assertions check
 * toasts, started activities, the saved LoginSession and what the server stored. Requests answer
 * off the main thread, so any test that reaches the server calls awaitResponse before it asserts.
 * Adding a path the server does not serve to BuildType.testing is how tests reach the generic
 * failure toast.
 */
package com.belveza.pledge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belveza.pledge.BuildManager.BuildType;
import com.belveza.pledge.Sessions.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PledgeServer;

/**
 * Runs each job of the app through its activities against the pledge API stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PledgeTest {

    private PledgeServer server;
    private LoginSession session;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which the next line reads back. The accounts path
        // is resolved against the working directory.
        server = new PledgeServer(0, "stubs/accounts.txt");
        // Retrofit needs a base URL that ends in a slash. Because startServer resets this static
        // field, a "missing/" added by one test never carries into the next.
        BuildType.testing = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/";
        session = new LoginSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.server.stop(0);
    }

    /** Waits until Retrofit hands its callback to the main looper, then runs it. */
    private static void awaitResponse() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The first idle runs work that is already queued, so polling starts from an empty looper.
        looper.idle();
        // Polls every 25 ms while nothing is queued and gives up after 400 tries (about 10
        // seconds) without failing. The callback arriving makes the looper non-idle and ends the
        // loop.
        for (int i = 0; i < 400 && looper.isIdle(); i++) {
            Thread.sleep(25);
        }
        // Runs the delivered callback so its toasts, activity starts and session writes are
        // visible to the asserts.
        looper.idle();
    }

    /**
     * A null active network makes ConnectivityTester.isConnected return false.
     */
    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        // Removes the intent it returns from the shadow's queue. If nothing was started, intent is
        // null and the next line throws a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types the values into the fields with the given ids, then clicks the last id. */
    private static void fillAndClick(Activity activity, int[] ids, String... values) {
        // The loop follows values, not ids, so fields without a value keep their text. With no
        // values at all, only the click happens.
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        // The button must be the last id, so ids needs one more entry than the values passed.
        activity.findViewById(ids[ids.length - 1]).performClick();
    }

    private static final int[] LOGIN = {R.id.edit_username, R.id.edit_password, R.id.button_login};
    private static final int[] FORM = {R.id.edit_first_name, R.id.edit_last_name, R.id.edit_email,
            R.id.edit_mobile_no, R.id.button_submit};

    private static final String FAILED = "Something went wrong. Please try again.";

    /**
     * setup runs create, start and resume, so views can be found and clicked at once.
     */
    private static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void loginScreenOpensAndChecksRunInOrder() {
        LoginActivity login = launch();
        assertEquals("JOIN THE REVOLUTION", ((TextView) login.findViewById(R.id.text_title)).getText().toString());
        // On a fresh screen both fields are empty, so the user-name check fires first.
        fillAndClick(login, LOGIN);
        assertEquals("Please enter user name.", ShadowToast.getTextOfLatestToast());
        // A non-empty name that is not an email passes the first check but fails the email check.
        fillAndClick(login, LOGIN, "ana", "");
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        // A password of one space is still reported as missing.
        fillAndClick(login, LOGIN, "ana@example.com", " ");
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        // The offline check comes only after every field passes, and no activity is started.
        goOffline();
        fillAndClick(login, LOGIN, "ana@example.com", "secret1");
        assertEquals("Please enable your internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsLogIn() throws InterruptedException {
        LoginActivity login = launch();
        fillAndClick(login, LOGIN, "ana@example.com", "secret1");
        awaitResponse();
        assertTrue(session.isUserLoggedIn());
        assertEquals("17", session.getUserId());
        nextStarted(login, MainActivity.class);
        // Login finishes itself, and the server's msg is shown as the toast.
        assertTrue(login.isFinishing());
        assertEquals("Welcome back.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordOrServerErrorStaysOnLogin() throws InterruptedException {
        LoginActivity login = launch();
        fillAndClick(login, LOGIN, "ana@example.com", "secret2");
        awaitResponse();
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
        // The base URL now points where the server has no handler, so the request fails with the
        // generic toast and the session stays empty.
        BuildType.testing += "missing/";
        fillAndClick(login, LOGIN, "ana@example.com", "secret1");
        awaitResponse();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(session.isUserLoggedIn());
    }

    @Test
    public void loggedInLaunchGoesStraightToMain() {
        // The test expects a saved user id to make LoginActivity forward at once, without showing
        // the login layout.
        session.saveUserId("17");
        LoginActivity login = launch();
        assertNull(login.findViewById(R.id.edit_username));
        nextStarted(login, MainActivity.class);
    }

    @Test
    public void pledgeIsStoredUnderTheUserAndConfirmed() throws InterruptedException {
        session.saveUserId("42");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_form).performClick();
        // The intent that MainActivity started is used to build FormActivity, as the system would.
        FormActivity form = Robolectric.buildActivity(FormActivity.class, nextStarted(main, FormActivity.class)).setup().get();
        fillAndClick(form, FORM, "Cara", "Diaz", "cara@example.com", "5550100");
        awaitResponse();

        // Stored under the email, with the session's user id 42 as parent_id at index 4.
        assertArrayEquals(new String[] {"Cara", "Diaz", "cara@example.com", "5550100", "42"},
                server.people.get("cara@example.com"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by cancelling; only its positive button closes the form.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Congratulations !", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Thank you for your pledge.", ShadowToast.getTextOfLatestToast());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is handled through the main looper, so it is idled before finish is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void formChecksRunInOrderAndBackCloses() {
        FormActivity form = Robolectric.buildActivity(FormActivity.class).setup().get();
        // Each row fills all four fields again and gives the expected toast. Together the rows
        // show the order: first name, last name, empty email, email format, mobile.
        String[][] steps = {
                {"", "", "", "", "Please enter first name."},
                {"Cara", "", "", "", "Please enter last name."},
                {"Cara", "Diaz", "", "", "Please enter email."},
                {"Cara", "Diaz", "cara", "", "Please enter valid email."},
                {"Cara", "Diaz", "cara@example.com", "", "Please enter mobile number."},
        };
        for (String[] step : steps) {
            fillAndClick(form, FORM, step[0], step[1], step[2], step[3]);
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        goOffline();
        fillAndClick(form, FORM, "Cara", "Diaz", "cara@example.com", "5550100");
        assertEquals("Please enable your internet connection.", ShadowToast.getTextOfLatestToast());

        // The back image finishes the form.
        form.findViewById(R.id.img_back).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void serverRefusalsAreToasted() throws InterruptedException {
        FormActivity form = Robolectric.buildActivity(FormActivity.class).setup().get();
        // No user id is saved, so parent_id is missing and the server answers with missing
        // details.
        fillAndClick(form, FORM, "Cara", "Diaz", "cara@example.com", "5550100");
        awaitResponse();
        assertEquals("Some details are missing.", ShadowToast.getTextOfLatestToast());

        session.saveUserId("17");
        // The same email is sent twice. The first is stored and the second is refused, so the
        // stored parent_id stays 17.
        for (int i = 0; i < 2; i++) {
            fillAndClick(form, FORM, "Cara", "Diaz", "cara@example.com", "5550100");
            awaitResponse();
        }
        assertEquals("This email has already pledged.", ShadowToast.getTextOfLatestToast());
        assertEquals("17", server.people.get("cara@example.com")[4]);
        BuildType.testing += "missing/";
        fillAndClick(form, FORM, "Dan", "Diaz", "dan@example.com", "5550100");
        awaitResponse();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutShowsLoginAgain() {
        session.saveUserId("17");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_logout).performClick();
        assertFalse(session.isUserLoggedIn());
        assertTrue(main.isFinishing());
        nextStarted(main, LoginActivity.class);
        // A fresh LoginActivity shows its username field again, which means the session was
        // cleared.
        assertTrue(launch().findViewById(R.id.edit_username).isShown());
    }
}
