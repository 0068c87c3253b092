package paperstyle;

/** Hears the paper switch flip between bounded (true) and unbounded paper. */
public interface BarAnchorHelper {

    void onStyleChanged(boolean bounded);
}
