// Stand-in for Google Play services' success listener of a Task (a sign-in service, not had here).
package rc;

public interface d_2<T> {
    void onSuccess(T result);
}
