package unnamed;

/** A mutable box for a value that a lambda or an inner class sets. */
public final class ValueHolder<T> {
    public T value;
}
