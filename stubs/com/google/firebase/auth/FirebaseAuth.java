// Stand-in for Firebase Authentication (not served by the registry; sign-in services are not
// rebuilt): a credential signs in when its code is the one PhoneAuthProvider sent for its id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

  private static final FirebaseAuth instance = new FirebaseAuth();

  public static FirebaseAuth getInstance() {
    return instance;
  }

  public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
    if (PhoneAuthProvider.isSentCode(credential.verificationId, credential.getSmsCode())) {
      return Tasks.forResult(new AuthResult() {
      });
    }
    return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
  }
}
