package bean;

/**
 * Common base of the app's data beans.
 */
public abstract class BaseBean {
}
