// Stand-in for Google Play services' HintRequest: what the phone number picker is asked for.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    private final boolean phoneNumberIdentifierSupported;

    private HintRequest(boolean phoneNumberIdentifierSupported) {
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    /** The request's builder. */
    public static class a_2 {
        private boolean phoneNumberIdentifierSupported;

        /** Asks for phone numbers. */
        public a_2 b(boolean supported) {
            phoneNumberIdentifierSupported = supported;
            return this;
        }

        /** Builds the request. */
        public HintRequest a() {
            return new HintRequest(phoneNumberIdentifierSupported);
        }
    }
}
