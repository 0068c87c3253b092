package aicreation;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import aicommand.AICommandReporter;
import aicommand.CommandRecord;

import chat.AiChatListener;
import chat.AiChatManager;

import com.android.notes.R;
import com.android.notes.gptkit.bean.BackwardRecommendBean;
import com.android.notes.gptkit.bean.BackwardRecommendResultBean;
import com.android.notes.gptkit.bean.ConfigBean;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.RichEditorSheet;
import com.android.notes.widget.ai.BaseAICreatePanel;
import com.android.notes.widget.ai.recommend.RecommendDataProxy;
import com.google.gson.Gson;
import com.vivo.ai.gpt.kit.websocket.bean.BaseResultParams;

import java.util.List;

/**
 * Runs the AI creation of the editor's sheet. An instruction from the panel goes to the copilot
 * server with the note's selected text as its quote; the answer streams into the note in place of
 * that text (or at the caret), and a follow-up, regenerate or continue replaces the answer again.
 * Cancel puts the note's text back; exit or "spread results" keeps the answer and closes the
 * panel. The panel's bottom follows the keyboard.
 */
public class AICreationPanelController implements AICreateActionCallback, AiChatListener {
    private static final String TAG = "AICreationPanelController";
    private final Context context;
    private final RichEditorSheet sheet;
    private BaseAICreatePanel panel;
    private RichEditorSheet.InputSoftCallback inputSoftCallback;
    private RichEditorSheet.SheetSwitchCallback switchSheetCallback;
    /** The range of the note the answer stands in, and the text it replaced; start -1 before one. */
    private int answerStart = -1;
    private int answerEnd = -1;
    private CharSequence replacedText = "";
    private String lastInstruction = "";
    private String lastQuote = "";

    public AICreationPanelController(Context context, RichEditorSheet sheet) {
        this.context = context;
        this.sheet = sheet;
    }

    public void initPanel(Context context, BaseAICreatePanel panel) {
        this.panel = panel;
        panel.setActionCallback(this);
        AiChatManager.Holder.INSTANCE.registerListener();
    }

    public boolean isPanelShowing() {
        return sheet.isAICreatePanelShowing();
    }

    /** The phone's panel sits above the keyboard and never covers the whole editor. */
    public boolean isFullScreen() {
        return false;
    }

