package command;

/**
 * Camera commands of the AI session on a pad: marks that the application takes them from start on.
 */
public final class CameraCommandHandler {
    private static volatile boolean handling;

    private CameraCommandHandler() {
    }

    public static void handle() {
        handling = true;
    }

    public static boolean isHandling() {
        return handling;
    }
}
