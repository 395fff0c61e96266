// Stand-in for Firebase Authentication's phone sign-in: no SMS is sent; the code for each number
// is written to the log (tag PhoneAuthProvider) and onCodeSent follows on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The timeout, unit and activity arguments are ignored, and only onCodeSent is ever called, even
 * for a malformed number, unlike Firebase, which uses the activity for reCAPTCHA and can call
 * onVerificationCompleted or onVerificationFailed.
 */
public class PhoneAuthProvider {

  private static final PhoneAuthProvider instance = new PhoneAuthProvider();
  private static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
  private static final SecureRandom random = new SecureRandom();

  public static PhoneAuthProvider getInstance() {
    return instance;
  }

  public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                OnVerificationStateChangedCallbacks callbacks) {
    String verificationId = UUID.randomUUID().toString();
    String code = String.format("%06d", random.nextInt(1000000));
    sentCodes.put(verificationId, code);
    Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": your verification code is " + code);
    executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
  }

  public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                OnVerificationStateChangedCallbacks callbacks) {
    verifyPhoneNumber(phoneNumber, timeout, unit, TaskExecutors.MAIN_THREAD, callbacks);
  }

  // As in Firebase, a credential needs the verification id that onCodeSent handed out.
  public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
    if (verificationId == null || verificationId.isEmpty()) {
      throw new IllegalArgumentException("A credential needs a verification id");
    }
    return new PhoneAuthCredential(verificationId, smsCode);
  }

  static boolean isSentCode(String verificationId, String smsCode) {
    return verificationId != null && smsCode != null && smsCode.equals(sentCodes.get(verificationId));
  }

  public abstract static class OnVerificationStateChangedCallbacks {

    public abstract void onVerificationCompleted(PhoneAuthCredential credential);

    public abstract void onVerificationFailed(FirebaseException exception);

    public void onCodeSent(String verificationId, ForceResendingToken token) {
    }
  }

  public static class ForceResendingToken {
  }
}
