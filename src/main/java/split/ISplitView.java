package split;

import in.d_2;

/**
 * The split view a side view hosts as its content; keys reach it by pane.
 */
public interface ISplitView extends d_2 {
}
