/*
 * One conclusion point from a note summary, with a list of the related parts of the text. toString
 * joins the two with a bar for logging.
 */
package com.android.notes.gptkit.bean.docsummay.callbackbean;

import java.util.List;

public class Conclusion {
    private String point;
    /**
     * 相关地方/内容
     */
    private List<String> relatedParts;

    public String getPoint() {
        return point;
    }

    public List<String> getRelatedParts() {
        return relatedParts;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setRelatedParts(List<String> relatedParts) {
        this.relatedParts = relatedParts;
    }

    @Override
    public String toString() {
        // A null related-parts list prints as "null".
        return "point=" + point + " | relatedParts=" + getRelatedParts();

    }
}
