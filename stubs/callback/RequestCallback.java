package callback;

/**
 * Stand-in for the data service SDK's request callback type, carried by a request descriptor.
 */
public interface RequestCallback {
}
