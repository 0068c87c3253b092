package functions;

import io.reactivex.functions.Predicate;

/**
 * A test on the items of a move-out stream.
 */
public interface ItemPredicate extends Predicate<Object> {
    @Override
    boolean test(Object o);
}
