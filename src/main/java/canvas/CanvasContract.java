package canvas;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.vivo.penengine.common.entity.TapeState;

/**
 * An element of a handwritten page (a canvas, a text box, a picture) that holds its part of the
 * page's data: it hands the data out, loads it, and keeps whether it changed since it was saved.
 */
public interface CanvasContract {

    HandwrittenDataBean getData();

    void setIsChange(boolean isChange);

    /** Loads the element's data; tapeState is the tape mode the page is in. */
    default void loadData(HandwrittenDataBean data, long time, TapeState tapeState) {
    }

    /** The data to save; clearChanged marks the element unchanged afterwards. */
    default HandwrittenDataBean extractData(boolean clearChanged) {
        HandwrittenDataBean data = getData();
        if (clearChanged) {
            setIsChange(false);
        }
        return data;
    }
}
