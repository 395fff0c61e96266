// Stand-in for Firebase Realtime Database: a path in FirebaseDatabase's in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

  private final FirebaseDatabase database;
  final List<String> path;

  DatabaseReference(FirebaseDatabase database, List<String> path) {
    this.database = database;
    this.path = path;
  }

  /**
   * Keys are taken whole and unchecked, unlike Firebase, where child("a/b") means a, then b.
   */
  public DatabaseReference child(String key) {
    List<String> childPath = new ArrayList<>(path);
    childPath.add(key);
    return new DatabaseReference(database, childPath);
  }

  String getKey() {
    return path.get(path.size() - 1);
  }

  public void setValue(Object value) {
    database.write(path, value);
  }

  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    database.listen(this, listener);
    return listener;
  }

  public void removeEventListener(ValueEventListener listener) {
    if (listener == null) throw new NullPointerException("No listener to remove");
    database.unlisten(listener);
  }
}
