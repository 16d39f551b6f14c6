/*
 * Predicate over values of type R, with an Options argument.
 */
package unnamed;

public interface Filter<R> {
    boolean accept(R value, Options options);


    interface Options {}
}
