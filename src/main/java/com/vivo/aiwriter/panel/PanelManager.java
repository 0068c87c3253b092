/*
 * Routes one AI chat stream at a time into whichever of two panels is showing, the instruction
 * panel or the summary panel, and keeps that routing in a process-wide singleton. showCmdPanel or
 * showSummaryPanel inflates or reuses the panel, records it in curPanelType and keeps the activity
 * in contextRef. chatListener then feeds answer slices into sliceBuffer, and autoRefreshTask moves
 * them into outputBuffer on the main looper until the stream ends. Errors from the chat, the
 * upload or the network go through handleError, which shows a toast or dialog and moves the panel
 * via setPanelState. Lifecycle events pause output in the background, replay what was missed on
 * return and tear the panels down on destroy.
 */
package com.vivo.aiwriter.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import config.AiConfig;
import util.UnitUtil;

import chat.AiChatListener;
import chat.AiChatManager;
import chat.RecommendCache;

import com.google.gson.Gson;
import com.torviria.widget.dialog.r_2;
import com.vivo.ai.gpt.kit.core.init.GPTEngineType;
import com.vivo.ai.gpt.kit.websocket.bean.BaseResultParams;
import com.vivo.aiwriter.R;
import com.vivo.aiwriter.fileupload.FileUploadManager;
import com.vivo.ai.gpt.kit.upload.http.FileResponse;
import com.vivo.ai.gpt.kit.upload.http.UploadRequest;
import com.vivo.ai.gpt.kit.upload.http.UploadFileCallback;
import com.vivo.markable.Markable;

import host.PanelHost;

import model.RecommendResponse;

import util.DensityUtils;
import utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/** @noinspection FieldCanBeLocal*/
public final class PanelManager implements PanelHost, LifecycleEventObserver {

    private static final String TAG = "PanelManager";
    /**
     * Picks which panel getCurrentPanel returns. NONE_PANEL makes it return null, which turns
     * appendOutput, setPanelState and setLoadingAnimation into no-ops.
     */
    public IPanel.PanelType curPanelType = IPanel.PanelType.NONE_PANEL;

    /**
     * Holds the activity passed to the last show call. handleError and dismissDialog read it, and
     * once it is cleared handleError returns 5 without doing anything else.
     */
    public WeakReference contextRef;
    /**
     * State changes, error handling and refresh ticks in this class are posted here, so they run
     * in order on the main looper.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Gson gson = new Gson();
    /**
     * Created once, on the first show call while rich text is enabled, and then passed to the
     * panel with every appendOutput. Otherwise it stays null.
     */
    public Markable markable;
    public SummaryPanel summaryPanel;
    public CmdPanel cmdPanel;
    /**
     * Delay in milliseconds between refresh ticks. Above 0, slices are queued and drawn one
     * character per tick; at 0 or below, each slice is appended at once.
     */
    public int autoRefreshInterval = 20;
    public boolean firstShow = false;

    /**
     * Filled by onResult and by the resume replay, and drained from the front by autoRefreshTick.
     */
    public final StringBuilder sliceBuffer = new StringBuilder(); // 待处理缓存
    /**
     * Everything shown so far for this chat. Its length marks how much of pendingResult the panel
     * already has when the page comes back.
     */
    public final StringBuilder outputBuffer = new StringBuilder(); // 已处理输出
    public FileUploadView fileUploadView;
    public WeakReference viewRef;
    /**
     * Kept as one instance so removeCallbacks cancels exactly the task that postDelayed scheduled.
     */
    public final Runnable autoRefreshTask = this::autoRefreshTick;
    /**
     * Set when code 1 builds its dialog; dismissDialog and ON_DESTROY close the dialog through
     * this field.
     */
    public Dialog remindDialog = null;
    /**
     * Latest text argument received while the page was in the background. It is null once replayed
     * or when a new chat starts.
     */
    public String pendingResult = null;
    public boolean chatEnded = false; // 标记模型结果流是否已结束
    /**
     * Set by onEnd when the end text is non-empty and the panel state is not 1. A non-null value
     * lets the final tick flush before state 4.
     */
    public String pendingEndText;

