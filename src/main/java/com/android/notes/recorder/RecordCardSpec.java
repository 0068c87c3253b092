package com.android.notes.recorder;

/**
 * Sizes of the record card in the editor, in dp.
 */
public final class RecordCardSpec {
    /** Height of a card that shows the converted text under the player (the player is 62dp). */
    public static final float CONVERT_CARD_HEIGHT = 150.0F;

    private RecordCardSpec() {
    }
}
