package spring;

/**
 * The value a spring moves, starting where it is set.
 */
public class FloatValue {
    private float value;

    public FloatValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
