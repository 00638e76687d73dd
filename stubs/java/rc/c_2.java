// Stand-in for Google Play services' failure listener of a Task.
package rc;

public interface c_2 {
    void onFailure(Exception e);
}
