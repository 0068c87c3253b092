package attachcore;

/**
 * One thing an attachment span offers when it is long pressed (an entry of its touch menu). A
 * span adds its options to its {@link spantouch.SpanTouchHandler} with attachOption.
 */
public interface AttachOption {
}