    /** Lifts the panel to the keyboard's top; true if it moved. */
    public boolean updateKeyboardHeight(int keyboardHeight) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        if (params.bottomMargin == keyboardHeight) {
            return false;
        }
        params.bottomMargin = keyboardHeight;
        panel.setLayoutParams(params);
        return true;
    }

    public void onInputSoftVisibilityChanged(boolean showing) {
        if (showing && panel.getPanelState() != 2) {
            panel.focusInput();
        }
    }

    public void closePanel(boolean closeInputSoft, int closeType, boolean isForAIReplaceText) {
        sheet.closeAICreatePanel(closeInputSoft, closeType, isForAIReplaceText);
    }

    public void setInputSoftCallback(RichEditorSheet.InputSoftCallback callback) {
        inputSoftCallback = callback;
    }

    public void setSwitchSheetCallback(RichEditorSheet.SheetSwitchCallback callback) {
        switchSheetCallback = callback;
    }

    /** Sends the panel's instruction over the note's selection, which the answer will replace. */
    private void sendFromPanel() {
        String typed = panel.getUserPrompt();
        if (TextUtils.isEmpty(typed) && panel.getChooseCommand() == null || !panel.verifyUserSelection(typed)) {
            return;
        }
        LinedEditText content = sheet.getContentEditText();
        if (panel.getPanelState() == 3 && answerStart >= 0) {
            send(typed, content.getText().subSequence(answerStart, answerEnd).toString());
            return;
        }
        answerStart = Math.min(content.getSelectionStart(), content.getSelectionEnd());
        answerEnd = Math.max(content.getSelectionStart(), content.getSelectionEnd());
        replacedText = content.getText().subSequence(answerStart, answerEnd);
        send(typed, replacedText.toString());
    }

    private void send(String typed, String quote) {
        lastInstruction = typed;
        lastQuote = quote;
        ConfigBean command = panel.getChooseCommand();
        String prompt = command != null ? command.getRealPrompt(quote, typed)
                : TextUtils.isEmpty(quote) ? typed : typed + "\n" + quote;
        CommandRecord record = new CommandRecord();
        record.commandName = command != null ? command.getName() : "";
        record.configId = command != null ? command.getCfgId() : -1;
        record.inputText = typed;
        AICommandReporter.getInstance().addRecord(record);
        panel.onStateChanged(2);
        AiChatManager.Holder.INSTANCE.sendChat(prompt, this);
    }

    /** Sends a follow-up on the answer itself (continue, polish, rewrite, a suggestion). */
    private void followUp(String instruction) {
        if (answerStart >= 0) {
            send(instruction, sheet.getContentEditText().getText().subSequence(answerStart, answerEnd).toString());
        }
    }

    @Override
    public void onGenerateClick() {
        sendFromPanel();
    }

    @Override
    public void onStartClick() {
        sendFromPanel();
    }

    /** Stops the answer and puts back the text it replaced. */
    @Override
    public void onCancelClick() {
        AiChatManager.Holder.INSTANCE.stopRequest();
        if (answerStart >= 0) {
            sheet.getContentEditText().getText().replace(answerStart, answerEnd, replacedText);
        }
        answerStart = -1;
        closePanel(false, 0, false);
    }

    @Override
    public void onSpreadResultsClick() {
        onExitClick();
    }

    @Override
    public void onContinueClick() {
        followUp(context.getString(R.string.ai_continue_writing));
    }

    @Override
    public void onRegenerateClick() {
        if (answerStart >= 0) {
            send(lastInstruction, lastQuote);
        }
    }

    @Override
    public void onPolishClick() {
        followUp(context.getString(R.string.ai_polish));
    }

    @Override
    public void onRewriteClick() {
        followUp(context.getString(R.string.ai_rewrite));
    }

    /** Keeps the answer in the note and closes the panel. */
    @Override
    public void onExitClick() {
        AiChatManager.Holder.INSTANCE.stopRequest();
        boolean replaced = answerStart >= 0;
        answerStart = -1;
        closePanel(false, 0, replaced);
    }

    @Override
    public void onEditDialogClick() {
        panel.focusInput();
    }

    @Override
    public boolean onItemClick(int cfgId) {
        return panel.getPanelState() != 2;
    }

    @Override
    public void onItemSelected(int cfgId) {
        LogUtils2.d(TAG, "command " + cfgId);
    }

    @Override
    public void onCommandTypeSelected(int type) {
        LogUtils2.d(TAG, "command type " + type);
    }

    @Override
    public void onRecommendItemClick(RecommendDataProxy item) {
        followUp(item.getCmd());
    }

    @Override
    public void onStart() {
        LogUtils2.d(TAG, "answer started");
    }

    /** Each slice puts the answer so far into the note in place of the answer before it. */
    @Override
    public void onResult(String slice, String text, BaseResultParams params) {
        if (answerStart < 0) {
            return;
        }
        Editable note = sheet.getContentEditText().getText();
        note.replace(answerStart, answerEnd, text);
        answerEnd = answerStart + text.length();
    }

    @Override
    public void onError(String result, int code, String msg) {
        Toast.makeText(context, context.getString(R.string.ai_answer_failed), Toast.LENGTH_SHORT).show();
        panel.onStateChanged(3);
    }

    /** The follow-ups the server suggests after the answer go to the panel's list. */
    @Override
    public void onRecommend(String recommend, BaseResultParams params) {
        List<BackwardRecommendBean> list = new Gson().fromJson(recommend, BackwardRecommendResultBean.class).getBackwardRecommendList();
        if (list != null) {
            panel.onRecommendReceived(list);
        }
    }

    /** The whole answer is in the note; the panel offers a follow-up. */
    @Override
    public void onEnd(String endText) {
        panel.onStateChanged(3);
    }
}
