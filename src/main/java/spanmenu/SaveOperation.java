package spanmenu;

import spanaction.SpanOperation;

/** Saves the span's file (offered for a recording whose transcript failed). */
public class SaveOperation implements SpanOperation {
}
