// Stand-in for Firebase Realtime Database: an unchanging copy of one node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

  private final String key;
  private final Object value;

  DataSnapshot(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  /** A leaf's String or number, a Map for a node with children, null where nothing is. */
  public Object getValue() {
    return value;
  }

  public String getKey() {
    return key;
  }

  public DataSnapshot child(String key) {
    return new DataSnapshot(key, value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
  }

  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    if (value instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
      }
    }
    return children;
  }

  public long getChildrenCount() {
    return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
  }
}
