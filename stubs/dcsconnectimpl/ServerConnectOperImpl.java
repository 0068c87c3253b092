package dcsconnectimpl;

/**
 * Stand-in for the data service SDK's connection to the installed system data service. The
 * service itself is not here, so its queries are answered in-process as by the local connection.
 */
public class ServerConnectOperImpl extends LocalServerConnectOperImpl {
}
