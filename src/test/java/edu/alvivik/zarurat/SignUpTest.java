/*
 * Covers sign-up. PhoneNumber checks the entered mobile, saves it to user_file and passes it to
 * VerifyPhoneActivity, or skips to MainActivity when user_file already exists. VerifyPhoneActivity
 * sends a code, shows a countdown, signs in with the sent code and refuses a short or wrong one.
 * The SMS text is read from the log under the PhoneAuthProvider tag, so a test can type the code
 * back.
 */
package edu.alvivik.zarurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    File userFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "user_file");

    @Test
    public void validNumberIsSavedAndVerified() throws Exception {
        PhoneNumber activity = Robolectric.buildActivity(PhoneNumber.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_mobile_number)).setText("03001234567");
        activity.findViewById(R.id.btn_continue_mobile_auth).performClick();

        // Exactly one user entry in the JSON shape MyOrdersFragment reads the number from.
        assertEquals("{\"user\":[{\"mobile\":\"03001234567\"}]}", new String(Files.readAllBytes(userFile.toPath())));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("03001234567", next.getStringExtra("mobile"));
    }

    @Test
    public void invalidNumberShowsError() {
        PhoneNumber activity = Robolectric.buildActivity(PhoneNumber.class).setup().get();
        EditText mobile = activity.findViewById(R.id.edt_mobile_number);
        // One number is a digit short and the other starts 04 instead of 03; each must set the
        // field's error.
        for (String number : new String[]{"0300123456", "04001234567"}) {
            mobile.setText(number);
            activity.findViewById(R.id.btn_continue_mobile_auth).performClick();
            assertEquals("Enter a valid mobile", mobile.getError());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused number leaves no user_file.
        assertTrue(!userFile.exists());
    }

    @Test
    public void signedUpUserGoesStraightToMain() throws Exception {
        // An existing user_file marks the user as signed up.
        try (FileWriter writer = new FileWriter(userFile)) {
            writer.write("{\"user\":[{\"mobile\":\"03001234567\"}]}");
        }
        PhoneNumber activity = Robolectric.buildActivity(PhoneNumber.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private VerifyPhoneActivity verify(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneActivity.class).putExtra("mobile", mobile);
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
        // Idling delivers the code-sent callback, so the code is in the log before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void signIn(VerifyPhoneActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editTextCode)).setText(code);
        activity.findViewById(R.id.buttonSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowLog.LogItem> sms() {
        return ShadowLog.getLogsForTag("PhoneAuthProvider");
    }

    @Test
    public void codeFromSmsSignsIn() throws Exception {
        VerifyPhoneActivity activity = verify("03001234567");
        TextView time = activity.findViewById(R.id.textViewTime);
        // Tries up to 100 times, sleeping 20 ms in real time between idles, until the countdown
        // has shown its first text.
        for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first text may be 00:60, 00:59 or 00:58, depending on how long it took to appear.
        assertTrue(time.getText().toString().matches("00:(60|59|58)"));

        String message = sms().get(0).msg;
        // The number is sent with +92 put in front of it as entered.
        assertTrue(message.contains("+9203001234567"));
        // The last six characters of the message are the code.
        signIn(activity, message.substring(message.length() - 6));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"user\":[{\"mobile\":\"03001234567\"}]}", new String(Files.readAllBytes(userFile.toPath())));
    }

    @Test
    public void wrongOrShortCodeIsRefused() {
        VerifyPhoneActivity activity = verify("03001234567");
        String sent = sms().get(0).msg.substring(sms().get(0).msg.length() - 6);

        signIn(activity, "12345");
        assertEquals("Enter valid code", ((EditText) activity.findViewById(R.id.editTextCode)).getError());

        // Picks a six-digit code sure to differ from the one sent.
        signIn(activity, sent.equals("000000") ? "111111" : "000000");
        // This error is looked for as visible text anywhere in the window, not as the field's
        // error.
        assertTrue(shows(activity.getWindow().getDecorView(), "Invalid code entered..."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void codeBeforeItIsSentIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneActivity.class).putExtra("mobile", "03001234567");
        // Created only: the code-sent callback is still waiting on the main thread.
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).create().get();
        signIn(activity, "123456");

        assertEquals("The code has not been sent yet", ((EditText) activity.findViewById(R.id.editTextCode)).getError());
    }

    @Test
    public void reviewNumberSignsInWithItsFixedCodeAndGetsNoSms() {
        VerifyPhoneActivity activity = verify("03991234567");
        // An empty log means no SMS was requested for this number.
        assertTrue(sms().isEmpty());

        // The number 03991234567 signs in with the fixed code 001122.
        signIn(activity, "001122");

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first; a TextView with exactly this text counts only if isShown,
     * i.e. it and all its ancestors are visible.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
