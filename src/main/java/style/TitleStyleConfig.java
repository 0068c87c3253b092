package style;

/**
 * The title style a toolbar hands to its edit layout: the colour resource of the centre title.
 */
public class TitleStyleConfig {
    public int titleTextColorRes;
}