    /**
     * Every callback but onStart compares chatType with curPanelType and returns early on a
     * mismatch, so output of a chat started on one panel is dropped once the other panel is shown.
     */
    public final AiChatListener chatListener = new AiChatListener() {
        // Panel type captured when the chat started.
        public IPanel.PanelType chatType;

        @Override
        public void onStart() {
            // Resets all per-chat state before any slice arrives: panel height, trace id, buffers,
            // end and error flags, and the refresh loop, which restarts from an empty buffer.
            pendingResult = null;
            chatType = curPanelType;
            Logger.info(TAG, "<AiChatListener-onStart> mChatType: " + chatType);

            BasePanel panel = getCurrentPanel();
            if (AiChatManager.Holder.instance.engineType == GPTEngineType.ENGINE_LOCAL && panel != null) {
                // With the local engine the stop button stays off until the first result, error,
                // recommendation or end turns it back on.
                panel.setStopBtnEnable(false);
            }

            if (panel != null) {
                panel.resetPanelHeight();
                panel.setPanelTraceId("");
            }
            // checkNetworkType later acts only while the panel is still in this state.
            setPanelState(2);
            chatEnded = false;
            errorShown = false;
            // Removes any loop left from the previous chat before posting a fresh one, so only one
            // tick chain runs.
            mainHandler.removeCallbacks(autoRefreshTask);
            sliceBuffer.setLength(0); // 清空缓存
            outputBuffer.setLength(0); // 清空输出
            if (autoRefreshInterval > 0) {
                mainHandler.postDelayed(autoRefreshTask, autoRefreshInterval);
            }
        }

        @Override
        public void onResult(String slice, String text, BaseResultParams params) {
            if (chatType != curPanelType) {
                Logger.info(TAG, "<onResult> curPanel: " + curPanelType + ", chatType: " + chatType + ", return");
                return;
            }
            if (AiChatManager.Holder.instance.engineType == GPTEngineType.ENGINE_LOCAL) {
                getCurrentPanel().setStopBtnEnable(true); // 第一次结果刷新后，可以点击停止按钮
            }

            // In the foreground the slice is shown, either queued or directly. In the background
            // only the text argument is kept and the slice is not buffered, so nothing is drawn
            // until ON_START replays it.
            if (isForeground) {
                if (autoRefreshInterval > 0) {
                    sliceBuffer.append(slice); // 分片输出
                } else {
                    appendOutput(slice);
                }
                pendingResult = null;
            } else {
                pendingResult = text; // 后台挂起
            }

            // A null params sets the trace id to the empty string.
            String traceId = (params == null ? "" : params.getTraceId());
            if (getCurrentPanel() != null) {
                getCurrentPanel().setPanelTraceId(traceId);
            }
        }

        @Override
        public void onError(String result, int code, String msg) {
            Logger.info(TAG, "<AiChatListener-onError> curPanel: " + curPanelType + ", chatType: " + chatType);
            if (chatType != curPanelType) {
                Logger.info(TAG, "<onError> return");
                return;
            }
            if (AiChatManager.Holder.instance.engineType == GPTEngineType.ENGINE_LOCAL) {
                getCurrentPanel().setStopBtnEnable(true); // 启动错误，停止按钮也可点
            }
            // Only the emptiness of the partial result is passed on; handleError uses it for -4
            // and for the delayed network check.
            boolean isResultEmpty = TextUtils.isEmpty(result);
            Logger.info(TAG, "<AiChatListener-onError> code: "+ code + ", msg: "+ msg + ", isResultEmpty: " + isResultEmpty);
            // Posted so the dialog, toasts and panel changes run on the main looper. The state
            // that handleError returns is dropped here.
            mainHandler.post(() -> handleError(isResultEmpty, code, msg));
        }

        @Override
        public void onRecommend(String recommend, BaseResultParams params) {
            Logger.info(TAG, "<AiChatListener-onRecommend> curPanel: " + curPanelType + ", chatType: " + chatType);
            if (chatType != curPanelType) {
                Logger.info(TAG, "<onRecommend> return");
                return;
            }
            if (AiChatManager.Holder.instance.engineType == GPTEngineType.ENGINE_LOCAL) {
                getCurrentPanel().setStopBtnEnable(true);
            }

            // Parses the recommendation JSON with Gson and caches the backward list under this
            // chat's trace id, which is empty when params is null.
            RecommendResponse response = gson.fromJson(recommend, RecommendResponse.class);
            List recommends = response.getBackwardRecommendList();
            String traceId = (params == null ? "" : params.getTraceId());
            RecommendCache.getInstance().putRecommends(traceId, recommends);
            Logger.info(TAG, "AiChatListener: onRecommend, size = "
                    + (recommends != null ? recommends.size() : "empty list"));
            setPanelState(6);
        }

        @Override
        public void onEnd(String endText) {
            Logger.info(TAG, "<AiChatListener-onEnd> curPanel: " + curPanelType + ", chatType: " + chatType);
            // Set before the panel check so the refresh loop of a chat whose panel was switched
            // away can still reach its end branch.
            chatEnded = true;
            if (chatType != curPanelType) {
                Logger.info(TAG, "<onEnd> return");
                return;
            }

            if (AiChatManager.Holder.instance.engineType == GPTEngineType.ENGINE_LOCAL) {
                getCurrentPanel().setStopBtnEnable(true);
            }
            Logger.info(TAG, "AiChatListener: onEnd");

            // When the end text is empty and the result panel is on, the panel closes under
            // autoClose or otherwise returns to state 1. In other cases, unless the panel is
            // already in state 1, the end text is kept for the final tick.
            if (TextUtils.isEmpty(endText) && AiConfig.Holder.INSTANCE.isShowResultPanel) {
                if (AiConfig.Holder.INSTANCE.autoClose) onAccountActionNeeded();
                else setPanelState(1);
            } else if (getCurrentPanel() != null && getCurrentPanel().getPanelState() != 1) {
                pendingEndText = endText;
            }
        }
    };

