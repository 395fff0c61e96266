// Stand-in for Firebase Realtime Database (not served by the registry; its server can't be had
// here): one in-process tree, seeded at first use from stubs/firebase-database.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;

public class FirebaseDatabase {

  private static FirebaseDatabase instance;

  private final Map<String, Object> root = newNode();
  private final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();
  private final Handler mainThread = new Handler(Looper.getMainLooper());

  public static synchronized FirebaseDatabase getInstance() {
    if (instance == null) {
      instance = new FirebaseDatabase();
      try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
        JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        instance.root.putAll(fromJson(seed));
      } catch (Exception e) {
        throw new IllegalStateException("firebase-database.json can't be read", e);
      }
    }
    return instance;
  }

  public DatabaseReference getReference(String path) {
    return new DatabaseReference(this, new ArrayList<>()).child(path);
  }

  // Firebase's key order: keys that are whole numbers first, by value, then the rest as text.
  static Map<String, Object> newNode() {
    return new TreeMap<>((a, b) -> {
      boolean numberA = a.matches("-?\\d{1,18}"), numberB = b.matches("-?\\d{1,18}");
      if (numberA && numberB) return Long.compare(Long.parseLong(a), Long.parseLong(b));
      if (numberA != numberB) return numberA ? -1 : 1;
      return a.compareTo(b);
    });
  }

  private static Map<String, Object> fromJson(JSONObject object) throws Exception {
    Map<String, Object> node = newNode();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = object.get(key);
      node.put(key, value instanceof JSONObject ? fromJson((JSONObject) value) : value);
    }
    return node;
  }

  // A copy of the value at path: a snapshot doesn't change with later writes.
  Object read(List<String> path) {
    Object node = root;
    for (String key : path) {
      if (!(node instanceof Map)) return null;
      node = ((Map<?, ?>) node).get(key);
    }
    return copy(node);
  }

  @SuppressWarnings("unchecked")
  private static Object copy(Object value) {
    if (!(value instanceof Map)) return value;
    Map<String, Object> copy = newNode();
    for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
      copy.put(entry.getKey(), copy(entry.getValue()));
    }
    return copy;
  }

  @SuppressWarnings("unchecked")
  void write(List<String> path, Object value) {
    Map<String, Object> node = root;
    for (String key : path.subList(0, path.size() - 1)) {
      Object next = node.get(key);
      if (!(next instanceof Map)) {
        next = newNode();
        node.put(key, next);
      }
      node = (Map<String, Object>) next;
    }
    String last = path.get(path.size() - 1);
    if (value == null) node.remove(last);
    else node.put(last, copy(value));
    // Listeners at, above or below the written path hear of it.
    for (Map.Entry<ValueEventListener, DatabaseReference> listener : listeners.entrySet()) {
      List<String> at = listener.getValue().path;
      int shared = Math.min(at.size(), path.size());
      if (at.subList(0, shared).equals(path.subList(0, shared))) deliver(listener.getValue(), listener.getKey());
    }
  }

  void listen(DatabaseReference reference, ValueEventListener listener) {
    listeners.put(listener, reference);
    deliver(reference, listener);
  }

  void unlisten(ValueEventListener listener) {
    listeners.remove(listener);
  }

  // As Firebase does, the snapshot reaches the listener on the main thread, never inside the call,
  // and not once the listener is removed.
  private void deliver(DatabaseReference reference, ValueEventListener listener) {
    DataSnapshot snapshot = new DataSnapshot(reference.getKey(), read(reference.path));
    mainThread.post(() -> {
      if (listeners.containsKey(listener)) listener.onDataChange(snapshot);
    });
  }
}
