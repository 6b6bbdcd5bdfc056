// Stand-in for the Firebase Realtime Database client's ServerValue. FirebaseDatabase replaces this
// placeholder with the current time in milliseconds wherever it stands in a written value.

package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
