// Stand-in for the Parse Android SDK: queries over the in-process user table.
package com.parse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ParseQuery<T extends ParseObject> {
    private final Map<String, Object> where = new LinkedHashMap<>();

    ParseQuery() {
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void getFirstInBackground(final GetCallback<T> callback) {
        ParseObject.post(() -> {
            // Always searches the user table, whatever T is; the SDK queries the server for the
            // query's class.
            for (Map.Entry<String, ParseUser.Account> en : ParseUser.table.entrySet()) {
                boolean match = true;
                for (Map.Entry<String, Object> w : where.entrySet()) {
                    Object v = "objectId".equals(w.getKey()) ? en.getKey() : en.getValue().fields.get(w.getKey());
                    match &= Objects.equals(v, w.getValue());
                }
                if (match) {
                    callback.done((T) ParseUser.load(en.getKey(), en.getValue()), null);
                    return;
                }
            }
            callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query"));
        });
    }
}
