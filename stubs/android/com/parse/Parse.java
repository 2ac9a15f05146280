// Stand-in for the Parse Android SDK: in-process users, no server; the settings are only kept.
package com.parse;

import android.content.Context;

public class Parse {
    static Configuration configuration;

    // A new process starts with no users: the table lives only as long as the process.
    public static void initialize(Configuration config) {
        configuration = config;
        ParseUser.table.clear();
        ParseUser.logOut();
    }

    public static class Configuration {
        final Context context;
        final String applicationId;
        final String server;

        Configuration(Builder b) {
            context = b.context;
            applicationId = b.applicationId;
            server = b.server;
        }

        public static class Builder {
            private final Context context;
            private String applicationId;
            private String server;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
