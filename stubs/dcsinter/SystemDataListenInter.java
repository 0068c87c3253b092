package dcsinter;

/**
 * Stand-in for the data service SDK's listener side of a connection.
 */
public interface SystemDataListenInter {
    void release();
}
