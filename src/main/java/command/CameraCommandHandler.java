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

    /** An AI painting request: its type (0 beautify a sketch, 1 create), prompt, sketch image (PNG in Base64), size and strength. */
    public static class AiPaintingInfo {
        private int type;
        private String prompt;
        private String image;
        private int width;
        private int height;
        private float strength;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public float getStrength() {
            return strength;
        }

        public void setStrength(float strength) {
            this.strength = strength;
        }
    }
}
