// Stand-in for the Parse Android SDK: in-process users, no server; the settings are not kept.
package com.parse;

import android.content.Context;

public class Parse {
    // A new process starts with no users: the table lives only as long as the process.
    public static void initialize(Configuration config) {
        // Each call deletes every user here; SDK users stay on the server.
        ParseUser.table.clear();
        ParseUser.logOut();
    }

    public static class Configuration {
        public static class Builder {
            public Builder(Context context) {
            }

            public Builder applicationId(String applicationId) {
                return this;
            }

            public Builder server(String server) {
                return this;
            }

            public Configuration build() {
                return new Configuration();
            }
        }
    }
}
