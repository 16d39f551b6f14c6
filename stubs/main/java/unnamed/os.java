package unnamed;

/** Stand-in for the Dropbox SDK's exception: the pack store refused a request. */
public class os extends Exception {
    public os(String message) {
        super(message);
    }
}
