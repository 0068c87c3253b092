package bindingvars;

/**
 * The ids of the binding variables the data-bound handwritten pages set (what the data-binding
 * compiler puts in BR); the layouts' click variable takes the click proxy, and the upper-case
 * names are the same variables.
 */
public class PageBindingVariables {
    public static final int _all = 0;
    public static final int adapter = 1;
    public static final int click = 2;
    public static final int vm = 3;
    public static final int clickProxy = click;
    public static final int ADAPTER = adapter;
    public static final int VIEW_MODEL = vm;

    private PageBindingVariables() {
    }
}
