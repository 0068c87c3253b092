package handwritingstore;

import com.android.notes.handwritten.data.bean.HandwrittenPage;

import java.io.File;

/**
 * One page of a handwritten note, in the note folder's pages.
 */
public class HandwrittenPageStore extends JsonStore<HandwrittenPage> {

    public HandwrittenPageStore(String noteGuid, String pageId) {
        super(new File(new File(FileConstants.getNotePath(noteGuid), "pages"), pageId + ".json"),
                HandwrittenPage.class);
    }
}
