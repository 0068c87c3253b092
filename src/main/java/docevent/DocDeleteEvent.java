package docevent;

/**
 * Posted on the event bus when documents were deleted; the documents tab leaves edit mode.
 */
public class DocDeleteEvent {
}
