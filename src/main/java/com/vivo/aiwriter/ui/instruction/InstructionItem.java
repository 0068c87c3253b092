package com.vivo.aiwriter.ui.instruction;

/**
 * An instruction offered in the match list: its config id, name and icon.
 */
public class InstructionItem {
    public int id;
    public String name;
    public String icon;

    /** Where a typed keyword was found in an instruction's text. */
    public static class MatchRange {
        public int start;
        public int length;
    }
}
