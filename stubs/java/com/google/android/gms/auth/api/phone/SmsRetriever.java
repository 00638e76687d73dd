// Stand-in for Google Play services' SmsRetriever (the service runs only on a device with Play
// services): gives the SMS retriever client.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
