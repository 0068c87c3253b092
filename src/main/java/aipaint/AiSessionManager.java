package aipaint;

/**
 * The AI painting session of the handwritten editor: whether a painting is being made now. The
 * view that starts one (AIGraffitiPaintView) is not built, so no painting runs.
 */
public final class AiSessionManager {
    private static final AiSessionManager INSTANCE = new AiSessionManager();
    private volatile boolean running;

    private AiSessionManager() {
    }

    public static AiSessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }
}
