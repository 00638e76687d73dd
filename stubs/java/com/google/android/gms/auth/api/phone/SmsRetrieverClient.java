// Stand-in for Google Play services' SMS retriever client: starting it makes the device listen for
// one SMS_RETRIEVED broadcast (which the host sends here); the Task succeeds once listening starts.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    /** Starts the SMS retriever. */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
