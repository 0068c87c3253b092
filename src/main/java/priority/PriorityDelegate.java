package priority;

/**
 * The split configuration a size level hands out (see {@link PriorityConfig}).
 */
public class PriorityDelegate extends PriorityConfig {

    public PriorityDelegate(float density) {
        super(density);
    }
}
