/*
 * Callback interface told, with a timestamp, when a keyed entry is added or removed.
 */
package app.core;

public interface EntryListener {

    void onEntryAdded(long timestamp, String key, String value);
    
    void onEntryRemoved(long timestamp, String key);
  
}
