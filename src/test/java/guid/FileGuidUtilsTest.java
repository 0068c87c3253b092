package guid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An attachment keeps its row's guid through its file name; a new copy gets a new guid in place. */
public class FileGuidUtilsTest {
    private static final String GUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    @Test
    public void theGuidIsReadBackAndReplacedWhereItStands() {
        String name = "IMG_20240101_120000_0" + FileGuidUtils.toGuidSuffix(GUID) + ".jpg";
        assertEquals(GUID, FileGuidUtils.getGuidFromName(name));
        String other = "2c9a8c1e-1111-4222-8333-444455556666";
        assertEquals("IMG_20240101_120000_0_" + other + ".jpg", FileGuidUtils.replaceGuid(other, name));
    }

    @Test
    public void aNameWithoutGuidGivesNothingAndStaysAsItIs() {
        assertEquals("", FileGuidUtils.extractGuid("IMG_20240101_120000.jpg"));
        assertEquals("IMG_20240101_120000.jpg", FileGuidUtils.replaceGuid(GUID, "IMG_20240101_120000.jpg"));
    }
}
