// Stand-in for the VolleyPlus fork of Volley (not served): in-memory cache of GET replies that
// carried "Cache-Control: max-age"; a fresh entry is answered without the network.
package com.android.volley;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {

    private static final class Entry {
        final NetworkResponse response;
        final long expiresAt;

        Entry(NetworkResponse response, long expiresAt) {
            this.response = response;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    NetworkResponse get(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expiresAt <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry.response;
    }

    void put(String key, NetworkResponse response, long ttlMs) {
        entries.put(key, new Entry(response, System.currentTimeMillis() + ttlMs));
    }

    public void clear() {
        entries.clear();
    }
}
