/*
 * Runs the password recovery flow end to end. The forgot screen sends a phone number and the
 * server issues a code. The reset screen checks that code, and the test follows each started
 * activity by its intent.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lamudi.phonefield.PhoneInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackendHookupTest extends AppTest {
    /** A forgotten password: the code is asked for and checked over https (CONNECT and TLS), as the stand-in answers no plain http. */
    @Test
    public void resetCodeIsSentAndCheckedOverHttps() {
        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        PhoneInputLayout phone = forgot.findViewById(R.id.edit_phone);
        ((EditText) phone.getChildAt(0)).setText("+254711000002");
        forgot.findViewById(R.id.btn_recover).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds; waitFor polls until a
        // started activity appears.
        waitFor(() -> (next[0] = shadowOf(forgot).getNextStartedActivity()) != null);
        assertEquals(ResetActivationActivity.class.getName(), next[0].getComponent().getClassName());
        // The code is read back from the server rather than from a message, so the test can type
        // it in.
        String code = server.lastCode("+254711000002");
        assertNotNull(code);

        ResetActivationActivity reset = Robolectric.buildActivity(ResetActivationActivity.class, next[0]).setup().get();
        ((EditText) reset.findViewById(R.id.input_activationCode)).setText(code);
        reset.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> (next[0] = shadowOf(reset).getNextStartedActivity()) != null);
        assertEquals(ChangePasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("+254711000002", next[0].getStringExtra("phone"));
    }
}
