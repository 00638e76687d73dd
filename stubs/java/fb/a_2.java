// Stand-in for Google Play services' credentials client: gives the PendingIntent that opens the
// phone number picker for a HintRequest; the picked Credential comes back as an activity result.
package fb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.HintRequest;

public class a_2 {
    public static final String ACTION_HINT = "com.google.android.gms.auth.api.credentials.PICKER";

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** The picker's PendingIntent for this request. */
    public PendingIntent u(HintRequest request) {
        Intent intent = new Intent(ACTION_HINT).putExtra("com.google.android.gms.credentials.HintRequest", request);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
