package spanaction;

import attachcore.AttachOption;

/**
 * An action a span offers on a long press (copy, share, delete ...); the span may refuse one
 * before it runs (see spanmenu.ContentLayoutHolder).
 */
public interface SpanOperation extends AttachOption {
}
