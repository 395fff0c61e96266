// Stand-in for Firebase Realtime Database: hears a node's value, now and after each change.
package com.google.firebase.database;

public interface ValueEventListener {

  void onDataChange(DataSnapshot snapshot);

  void onCancelled(DatabaseError error);
}
