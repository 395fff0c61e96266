// Stand-in for Firebase Realtime Database (not served by the registry; its server can't be had
// here): one in-process tree, seeded at first use from stubs/firebase-database.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseDatabase {

  private static FirebaseDatabase instance;

  final Map<String, Object> root = newNode();
  private final List<DatabaseReference> watched = new ArrayList<>();
  private final List<ValueEventListener> listeners = new ArrayList<>();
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
      node.put(key, fromJson(object.get(key)));
    }
    return node;
  }

  private static Object fromJson(Object value) throws Exception {
    if (value instanceof JSONObject) return fromJson((JSONObject) value);
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      JSONObject object = new JSONObject();
      for (int i = 0; i < array.length(); i++) object.put("" + i, array.get(i));
      return fromJson(object);
    }
    if (value instanceof Integer) return ((Integer) value).longValue();
    return value;
  }

  // A copy of the value at path: a snapshot doesn't change with later writes.
  synchronized Object read(List<String> path) {
    Object node = root;
    for (String key : path) {
      if (!(node instanceof Map)) return null;
      node = ((Map<?, ?>) node).get(key);
    }
    return copy(node);
  }

  @SuppressWarnings("unchecked")
  static Object copy(Object value) {
    if (!(value instanceof Map)) return value;
    Map<String, Object> copy = newNode();
    for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
      copy.put(entry.getKey(), copy(entry.getValue()));
    }
    return copy;
  }

  @SuppressWarnings("unchecked")
  void write(List<String> path, Object value) {
    synchronized (this) {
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
      else node.put(last, value instanceof Integer ? ((Integer) value).longValue() : copy(value));
    }
    // Listeners at, above or below the written path hear of it.
    for (int i = 0; i < watched.size(); i++) {
      List<String> at = watched.get(i).path;
      int shared = Math.min(at.size(), path.size());
      if (at.subList(0, shared).equals(path.subList(0, shared))) deliver(watched.get(i), listeners.get(i));
    }
  }

  void listen(DatabaseReference reference, ValueEventListener listener) {
    watched.add(reference);
    listeners.add(listener);
    deliver(reference, listener);
  }

  // As Firebase does, the snapshot reaches the listener on the main thread, never inside the call.
  private void deliver(DatabaseReference reference, ValueEventListener listener) {
    DataSnapshot snapshot = new DataSnapshot(reference.getKey(), read(reference.path));
    mainThread.post(() -> listener.onDataChange(snapshot));
  }
}
