// Stand-in for Google Play services' SMS retriever client: starting it makes the device listen for
// one SMS_RETRIEVED broadcast (which the host sends here); the Task succeeds once listening starts.
package gb;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a_2 {
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Starts the SMS retriever. */
    public Task<Void> u() {
        return Tasks.forResult(null);
    }
}
