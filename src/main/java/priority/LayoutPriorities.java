package priority;

/**
 * The priorities of a whole side layout at one size level, combined into one.
 */
public class LayoutPriorities extends LayoutPriority {
}
