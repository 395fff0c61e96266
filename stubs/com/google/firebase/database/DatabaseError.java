// Stand-in for Firebase Realtime Database: the in-process tree never cancels a listener, so no
// error is ever made; the type is here for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {

  private DatabaseError() {
  }
}
