package bean;

/**
 * Common base of the app's data beans. In a list of cards it knows where it stands in its group:
 * 1 top, 2 centre, 3 bottom, 4 alone (0 not in a group).
 */
public abstract class BaseBean {
    private int childLocation;

    public int getChildLocation() {
        return childLocation;
    }

    public void setChildLocation(int childLocation) {
        this.childLocation = childLocation;
    }
}
