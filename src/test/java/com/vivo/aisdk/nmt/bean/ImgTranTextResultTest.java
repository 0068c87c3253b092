package com.vivo.aisdk.nmt.bean;

import static org.junit.Assert.assertEquals;

import com.vivo.aisdk.model.CompressPicInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A photo of 4000x3000 was uploaded compressed to 1000x750: the text frames the server returns are
 * scaled back to the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgTranTextResultTest {

    @Test
    public void framesAreScaledBackToTheOriginalImage() throws Exception {
        JSONObject response = new JSONObject(
                "{\"result\":[{\"text\":\"Hello\",\"frame\":[\"10,20\",\"110,20\",\"110,60\",\"10,60\"]}]}");

        JSONObject result = new ImgTranTextResult(response, new CompressPicInfo(4000, 3000, 1000, 750)).toJSON();

        assertEquals("[\"40,80\",\"440,80\",\"440,240\",\"40,240\"]",
                result.getJSONArray("result").getJSONObject(0).getJSONArray("frame").toString());
    }
}
