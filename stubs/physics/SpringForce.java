package physics;

/**
 * Stand-in for the widget SDK's spring of its physics animations: a stiffness and a damping
 * coefficient on a unit mass.
 */
public class SpringForce {
    private final double stiffness;
    private final double damping;

    public SpringForce(double stiffness, double damping) {
        this.stiffness = stiffness;
        this.damping = damping;
    }

    public float getStiffness() {
        return (float) stiffness;
    }

    /** The damping ratio of the coefficient on a unit mass: damping / (2 * sqrt(stiffness)). */
    public float getDampingRatio() {
        return (float) (damping / (2 * Math.sqrt(stiffness)));
    }
}
