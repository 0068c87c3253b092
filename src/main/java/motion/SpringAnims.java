package motion;

import spring.FloatValue;
import spring.SpringAnim;

/**
 * Makes the springs of the page views.
 */
public final class SpringAnims {
    private SpringAnims() {
    }

    public static SpringAnim create(FloatValue value) {
        return new SpringAnim(value);
    }
}
