// Stand-in for Firebase Authentication: the result of a sign-in, with nothing in it.
package com.google.firebase.auth;

public interface AuthResult {
}
