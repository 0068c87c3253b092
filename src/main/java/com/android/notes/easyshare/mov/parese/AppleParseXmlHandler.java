/*
 * Gives the XML parse the attributes tag list, and gives the come type 11 that the base parser
 * stamps on each note.
 */
package com.android.notes.easyshare.mov.parese;

import java.util.List;

public class AppleParseXmlHandler extends BaseParseXmlHandler {
    @Override
    public void setStringTag(List<String> list) {
        mStringTag = TagConstant.ATTRIBUTES_TAG;
    }

    @Override
    public int getComeType() {
        return 11;
    }
}