    /**
     * Set by handleError for every code but -100 and cleared by onStart. checkNetworkType reads it
     * so it skips its toast after another error has been shown in the same chat.
     */
    public volatile boolean errorShown = false;
    /**
     * Set only by ON_START and ON_STOP. onResult uses it to choose between drawing the slice and
     * storing pendingResult.
     */
    public boolean isForeground = false; // 页面是否在前台

    /**
     * Private, so the only instance comes from SingletonHolder.
     */
    private PanelManager() {}

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                isForeground = true;
                // Only the part of pendingResult not yet shown is fed back, and it is then cleared.
                if (pendingResult != null) {
                    // Example: an outputBuffer holding 5 chars and a pendingResult of "Hello
                    // world" give rest " world". If pendingResult were shorter than the output,
                    // min yields its own length and rest is empty.
                    String rest = pendingResult.substring(Math.min(outputBuffer.length(), pendingResult.length()));
                    // The buffer is replaced, not appended to, because rest already covers any
                    // slice that was queued but not yet drawn before the pause.
                    if (autoRefreshInterval > 0) {
                        sliceBuffer.setLength(0);
                        sliceBuffer.append(rest);
                    } else {
                        appendOutput(rest);
                    }
                    pendingResult = null;
                }
                // 恢复时启动动画
                setLoadingAnimation(true);
                break;

            case ON_STOP:
                isForeground = false; // 页面不可见时停止旋转Loading动画
                setLoadingAnimation(false);
                break;

