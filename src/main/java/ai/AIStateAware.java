package ai;

/**
 * A span that is drawn differently while an AI command runs on the text it is in.
 */
public interface AIStateAware {

    default void setAIExecuteState(boolean executing) {
    }
}
