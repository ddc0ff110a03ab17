/*
 * Robolectric tests run the sign-in flow (log in, activation, resending a code, password recovery
 * and reset, choosing a new password) against the test server. They type into fields, click
 * buttons and follow each started Intent into the next activity. Answers come back asynchronously,
 * so results are polled with waitFor: nextStarted waits for an Intent, shows waits for a text in
 * the window, and toasts are read from ShadowToast. sendsNothing compares the server's answered
 * count before and after a click, which shows that validation on the device stopped the request.
 * Codes the server issued are read back with server.lastCode.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lamudi.phonefield.PhoneInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Log in, activate, forgot password (invalid number), reset code (wrong code), new password. */
public class SignInTest extends AppTest {
    /**
     * This seeded account needs activation before it can log in; several tests here use its phone.
     */
    private static final String INACTIVE_PHONE = "+254711000002";

    @Test
    public void logInOpensMainActivityAndStoresTheRetailer() {
        LoginActivity login = logIn(PHONE, "secret1");
        // nextStarted waits until the login answer has started the next activity.
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A successful login stores the retailer id and access token in PrefManager.
        assertEquals(RETAILER_ID, PrefManager.getUserID());
        assertEquals(TOKEN, PrefManager.getAccessToken());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = phoneField(login, R.id.login_phone), password = login.findViewById(R.id.login_password);
        // With both fields empty, both get errors and no request reaches the server.
        sendsNothing(login.findViewById(R.id.btn_login));
        assertEquals("Valid phone number is required", String.valueOf(phone.getError()));
        assertEquals("Field is required", String.valueOf(password.getError()));

        phone.setText(PHONE);
        sendsNothing(login.findViewById(R.id.btn_login));
        // A valid phone clears its error, but the empty password still blocks sending.
        assertNull(phone.getError());
        assertEquals("Field is required", String.valueOf(password.getError()));

        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Only a wrong password reaches the server. The refusal toast arrives, nothing starts, and
        // no user id is stored.
        waitFor(() -> "Wrong phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(PrefManager.getUserID());
    }

    /** Login of a not yet activated account, then activation with a wrong and with the printed code. */
    @Test
    public void inactiveAccountActivatesWithThePrintedCodeThenLogsIn() {
        LoginActivity login = logIn(INACTIVE_PHONE, "secret2");
        Intent next = nextStarted(login);
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        // Login of an inactive account opens activation instead and stores the phone, which
        // activation needs.
        assertEquals(INACTIVE_PHONE, new PrefManager(login).getPhone());

        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, next).setup().get();
        EditText code = activation.findViewById(R.id.input_activationCode);
        code.setText("000000"); // the stand-in's codes run from 100000
        activation.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> shows(activation, "Activation failed"));
        // After the failed code no activity starts, so the screen stays for another try.
        assertNull(shadowOf(activation).getNextStartedActivity());

