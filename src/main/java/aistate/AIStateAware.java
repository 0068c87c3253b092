package aistate;

/**
 * A span drawn dimmed while the AI works on the note (it takes no press feedback meanwhile).
 */
public interface AIStateAware {

    void setAIExecuteState(boolean isExecute);
}
