package springbuilder;

import spring.AnimationHandle;
import spring.SpringParams;

/**
 * Stand-in for the vendor spring library's builder: a spring on the given value.
 */
public final class AnimationBuilder {

    private AnimationBuilder() {
    }

    public static AnimationHandle create(SpringParams params) {
        return new AnimationHandle(params);
    }
}