        // The code is read back from the server, so the test does not depend on which code was
        // issued.
        code.setText(server.lastCode(INACTIVE_PHONE));
        activation.findViewById(R.id.btnActivate).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activation).getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), nextStarted(logIn(INACTIVE_PHONE, "secret2")).getComponent().getClassName());
        // After activation the same credentials reach MainActivity as user "2".
        assertEquals("2", PrefManager.getUserID());
    }

    @Test
    public void resendAfterTheCountdownSendsANewCodeThatActivates() {
        // Activation reads the stored phone, so it is set before the activity is built.
        new PrefManager(RuntimeEnvironment.getApplication()).setPhone(INACTIVE_PHONE);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        String seeded = server.lastCode(INACTIVE_PHONE);
        View resend = activation.findViewById(R.id.link_resend);
        // During the countdown the resend link does nothing and sends no request.
        sendsNothing(resend);

        // Advancing the main looper 60 seconds ends the countdown, and the link then shows the
        // resend prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(activation.getString(R.string.prompt_resend_code), ((TextView) resend).getText().toString());
        resend.performClick();
        // A new code has been issued once the server's last code for the phone differs from the
        // one seeded.
        waitFor(() -> !seeded.equals(server.lastCode(INACTIVE_PHONE)));

        ((EditText) activation.findViewById(R.id.input_activationCode)).setText(server.lastCode(INACTIVE_PHONE));
        activation.findViewById(R.id.btnActivate).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activation).getComponent().getClassName());
    }

    @Test
    public void forgotLinkOpensRecoveryWhichRefusesAnInvalidNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassActivity.class.getName(), next.getComponent().getClassName());

        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class, next).setup().get();
        EditText phone = phoneField(forgot, R.id.edit_phone);
        // "12345" is not a valid number, so recovery refuses it on the device, without a request
        // or a next screen.
        phone.setText("12345");
        sendsNothing(forgot.findViewById(R.id.btn_recover));
        assertEquals("Valid phone number is required", String.valueOf(phone.getError()));
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    /** Reset code then new password (a failed try first) for the seeded account whose code the stand-in printed. */
    @Test
    public void newPasswordReplacesTheOldOne() {
        // The phone arrives in the "phone" extra, as the recovery screen would pass it.
        Intent fromForgot = new Intent(RuntimeEnvironment.getApplication(), ResetActivationActivity.class).putExtra("phone", INACTIVE_PHONE);
        ResetActivationActivity reset = Robolectric.buildActivity(ResetActivationActivity.class, fromForgot).setup().get();
        EditText code = reset.findViewById(R.id.input_activationCode);
        code.setText("000000"); // the stand-in's codes run from 100000
        reset.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> shows(reset, "Wrong or expired code"));
        assertNull(shadowOf(reset).getNextStartedActivity());
        code.setText(server.lastCode(INACTIVE_PHONE));
        reset.findViewById(R.id.btnActivate).performClick();

        // A correct reset code opens ChangePasswordActivity with the Intent the reset screen
        // started.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, nextStarted(reset)).setup().get();
        EditText password = change.findViewById(R.id.input_new_password), confirm = change.findViewById(R.id.input_cnew_password);
        password.setText("fresh22");
        confirm.setText("fresh23");
        // Mismatched fields ("fresh22" and "fresh23") put the error on the confirm field and send
        // nothing.
        sendsNothing(change.findViewById(R.id.btnActivate));
        assertEquals("Passwords do not match", String.valueOf(confirm.getError()));

        confirm.setText("fresh22");
        // With the stand-in out of reach the change fails and says so; the screen stays for another try.
        serverReachable(false);
        change.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> shows(change, "Unable to change password. Check your network"));
        serverReachable(true);
        assertNull(shadowOf(change).getNextStartedActivity());
        change.findViewById(R.id.btnActivate).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());

        // After the change the old password is refused and the new one logs in.
        LoginActivity old = logIn(INACTIVE_PHONE, "secret2");
        waitFor(() -> "Wrong phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(old).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), nextStarted(logIn(INACTIVE_PHONE, "fresh22")).getComponent().getClassName());
    }

    /** Starts LoginActivity as the launcher does, types phone and password and taps "log in". */
    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is typed into the EditText inside PhoneInputLayout, not into the layout
        // itself.
        phoneField(login, R.id.login_phone).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static EditText phoneField(Activity activity, int id) {
        // Child 0 of the PhoneInputLayout is assumed to be its EditText.
        return (EditText) ((PhoneInputLayout) activity.findViewById(id)).getChildAt(0);
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The single-element array lets the lambda keep the Intent it found. Polling stops at the
        // first non-null Intent, which must name an explicit component.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        return next[0];
    }

    /** Clicks the view and checks the stand-in got no request since. */
    private static void sendsNothing(View view) {
        // Counting answers rather than inspecting the request catches any request sent between the
        // click and settle().
        int before = server.answered();
        view.performClick();
        settle();
        assertEquals("a request was sent", before, server.answered());
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The whole window is searched, including dialogs attached to this decor view, for any
        // view showing the text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
