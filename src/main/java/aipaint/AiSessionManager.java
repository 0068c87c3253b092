package aipaint;

import com.android.notes.utils.AiPaintStatusUtils;

import java.util.UUID;

/**
 * The AI painting session of the handwritten editor: its id (reported with the panel's events),
 * the type being painted (0 beautify, 1 create), and whether its result is shown; it runs while the
 * painting status (AiPaintStatusUtils) is on. reset() ends the session and begins a new one.
 */
public final class AiSessionManager {
    private static final AiSessionManager INSTANCE = new AiSessionManager();
    private volatile int paintingType = -1;
    private volatile boolean resultShown;
    private volatile String sessionId = UUID.randomUUID().toString();

    private AiSessionManager() {
    }

    public static AiSessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return AiPaintStatusUtils.isAiPainting();
    }

    public String getSessionId() {
        return sessionId;
    }

    /** A painting of this type is being made (or its result is shown). */
    public void setPaintingType(int type) {
        paintingType = type;
    }

    public void setResultShown(boolean shown) {
        resultShown = shown;
    }

    public void reset() {
        paintingType = -1;
        resultShown = false;
        sessionId = UUID.randomUUID().toString();
    }
}
