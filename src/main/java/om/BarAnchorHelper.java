package om;

/**
 * Handle of the connect SDK's PC-share entry (ConnectBase.getPcShare).
 */
public interface BarAnchorHelper {
}
