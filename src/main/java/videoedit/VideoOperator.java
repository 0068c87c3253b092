package videoedit;

import attachcore.AttachOption;

/**
 * The video entry of a video attachment's long-press options.
 */
public class VideoOperator implements AttachOption {
}
