/*
 * Touch predicate; RecyclerScrollHost intercepts a list touch whenever test returns true.
 */
package app.scroll.indent;

public interface TouchFilter {
    boolean test(Object event);
}
