package aicreation;

import com.android.notes.widget.ai.recommend.RecommendDataProxy;

/**
 * What the AI creation panel's buttons, keys and command list ask of the one who runs the creation
 * (the panel's controller): send, stop, follow up on the answer, or close.
 */
public interface AICreateActionCallback {
    /** Sends the instruction typed in the panel's first box. */
    void onGenerateClick();

    /** Sends the follow-up typed in the panel's second box. */
    void onStartClick();

    void onCancelClick();

    /** Lays the answer into the note. */
    void onSpreadResultsClick();

    void onContinueClick();

    void onRegenerateClick();

    void onPolishClick();

    void onRewriteClick();

    void onExitClick();

    void onEditDialogClick();

    /** A command was tapped again; false keeps the earlier command. */
    boolean onItemClick(int cfgId);

    void onItemSelected(int cfgId);

    void onCommandTypeSelected(int type);

    void onRecommendItemClick(RecommendDataProxy item);
}