            // Drops both panels so the next show call inflates new ones, and resets curPanelType.
            // After this, every panel call on this manager does nothing until a panel is shown
            // again.
            case ON_DESTROY:
                if (remindDialog != null && remindDialog.isShowing()) {
                    remindDialog.dismiss();
                }
                if (summaryPanel != null) {
                    summaryPanel.clearPanel();
                    summaryPanel = null;
                }
                if (cmdPanel != null) {
                    cmdPanel.clearPanel();
                    cmdPanel = null;
                }
                curPanelType = IPanel.PanelType.NONE_PANEL;
                if (viewRef != null) {
                    viewRef.clear();
                    viewRef = null;
                }
                break;
        }
    }

    /**
     * The instance is created when this holder class is first initialised, which happens on first
     * access to its field, normally through getInstance.
     */
    public abstract static class SingletonHolder {
        public static PanelManager instance = new PanelManager();
    }

    public static PanelManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Opens the instruction panel over the given page with the theme's sizes: answers render as
     * markdown while rich text is on, and the chat's output goes to this panel from now on.
     */
    public CmdPanel showCmdPanel(Activity activity, PanelTheme theme) {
        // Replaces the stored activity each time, so handleError toasts and dialogs use the page
        // that opened a panel last.
        contextRef = new WeakReference(activity);
        if (AiConfig.Holder.INSTANCE.enableRichText && markable == null) {
            markable = Markable.create(activity.getApplicationContext());
        }
        // The panel is inflated once and reused until ON_DESTROY nulls it.
        if (cmdPanel == null) {
            cmdPanel = (CmdPanel) LayoutInflater.from(activity).inflate(R.layout.ai_cmd_panel, null, false);
        }
        cmdPanel.setTheme(theme);
        cmdPanel.setOnPanelStateChangeListener(this);
        // From here on getCurrentPanel returns this panel, so chatListener drops a chat still
        // streaming into the summary panel.
        curPanelType = IPanel.PanelType.CMD_PANEL;
        cmdPanel.setPanelState(1);
        cmdPanel.Y();
        return cmdPanel;
    }

    /**
     * Opens the summary panel over the given page for a document: the document uploads (the panel
     * shows its progress, and an upload error through handleError -300), then its summary is asked
     * for by the session the upload got, and streams into the panel like any answer.
     */
    public SummaryPanel showSummaryPanel(Activity activity, PanelTheme theme, String filePath) {
        contextRef = new WeakReference(activity);
        if (AiConfig.Holder.INSTANCE.enableRichText && markable == null) {
            markable = Markable.create(activity.getApplicationContext());
        }
        if (summaryPanel == null) {
            summaryPanel = (SummaryPanel) LayoutInflater.from(activity).inflate(R.layout.ai_summary_panel, null, false);
        }
        SummaryPanel panel = summaryPanel;
        panel.setTheme(theme);
        panel.setOnPanelStateChangeListener(this);
        panel.setSummaryFilePath(filePath);
        // Stored in the field so handleError can report code -300 to this same view.
        fileUploadView = panel.getFileUploadView();
        curPanelType = IPanel.PanelType.SUMMARY_PANEL;
        panel.setPanelState(1);
        panel.Y();
        panel.showView(1);
        // Each upload callback is posted to mainHandler, so the progress update, the view switch
        // and the summary request run on the main looper.
        FileUploadManager.getInstance().upload(filePath, new UploadFileCallback() {
            @Override
            public void onProgress(int progress) {
                mainHandler.post(() -> fileUploadView.updateProgress(progress));
            }

            @Override
            public void onSuccess(FileResponse fileResponse) {
                mainHandler.post(() -> {
                    panel.showView(2);
                    // Asks for the summary with the file's name and the session id the panel now
                    // holds. The answer comes back through chatListener.
                    AiChatManager.Holder.INSTANCE.sendSummary(new File(filePath).getName(), panel.getSummarySID());
                });
            }

            @Override
            public void onFail(UploadRequest uploadRequest, FileResponse fileResponse) {
                // An upload failure is reported as -300 with an empty result. The message carries
                // the response code, or is an empty string when there is no response.
                mainHandler.post(() -> handleError(true, -300, fileResponse == null ? "" : String.valueOf(fileResponse.getCode())));
            }
        });
        return panel;
    }

    /**
     * Closes the panel under autoClose, otherwise sets state 1, and does nothing when the result
     * panel is hidden. It runs 300 ms after stop() for code 2006.
     */
    private void retryAfterIntentError() {
        if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
            if (AiConfig.Holder.INSTANCE.autoClose)
                onAccountActionNeeded();
            else
                setPanelState(1);
        }
    }

    /**
     * Same rule as for intent errors, run 300 ms after stop() for code 2.
     */
    private void retryAfterSensitiveError() {
        if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
            if (AiConfig.Holder.INSTANCE.autoClose)
                onAccountActionNeeded();
            else
                setPanelState(1);
        }
    }

    /**
     * Moves queued text to the screen one character per tick and reschedules itself. The loop runs
     * until the end branch returns or setPanelState(1) or onStart removes the callback.
     */
    private void autoRefreshTick() {
        // End branch: the stream has ended and every queued char has been drawn, so the panel goes
        // to state 4 and no new tick is posted.
        if (chatEnded && sliceBuffer.length() <= 0 ) {
            if (pendingEndText != null && autoRefreshInterval > 0) {
                mainHandler.removeCallbacks(autoRefreshTask);
                appendOutput(sliceBuffer);
                sliceBuffer.delete(0, sliceBuffer.length());
            }
            Logger.info(TAG, "autoRefresh AI_GENERATE_END");
            setPanelState(4);
            return;
        }

        int bufferLen = sliceBuffer.length();
        if (bufferLen > 0) {
            // Example: the buffer "😀x" has three chars and starts with a surrogate. updateSize
            // grows from 1 to 2, so both halves of the emoji leave together and "x" waits for the
            // next tick.
            int sliceSize = 1;
            int updateSize = Math.min(bufferLen, sliceSize);
            Logger.info(TAG, "updateBySlice: buf len= " + sliceBuffer.length() + ", sliceSize=" + sliceSize + ", updateSize=" + updateSize);
            // The slice is widened only when more than updateSize chars remain, so the read never
            // goes past the end of the buffer.
            if (updateSize > 0 && bufferLen > updateSize) {
                char lastChar = sliceBuffer.charAt(updateSize - 1);
                if (Character.isSurrogate(lastChar)) {
                    updateSize++; // 扩大一个字符不至于emoji异常减少
                }
            }
            CharSequence chunk = sliceBuffer.subSequence(0, updateSize);
            sliceBuffer.delete(0, updateSize); // 清除已处理
            appendOutput(chunk); // 设置到界面
        }
        // Reschedules even when the buffer is empty, so slices that arrive later are picked up on
        // the next tick.
        mainHandler.postDelayed(autoRefreshTask, autoRefreshInterval); // 继续循环
    }

    /**
     * Maps a chat, upload or network error code to toasts, dialogs and panel changes, and returns
     * a state number: 5 when the context is gone or for -300 and 80000, otherwise newState. Only
     * the explicit calls in each case move the panel; the returned value does not.
     */
    public final int handleError(boolean isResultEmpty, int code, String msg) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            Logger.debug(TAG, "handleError: context is null");
            return 5;
        }
        // -100 leaves errorShown alone so its own delayed check can still report.
        if (code != -100) {
            errorShown = true; // -100 网络变化不更新状态
        }
        UnitUtil.logValue("handleError, code = ", code, TAG);
        final int newState;
        switch (code) {
            case -300:
                if (code == -3) {
                    setPanelState(1);
                }
                // An upload failure only marks the upload view and returns.
                fileUploadView.noticeError(code);
                return 5;
            case 80000:
                DensityUtils.showToast(context, R.string.ai_not_login);
                return 5;
            case 80002:
                newState = 5;
                DensityUtils.showToast(context, R.string.ai_creation_service_message);
                break;
            // 80004 and the default case show the same toast. Both close or reset the panel only
            // when the result panel is shown.
            case 80004:
                newState = 5;
                DensityUtils.showToast(context, R.string.ai_creation_overtime);
                if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                    if (AiConfig.Holder.INSTANCE.autoClose) onAccountActionNeeded();
                    else setPanelState(1);
                }
                break;
            // Codes 2 and 2006 stop the chat at once and change the panel 300 ms later.
            case 2:
                DensityUtils.showToast(context, R.string.ai_sensitive_words);
                newState = 4;
                AiChatManager.Holder.instance.stop();
                mainHandler.postDelayed(() -> retryAfterSensitiveError(), 300);
                break;
            case 80005:
                newState = 4;
                DensityUtils.showToast(context, R.string.ai_not_conceived);
                AiChatManager.Holder.instance.stop();
                if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                    if (AiConfig.Holder.INSTANCE.autoClose) onAccountActionNeeded();
                    else setPanelState(1);
                }
                break;
            case 2006:
                DensityUtils.showToast(context, R.string.ai_not_support_intention);
                newState = 5;
                AiChatManager.Holder.instance.stop();
                mainHandler.postDelayed(() -> retryAfterIntentError(), 300);
                break;
            // 80003 only stops the chat, with no toast and no panel change.
            case 80003:
                newState = 5;
                AiChatManager.Holder.instance.stop();
                break;
            // All three codes show the no-network toast and return 1. -2 and -4 also move the
            // panel, with -4 choosing by whether any result had arrived, while 80001 only shows
            // the toast.
            case -4:
            case -2:
            case 80001:
                if (code == -2) {
                    if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                        if (AiConfig.Holder.INSTANCE.autoClose) onAccountActionNeeded();
                        else setPanelState(1);
                    }
                } else if (code == -4) {
                    if (isResultEmpty) {
                        if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                            if (AiConfig.Holder.INSTANCE.autoClose)
                                onAccountActionNeeded();
                            else setPanelState(1);
                        } else {
                            setPanelState(4);
                        }
                    } else {
                        setPanelState(4);
                    }
                }
                newState = 1;
                DensityUtils.showToast(context, R.string.ai_creation_no_net);
                break;
            // Resets to state 1 whenever the result panel is shown, without the autoClose check
            // used in other cases.
            case 10012:
                newState = 5;
                DensityUtils.showToast(context, R.string.ai_server_abnormal);
                if (AiConfig.Holder.INSTANCE.isShowResultPanel) setPanelState(1);
                break;
            // The panel closes only under autoClose; otherwise the toast is the only effect.
            case 10018:
                newState = 5;
                DensityUtils.showToast(context, R.string.ai_account_expired);
                if (AiConfig.Holder.INSTANCE.autoClose) {
                    onAccountActionNeeded();
                }
                break;
            // The toast and the panel change are left to checkNetworkType, which runs 300 ms later
            // with the same flag and context.
            case -100:
                newState = 5;
                // 延迟后再检查网络状态
                mainHandler.postDelayed(() -> checkNetworkType(isResultEmpty, context), 300);
                break;
            // Shows msg in a reminder dialog kept in remindDialog, only if it is not already
            // showing and the activity is still referenced. The panel then follows the same rule
            // as -4 with an empty result.
            case 1:
                newState = 3;
                final Dialog stopDialog = new r_2(context, -1)
                        .H(R.string.ai_user_remind)
                        .s(msg)
                        .C(R.string.ai_got_it, (dialog, which) -> dismissDialog(dialog, which))
                        .a();
                remindDialog = stopDialog;
                Context currentContext = (Context) contextRef.get();
                if (stopDialog != null && !stopDialog.isShowing() && currentContext != null) {
                    stopDialog.show();
                }
                if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                    if (AiConfig.Holder.INSTANCE.autoClose) onAccountActionNeeded();
                    else setPanelState(1);
                } else {
                    setPanelState(4);
                }
                break;
            default:
                newState = 5;
                DensityUtils.showToast(context, R.string.ai_creation_overtime);
                if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                    if (AiConfig.Holder.INSTANCE.autoClose)
                        onAccountActionNeeded();
                    else setPanelState(1);
                }
                break;
        }

        return newState;
    }

    /**
     * Acts only if Wi-Fi or cellular transport is present, the panel is still in the state onStart
     * set, and no other error was shown since. In that case it moves the panel as -4 does and
     * shows a network-error toast.
     */
    private void checkNetworkType(boolean isResultEmpty, Context context) {
        if (this.getCurrentPanel() == null) {
            return;
        }
        // The system service comes from the current panel's context; the context argument is used
        // only for the toast.
        ConnectivityManager cm = (ConnectivityManager) this.getCurrentPanel().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        int type = -1; // 默认值（无网络或未知）
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = ConnectivityManager.TYPE_WIFI; // WiFi
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = 2; // 移动数据
            }
        }
        UnitUtil.logValue("checkNetworkType type:", type, "CommonUtil");
        if (type != -1 && this.getCurrentPanel().getPanelState() == 2 && !errorShown) {
            if (isResultEmpty) {
                if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
                    if (AiConfig.Holder.INSTANCE.autoClose)
                        onAccountActionNeeded();
                    else setPanelState(1);
                } else {
                    setPanelState(4);
                }
            } else {
                setPanelState(4);
            }
            DensityUtils.showToast(context, R.string.ai_recommend_network_error);
        }
    }

    /**
     * Both arguments are ignored. The dialog in remindDialog is closed only while it is showing
     * and the activity is still referenced.
     */
    private void dismissDialog(DialogInterface dialog, int which) {
        final Dialog mDialog = remindDialog;
        Context context = (Context) contextRef.get();
        Logger.info(TAG, "dismissDialog dialog = " + mDialog + ",context = " + context);
        if (mDialog != null && mDialog.isShowing() && context != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Closes the current panel, or does nothing when no panel is shown.
     */
    public void onAccountActionNeeded() {
        final BasePanel panel = getCurrentPanel();
        if (panel != null)
            panel.closePanel();
    }

    /**
     * Appends to outputBuffer and hands the whole buffer, not just delta, to the panel. With no
     * current panel the delta is dropped; with the result panel hidden it accumulates without
     * being drawn.
     */
    public final void appendOutput(CharSequence delta) {
        final BasePanel panel = getCurrentPanel();
        if (panel == null) {
            return;
        }
        outputBuffer.append(delta);
        if (AiConfig.Holder.INSTANCE.isShowResultPanel) {
            panel.loadResultData(markable, outputBuffer);
        }
    }

    public final BasePanel getCurrentPanel() {
        return (BasePanel) this.getPanel(curPanelType);
    }

    /**
     * NONE_PANEL, or a type whose panel has been cleared, yields null.
     */
    public IPanel getPanel(IPanel.PanelType panelType) {
        return switch (panelType) {
            case CMD_PANEL -> cmdPanel;
            case SUMMARY_PANEL -> summaryPanel;
            default -> null;
        };
    }

    /**
     * The animation shows only when it is requested and the chat manager's showLoading is set.
     */
    public final void setLoadingAnimation(boolean show) {
        final BasePanel panel = getCurrentPanel();
        if (panel == null) {
            return;
        }
        panel.setLoadingAnimation(show && AiChatManager.Holder.instance.showLoading);
    }

    /**
     * Picks the panel now and posts the change. The change runs after work already queued on the
     * main looper and still targets this panel if curPanelType changes in the meantime.
     */
    public final void setPanelState(final int newState) {
        final BasePanel panel = getCurrentPanel();
        if (panel == null) {
            return;
        }
        // State 1 also stops the refresh loop, so no tick pushes text or state 4 after the reset.
        if (newState == 1) {
            Logger.info(TAG, "remove autoRefresh");
            mainHandler.removeCallbacks(autoRefreshTask);
        }
        Logger.info(TAG, "<setPanelState> " + panel.getPanelType() + " newState = " + newState
                + ",oldState = " + (getCurrentPanel() != null ? getCurrentPanel().getPanelState() : 0));
        mainHandler.post(() -> {
            if (panel != null) {
                panel.setPanelState(newState);
            }
        });
    }
}
