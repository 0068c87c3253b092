package recordsheet;

/**
 * What the record card asks of the sheet that hosts it.
 */
public interface RecordSheetCallback {
    /**
     * The user tapped the card's link: to convert the recording again after a failed conversion
     * (isConvertError), else to start it. Returns true when the tap was taken.
     */
    boolean onLinkClick(boolean isConvertError);
}
