package strategy;

import sizebased.PriorityManager;

/**
 * A side view's start strategy that also sizes its panes by priority (see {@link PriorityManager}).
 */
public interface PriorityStrategy extends PriorityManager {
}
