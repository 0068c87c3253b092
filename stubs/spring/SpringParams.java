package spring;

/**
 * Stand-in for the vendor spring library's animated value: where a spring starts.
 */
public class SpringParams {
    private float value;

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
