/*
 * Checks that turning a Base64 MD5 digest of a short UTF-8 text into an ETag with Md5Utils and
 * back again gives exactly the original digest string.
 */
package com.vivo.xuanyuan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilsTest {

    @Test
    public void eTagOfADigestGivesBackTheSameMd5() {
        String md5 = Md5Utils.md5AsBase64("note body".getBytes(StandardCharsets.UTF_8));
        assertEquals(md5, Md5Utils.ETag2MD5(Md5Utils.MD52ETag(md5)));
    }
}
