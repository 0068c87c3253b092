/*
 * Checks that the FAQ screen, launched by a deep link whose url parameter carries a page address,
 * loads that address into its web view only when the page is on the FAQ site. Each case builds a
 * fresh activity and reads the web view's last loaded URL from its Robolectric shadow, so null
 * means nothing was loaded.
 */
package com.android.notes.faq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H1: the FAQ page opened by its deep link shows the FAQ site's pages. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    /**
     * The page is URI-encoded so its own query and fragment stay inside the url parameter;
     * unencoded, the "#/" of the FAQ address would end the outer link's query early.
     */
    private static String loadedBy(String page) {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class)
                .setData(Uri.parse("vivonotes://noteshost?url=" + Uri.encode(page)));
        // setup() runs create, start and resume, so any load the activity makes at launch has
        // already happened when the web view is read.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, link).setup().get();
        return shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theDeepLinkOpensOnlyFaqPages() {
        assertNotNull(loadedBy("https://faq.example/faqstatic/index.html?appCode=notes#/"));
        assertNull(loadedBy("https://www.example.com/page"));
    }
}
