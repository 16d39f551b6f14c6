package unnamed;

/** Something a CancelableTask cancels when it is cancelled. */
public interface Cancelable {
    void cancel();
}
