/*
 * Groups handwritten strokes into equations built around a two-stroke equal sign, and sends those
 * equations to a remote calculation service that reports results to registered observers. Editing
 * steps enter through updateWithoutIdStrokeList. It routes new strokes into addStroke and deleted,
 * moved or erased strokes into removeStrokeFromEquationByStroke. Strokes not yet in any equation
 * live in mWithoutIdStrokeList, equations live in mCurEquations, and ids still waiting for a
 * result live in mIdleRequestEquations. calculateIdleEquations posts a debounced message to a
 * worker HandlerThread, which builds a request and enqueues a Retrofit call; the callback matches
 * results to equations by id and request timestamp. Network-error toasts are throttled per note,
 * and equations can be saved to and loaded from a Gson JSON file.
 */
package com.vivo.penengine.engine.draw.formula;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.identifier.IdentifierManager;
import com.vivo.penengine.common.manager.GlobalConfigManager;
import com.vivo.penengine.common.util.GsonTool;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.NetworkUtil;
import com.vivo.penengine.common.util.ThreadUtils;
import com.vivo.penengine.engine.draw.formula.network.CalculateService;
import com.vivo.penengine.engine.draw.formula.network.FormulaPoint;
import com.vivo.penengine.engine.draw.formula.network.FormulaResult;
import com.vivo.penengine.engine.draw.formula.network.FormulaResultData;
import com.vivo.penengine.engine.draw.formula.network.RetrofitHelper;
import com.vivo.penengine.engine.draw.formula.test.TestEqualSign;
import com.vivo.penengine.engine.draw.smart.formula.entity.NetworkErrorType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.entity.step.MoveStep;
import com.vivo.penengine.engine.entity.step.PointEraseStep;
import com.vivo.penengine.engine.entity.step.RotateStep;
import com.vivo.penengine.engine.entity.step.ScaleStep;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared collections are concurrent sets and maps because the worker thread and the Retrofit
 * callback read them while editing steps change them.
 */
public class FormulaHelper {
    /**
     * Failure types passed to ResponseObserver.onFailure. 3 is sent when a stroke is written just
     * right of an equal sign. 2 is sent when offline or when the call fails. 1 is sent when an
     * equation is dissolved, has too few strokes, gets confidence -1, or the feature is globally
     * disabled.
     */
    public static final int FORMULA_FAIL_TYPE_USER_CALCULATE_SELF = 3;
    public static final int FORMULA_FAIL_TYPE_EQUATION_CALCULATE_TIMEOUT = 2;
    public static final int FORMULA_FAIL_TYPE_EQUATION_REMOVE = 1;
    private static final String TAG = "FormulaHelper";
    /**
     * Error codes already toasted, keyed by note id. The map is static, so every instance shares
     * it and it outlives any one helper; setCurrentNoteId clears the entry of the note being
     * opened.
     */
    private static final ConcurrentHashMap<String, Set<String>> noteErrorHistory = new ConcurrentHashMap<>();
    /**
     * Worker message codes: a debounced batch request, a manual single-equation request whose obj
     * carries the boxed id, and an equal-sign test run.
     */
    private static final int MSG_SEND_TO_REQUEST_RESULT = 1;
    private static final int MSG_SEND_TO_REQUEST_RESULT_FOR_SINGLE = 2;
    private static final int MSG_TEST_EQUAL_SIGN = 1000;
    /**
     * Horizontal reach in equal-sign widths, used to grow equations leftward and to detect a
     * stroke just right of the sign; a 40-wide sign gives a reach of 100.
     */
    private static final float EQUAL_SIGN_BOUND_EXPAND_RATIO = 2.5f;
    /**
     * Zero, so the grow regions in updateEquationRoundStrokes keep exactly the vertical extent
     * they start from.
     */
    private static final float EQUAL_SIGN_BOUND_EXPAND_VERTICAL_RATIO = 0f;
    public static final boolean TEST_EQUAL_SIGN = false;
    /**
     * Static key into noteErrorHistory, so setting it through any instance changes it for all of
     * them.
     */
    private static String currentNoteId = "";
    private final Set<Stroke> mWithoutIdStrokeList; // 没有 equationID 的笔迹笔迹
    private final EqualSignRecognizer mEqualSignRecognizer;
    /**
     * The caller's live stroke list, cast rather than copied, so the constructor requires an
     * ArrayList; it is used to check that a stroke still exists and to find strokes by id.
     */
    private final ArrayList<Stroke> mCurStrokeList;
    private final CalculateService mCalculateService;
    private final HandlerThread mWorkerThread;
    private final Handler mWorkerHandler;
    private final String mVAID;
    private final List<ResponseObserver> observers = new ArrayList<>();
    /**
     * Scratch rect for the strip left of an equation, reused across calls; the growth method that
     * writes it is synchronized.
     */
    private final RectF mCurStepBound = new RectF();
    private final Gson gson = new Gson();
    /**
     * Guards mCalculateCall, which the worker thread sets and the Retrofit callbacks clear.
     */
    private final Object mCalculateCallLock = new Object();
    private final Context mContext;
    private Call<ResponseBody> mCalculateCall;
    /**
     * JSON of the last batch sent, compared by buildEquationListRequest to skip an identical
     * resend.
     */
    private String mLastRequestData;
    /**
     * True for single-equation requests; when true, error toasts bypass the per-note history and
     * are always shown.
     */
    private boolean isManualTrigger;
    /**
     * Mode 2 turns off detection of new equal signs; modes 0 and 1 select the mode string sent
     * with error uploads.
     */
    private int mCalculationInsertMode;
    private ConcurrentHashMap<Long, Equation> mCurEquations;
    /**
     * Ids waiting for a result; an id leaves when a matching result arrives or its equation is
     * dissolved.
     */
    private final Set<Long> mIdleRequestEquations;

    public FormulaHelper(Context context, List<Stroke> strokeList) {
        LogUtil.d(TAG, "FormulaHelper init");
        mWithoutIdStrokeList = new CopyOnWriteArraySet<>();
        mCurEquations = new ConcurrentHashMap<>();
        mIdleRequestEquations = new CopyOnWriteArraySet<>();
        mContext = context;
        mVAID = IdentifierManager.getVAID(context);
        mEqualSignRecognizer = new EqualSignRecognizer(context);
        mCurStrokeList = (ArrayList<Stroke>) strokeList;
        mCalculateService = createCalculateService();
        // Requests are built and enqueued on this thread; release quits it.
        mWorkerThread = new HandlerThread("Formula");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEND_TO_REQUEST_RESULT) {
                    // Dropping the tracked call first means mCalculateCall holds at most one batch
                    // call at a time.
                    cancelAndRemoveCalculateCall(); // 先取消之前的请求
                    if (mIdleRequestEquations.isEmpty()) {
                        LogUtil.d(TAG, "Request calculation ,but mIdleRequestEquations is empty");
                        return; // 如果 mIdleRequestEquations 为空，则不发送请求
                    }
                    isManualTrigger = false;//定时任务触发
                    // A CopyOnWriteArraySet iterates a snapshot, so ids can be removed inside the
                    // loop. An equation with fewer than 3 strokes is dropped from the queue and
                    // reported as removed, but it stays in mCurEquations.
                    for (Long id : mIdleRequestEquations) {
                        Equation equation = mCurEquations.get(id);
                        if (equation != null && equation.getStrokes().size() < 3) {
                            LogUtil.d(TAG, "Request calculation ,but equation size < 3 equation id = " + id);
                            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2002);
                            notifyFailure(id, FORMULA_FAIL_TYPE_EQUATION_REMOVE);
                            mIdleRequestEquations.remove(id);
                        }
                    }
                    // A null request, returned when nothing changed or nothing is valid, is only
                    // reported inside executeCalculationRequest.
                    CalculateService.CalculateRequest calculateRequest =
                            buildEquationListRequest(mIdleRequestEquations);
                    synchronized (mCalculateCallLock) {
                        executeCalculationRequest(calculateRequest);
                    }
                } else if (msg.what == MSG_SEND_TO_REQUEST_RESULT_FOR_SINGLE) {
                    // requestSingleEquationRequest boxed its long id into a Long when it built the
                    // message.
                    Long id = (Long) msg.obj;
                    isManualTrigger = true;
                    CalculateService.CalculateRequest calculateRequest = buildSingleEquationRequest(id);
                    synchronized (mCalculateCallLock) {
                        executeCalculationRequest(calculateRequest);
                    }
                }
                // This is a separate check, not an else branch, and the test batch runs only on
                // API level 30 or newer.
                if (msg.what == MSG_TEST_EQUAL_SIGN) {
                    TestEqualSign testEqualSign = new TestEqualSign();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        testEqualSign.batchProcessFiles(context);
                    }
                }
            }
        };
    }

    /**
     * Classifies a new stroke in priority order. A stroke crossing an equal sign may dissolve
     * equations. A stroke just right of a sign dissolves that equation as a written answer. A
     * stroke near an equation joins it. Otherwise the stroke is paired with the previous
     * unassigned stroke to test for a new equal sign. Erased or pointless strokes are ignored, and
     * the stroke enters the unassigned set before any of these checks.
     */
    private void addStroke(Stroke stroke) {
        if (stroke.isClearByDelete() || stroke.isClearByPointErase() || stroke.getPoints(true) == null || stroke.getPoints(true).isEmpty()) {
            return;
        }
        if (stroke.getBound() == null) {
            // The bound is padded by half the pen size; bounds computed elsewhere in this class
            // use zero padding.
            stroke.setBound(DoodleUtil.getBoundOfStroke(stroke, stroke.getPen().getPenSize() / 2f));
        }
        LogUtil.d(TAG, "addStroke ID = " + stroke.getId());
        mWithoutIdStrokeList.add(stroke);
        List<Equation> equationList = findEquationsWithIntersectedEqualSigns(stroke);
        if (!equationList.isEmpty()) {
            // An equation whose whole bound lies inside the stroke's bound is kept; only equations
            // the stroke crosses partly are dissolved. In both cases the stroke itself stays
            // unassigned and the method returns.
            List<Equation> invalidEquations = equationList.stream().filter(equation -> !stroke.getBound().contains(equation.getBound())).collect(Collectors.toList());
            invalidEquations.forEach(equation -> {
                removeStrokeFromEquationByStroke(new ArrayList<>(equation.getStrokes()));
            });
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2000);
            LogUtil.d(TAG, "addStroke: found intersected equal sign equations: " + equationList.size() + ";  invalid equations: " + invalidEquations.size());
            return;
        }
        // The right-side test takes strokes whose left edge lies within 2.5 sign widths right of
        // the sign and which overlap it vertically. For a sign ending at x 200 that is 40 wide,
        // the left edge must fall in (200, 300].
        Equation equation = findRightSideEquation(stroke);
        if (equation != null) {
            removeStrokeFromEquationByStroke(new ArrayList<>(equation.getStrokes()));
            mIdleRequestEquations.remove(equation.getId());
            mCurEquations.remove(equation.getId());
            LogUtil.d(TAG, "addStroke: found right side equation: " + equation.getId());
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2001);
            notifyFailure(equation.getId(), FORMULA_FAIL_TYPE_USER_CALCULATE_SELF);
            return;
        }
        equation = findIntersectingEquation(stroke);
        if (equation != null) {
            LogUtil.d(TAG, "addStroke: found intersecting equation: " + equation.getId());
            // Regrowth starts from the whole equation bound, so the strip left of it and the bound
            // itself can take in the new stroke; the equation is then queued again.
            updateEquationRoundStrokes(equation, equation.getBound());
            mIdleRequestEquations.add(equation.getId());
            return;
        }
        if (mWithoutIdStrokeList.size() < 2) {
            LogUtil.d(TAG, "addStroke: not enough strokes to check for equal sign");
            return;
        }
        // The set keeps insertion order, so when this stroke was newly appended, index size-2 is
        // the stroke unassigned just before it.
        List<Stroke> list = new ArrayList<>(mWithoutIdStrokeList);
        Stroke lastStroke = list.get(list.size() - 2);
        if (lastStroke.getBound() == null) {
            lastStroke.setBound(DoodleUtil.getBoundOfStroke(lastStroke, 0));
        }
        List<Stroke> strokeList = Arrays.asList(stroke, lastStroke);
        // Both the recognizer and the placement check must pass, and mode 2 skips them entirely;
        // existing equations are still maintained in that mode.
        if (mCalculationInsertMode != 2 && mEqualSignRecognizer.isEqualSign(strokeList) && validateEqualSignPlacement(strokeList)) {
            LogUtil.d(TAG, "addStroke: equal sign detected");
            equation = new Equation();
            // The equation id is the newer equal-sign stroke's id; loadEquations relies on a
            // stroke with that id being an equal sign.
            equation.setId(stroke.getId());
            stroke.setEqualSign(true);
            lastStroke.setEqualSign(true);
            addStrokeToEquation(stroke, equation);
            addStrokeToEquation(lastStroke, equation);
            // At this point the equation bound is exactly the union of the two sign strokes;
            // copying it keeps the equal-sign bound fixed while the equation bound grows.
            RectF equalSignBound = new RectF(equation.getBound());
            equation.setEqualSignBound(equalSignBound);
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 1006, "width = " + equalSignBound.width() + ", height = " + equalSignBound.height());
            updateEquationRoundStrokes(equation);
            mCurEquations.put(equation.getId(), equation);
            if (equation.getStrokes().size() < 3) {
                // 等式笔画少于 3 时不加入待计算列表
                LogUtil.d(TAG, "addStroke: equation stroke size is less than 3");
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 2002);
                return;
            }
            mIdleRequestEquations.add(equation.getId());
            // When offline the equation stays queued so a later calculateIdleEquations can retry
            // it. isManualTrigger is reset so this toast goes through the per-note history.
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                LogUtil.d(TAG, "Request calculation ,but network is not connected");
                notifyFailure(equation.getId(), FORMULA_FAIL_TYPE_EQUATION_CALCULATE_TIMEOUT);
                isManualTrigger = false;
                showNetWorkErrorToast(NetworkErrorType.NO_NETWORK);
            }
        }
    }

    /**
     * Ids no longer in the live list are ignored.
     */
    private void addStrokeByID(Long strokeId) {
        Stroke stroke = mCurStrokeList.stream().filter(s -> s.getId() == strokeId).findFirst().orElse(null);
        if (stroke == null) {
            return;
        }
        addStroke(stroke);
    }

    /**
     * Walks the candidates from the end and adds every stroke whose bound intersects the region.
     * Each hit is removed from the candidate list so later passes of the growth loop cannot add it
     * twice. Returns whether anything was added.
     */
    private boolean checkAndAddStrokesToEquation(Equation equation, RectF expandedBound, List<Stroke> strokes) {
        LogUtil.d(TAG, "checkAndAddStrokesToEquation");
        ListIterator<Stroke> iterator = strokes.listIterator(strokes.size());
        boolean equationUpdated = false;
        while (iterator.hasPrevious()) {
            Stroke stroke = iterator.previous();
            if (stroke.getBound() == null) {
                stroke.setBound(DoodleUtil.getBoundOfStroke(stroke, 0));
            }
            if (RectF.intersects(expandedBound, stroke.getBound())) {
                addStrokeToEquation(stroke, equation);
                iterator.remove();
                equationUpdated = true;
            }
        }
        return equationUpdated;
    }

    /**
     * Same test over a snapshot of all unassigned strokes, iterated while addStrokeToEquation
     * removes hits from the live set.
     */
    private boolean checkAndAddStrokesToEquation(Equation equation, RectF equationBound) {
        LogUtil.d(TAG, "checkAndAddStrokesToEquation");
        List<Stroke> strokes = new ArrayList<>(mWithoutIdStrokeList);
        ListIterator<Stroke> iterator = strokes.listIterator(strokes.size());
        boolean equationUpdated = false;
        while (iterator.hasPrevious()) {
            Stroke stroke = iterator.previous();
            if (stroke.getBound() == null) {
                stroke.setBound(DoodleUtil.getBoundOfStroke(stroke, 0));
            }
            if (RectF.intersects(equationBound, stroke.getBound())) {
                addStrokeToEquation(stroke, equation);
                equationUpdated = true;
            }
        }
        return equationUpdated;
    }

    /**
     * Tags the stroke with the equation id and widens the equation bound to its union with the
     * stroke bound. The first stroke's bound becomes the equation bound by reference; each later
     * stroke replaces it with a new union rect, so stroke bounds are never mutated. The stroke is
     * then appended and taken out of the unassigned set.
     */
    private void addStrokeToEquation(Stroke stroke, Equation equation) {
        LogUtil.d(TAG, "addStrokeToEquation");
        stroke.setEquationId(equation.getId());
        if (stroke.getBound() == null) {
            stroke.setBound(DoodleUtil.getBoundOfStroke(stroke, 0));
        }
        if (equation.getBound() == null) {
            equation.setBound(stroke.getBound());
        } else {
            RectF bound = new RectF(equation.getBound());
            bound.union(stroke.getBound());
            equation.setBound(bound);
        }
        equation.getStrokes().add(stroke);
        mWithoutIdStrokeList.remove(stroke);
    }

    private CalculateService.CalculateRequest buildEquationListRequest(
            Set<Long> equationIds) {
        LogUtil.d(TAG, "buildEquationListRequest");
        // convertEquationToRequestData stamps each included equation with this time. A later
        // response is applied only if it carries the same timestamp, so re-requesting an equation
        // makes earlier responses for it stale.
        long timestamp = System.currentTimeMillis();
        List<CalculateService.CalculateRequestData> requestData = new ArrayList<>();
        equationIds.stream().filter(mCurEquations::containsKey).map(id -> convertEquationToRequestData(id, timestamp)).filter(Objects::nonNull).forEach(requestData::add);
        String curRequestString = GsonTool.toJson(requestData);
        // An identical payload is still resent when any id is unknown or any known equation lacks
        // a result. The JSON is remembered before the emptiness check below.
        if (curRequestString.equals(mLastRequestData) && !needUpdate(equationIds)) {
            return null;
        }
        mLastRequestData = curRequestString;
        if (TextUtils.isEmpty(curRequestString)) {
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2003);
            return null;
        }
        // Each request gets a fresh random UUID as its message id.
        String ml_mid = UUID.randomUUID().toString();
        return new CalculateService.CalculateRequest(timestamp, requestData, mVAID, ml_mid);
    }

    /**
     * Bypasses the duplicate check, the queue and the stroke-count limit; returns null only when
     * the equation is missing or has no strokes.
     */
    private CalculateService.CalculateRequest buildSingleEquationRequest(long id) {
        LogUtil.d(TAG, "buildSingleEquationRequest");
        long timestamp = System.currentTimeMillis();
        CalculateService.CalculateRequestData requestData = convertEquationToRequestData(id, timestamp);
        if (requestData == null) {
            return null;
        }
        return new CalculateService.CalculateRequest(timestamp, Collections.singletonList(requestData), mVAID, UUID.randomUUID().toString());
    }

    /**
     * Only an enqueued call is cancelled, but the reference is always dropped. Java monitors are
     * reentrant, so cancelAndRemoveCalculateCallIfCurrent can call this while already holding the
     * lock.
     */
    private void cancelAndRemoveCalculateCall() {
        LogUtil.d(TAG, "cancelAndRemoveCalculateCall");
        synchronized (mCalculateCallLock) {
            if (mCalculateCall == null) {
                return;
            }
            if (mCalculateCall.isExecuted()) {
                mCalculateCall.cancel();
            }
            mCalculateCall = null;
        }
    }

    // A finished call clears only itself, never a newer call that has replaced it.
    private void cancelAndRemoveCalculateCallIfCurrent(Call<ResponseBody> call) {
        synchronized (mCalculateCallLock) {
            if (mCalculateCall == call) {
                cancelAndRemoveCalculateCall();
            }
        }
    }

    /**
     * Sends the equation's stroke points plus reference strokes, which are the unassigned strokes
     * in bands one equation height above and below it.
     */
    private CalculateService.CalculateRequestData convertEquationToRequestData(Long id, long timestamp) {
        LogUtil.d(TAG, "convertEquationToRequestData");
        Equation equation = mCurEquations.get(id);
        if (equation == null || !hasValidStrokes(equation)) {
            return null;
        }
        equation.setRequestTimestamp(timestamp);
        LogUtil.d(TAG, "convertEquationToRequestData stroke size = " + equation.getStrokes().size() + "; id = " + equation.getId());
        List<Stroke> equationStrokes = new ArrayList<>(equation.getStrokes());
        return new CalculateService.CalculateRequestData(Long.toString(id), convertStrokesToPoints(equationStrokes), convertStrokesToPoints(getReferenceStrokes(equation)));
    }

    /**
     * Coordinates are truncated toward zero, so (12.9, -3.7) becomes (12, -3); each stroke's
     * points are copied into a new list before streaming.
     */
    private List<List<FormulaPoint>> convertStrokesToPoints(List<Stroke> strokes) {
        LogUtil.d(TAG, "convertStrokesToPoints");
        return strokes.stream().map(stroke -> new ArrayList<>(stroke.getPoints(true)).stream().map(
                point -> new FormulaPoint((int) point.getX(), (int) point.getY())).collect(Collectors.toList())).collect(Collectors.toList());
    }

    /**
     * Retrofit builds the CalculateService proxy from the shared Retrofit instance.
     */
    private CalculateService createCalculateService() {
        LogUtil.d(TAG, "createCalculateService");
        return RetrofitHelper.INSTANCE.getRetrofit().create(CalculateService.class);
    }

    /**
     * Called on the worker thread under mCalculateCallLock. The new call replaces mCalculateCall,
     * and its callbacks clear that field only while it is still the current call.
     */
    private void executeCalculationRequest(CalculateService.CalculateRequest calculateRequest) {
        LogUtil.d(TAG, "executeCalculationRequest");
        if (calculateRequest == null) {
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2004);
            return;
        }
        LogUtil.d(TAG, "executeCalculationRequest request time = " + calculateRequest.getTimestamp());
        mCalculateCall = mCalculateService.calculate(calculateRequest);
        VCodeUtils.uploadFormulaVCodeEvent(mContext, 4001, 1L);
        mCalculateCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call counts as a network error only when its text mentions timeout.
                // Any other cancellation is reported and dropped without notifying observers or
                // clearing the field.
                if (call.isCanceled()) {
                    LogUtil.d(TAG, "onFailure: call is canceled e = " + t + "; cause = " + t.getCause() + "; value = " + t.toString());
                    if (t.toString() == null || t.toString().contains("timeout")) {
                        LogUtil.d(TAG, "onFailure: " + t.getMessage());
                        VCodeUtils.uploadFormulaVCodeEvent(mContext, 2008, t.getMessage());
                        showNetWorkErrorToast(NetworkErrorType.resolveFromThrowable(t));
                        // Every queued equation gets type 2, not only the equations in this
                        // request.
                        mIdleRequestEquations.forEach(id -> notifyFailure(id, FORMULA_FAIL_TYPE_EQUATION_CALCULATE_TIMEOUT));

                        cancelAndRemoveCalculateCallIfCurrent(call);
                        return;
                    } else {
                        VCodeUtils.uploadFormulaVCodeEvent(mContext, 4002);
                        return;
                    }
                }
                // A failure that is not a cancellation is always treated as a network error.
                LogUtil.d(TAG, "onFailure: " + t.getMessage());
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 2008, t.getMessage());
                showNetWorkErrorToast(NetworkErrorType.resolveFromThrowable(t));
                mIdleRequestEquations.forEach(id -> notifyFailure(id, FORMULA_FAIL_TYPE_EQUATION_CALCULATE_TIMEOUT));
                cancelAndRemoveCalculateCallIfCurrent(call);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.d(TAG, "onResponse: " + response.code());
                // Results are applied before the field is cleared; stale results are filtered
                // inside updateEquationsWithResults by timestamp.
                handleApiResponse(response);
                cancelAndRemoveCalculateCallIfCurrent(call);
            }
        });
    }

    /**
     * Uses plain intersection with each equal-sign bound; the stroke bound carries the half-pen
     * padding when addStroke computed it.
     */
    private List<Equation> findEquationsWithIntersectedEqualSigns(Stroke stroke) {
        LogUtil.d(TAG, "findEquationsWithIntersectedEqualSigns");
        RectF bound = stroke.getBound();
        List<Equation> list = new ArrayList<>();
        for (Equation equation : mCurEquations.values()) {
            if (RectF.intersects(bound, equation.getEqualSignBound())) {
                list.add(equation);
            }
        }
        return list;
    }

    /**
     * Widens each equation bound by 2.5 sign widths on both sides, keeping top and bottom, and
     * returns the first hit in map iteration order. For example, a bound from 100 to 300 with a
     * 40-wide sign is tested as 0 to 400.
     */
    private Equation findIntersectingEquation(Stroke stroke) {
        LogUtil.d(TAG, "findIntersectingEquation");
        RectF bound = stroke.getBound();
        for (Equation equation : mCurEquations.values()) {
            RectF expandedBound = new RectF(equation.getBound());
            expandedBound.set(expandedBound.left - equation.getEqualSignBound().width() * EQUAL_SIGN_BOUND_EXPAND_RATIO, expandedBound.top, expandedBound.right + equation.getEqualSignBound().width() * EQUAL_SIGN_BOUND_EXPAND_RATIO, expandedBound.bottom);
            if (expandedBound.intersects(bound.left, bound.top, bound.right, bound.bottom)) {
                return equation;
            }
        }
        return null;
    }

    private Equation findRightSideEquation(Stroke stroke) {
        LogUtil.d(TAG, "findRightSideEquation");
        RectF bound = stroke.getBound();
        for (Equation equation : mCurEquations.values()) {
            RectF equalSignBound = equation.getEqualSignBound();
            // The left edge must be strictly right of the sign, while the vertical overlap test
            // includes touching edges.
            boolean closeEnough = bound.left <= equalSignBound.right + equalSignBound.width() * EQUAL_SIGN_BOUND_EXPAND_RATIO && bound.left > equalSignBound.right;
            boolean yOverlap = bound.bottom >= equalSignBound.top && bound.top <= equalSignBound.bottom;
            if (closeEnough && yOverlap) {
                return equation;
            }
        }
        return null;
    }

    /**
     * Each band is the equation bound shifted by one full height. For a bound with top 100 and
     * bottom 150, the bands span 50 to 100 and 150 to 200, and strokes merely touching an edge are
     * not counted.
     */
    private List<Stroke> getReferenceStrokes(Equation equation) {
        List<Stroke> strokeList = new ArrayList<>();
        if (equation == null || mWithoutIdStrokeList.isEmpty()) {
            return strokeList;
        }
        RectF equationBound = equation.getBound();
        RectF upper = new RectF(equationBound);
        upper.offset(0, -upper.height());
        RectF lower = new RectF(equationBound);
        lower.offset(0, lower.height());
        for (Stroke stroke : mWithoutIdStrokeList) {
            if (stroke == null) continue;
            RectF strokeBound = stroke.getBound();
            if (RectF.intersects(upper, strokeBound) || RectF.intersects(lower, strokeBound)) {
                strokeList.add(stroke);
            }
        }
        return strokeList;
    }

    /**
     * A non-2xx response is only reported and logged; observers are not told, and the ids stay
     * queued for the next request.
     */
    private void handleApiResponse(Response<ResponseBody> response) {
        LogUtil.d(TAG, "handleApiResponse");
        if (response.isSuccessful()) {
            handleSuccessfulResponse(response);
        } else {
            int responseCode = response.code();
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2005, String.valueOf(responseCode));
            LogUtil.e(TAG, "Response not successful: " + responseCode);
        }
    }

    private void handleSuccessfulResponse(Response<ResponseBody> response) {
        LogUtil.d(TAG, "handleSuccessfulResponse");
        // try-with-resources skips close when the body is null, and parseResponseBody then returns
        // null, which processResponseData treats as empty.
        try (ResponseBody body = response.body()) {
            String jsonData = parseResponseBody(body);
            processResponseData(jsonData);
        } catch (IOException e) {
            LogUtil.e(TAG, "Error reading response body", e);
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2007, e.getMessage());
        }
    }

    private boolean hasValidStrokes(Equation equation) {
        LogUtil.d(TAG, "hasValidStrokes");
        return equation.getStrokes() != null && !equation.getStrokes().isEmpty();
    }

    /**
     * Returns true when any id is missing from mCurEquations or any known equation has no result
     * yet.
     */
    private boolean needUpdate(Set<Long> equationIds) {
        LogUtil.d(TAG, "needUpdate");
        boolean hasUncachedEquations = equationIds.stream().anyMatch(id -> !mCurEquations.containsKey(id));
        boolean hasNoResults = equationIds.stream().filter(mCurEquations::containsKey).anyMatch(id -> mCurEquations.get(id).getResult() == null);
        return hasUncachedEquations || hasNoResults;
    }

    /**
     * Observers are called synchronously on whichever thread reports the failure.
     */
    private void notifyFailure(long equationId, int failureType) {
        LogUtil.d(TAG, "notifyFailure equation id = " + equationId);
        for (ResponseObserver observer : observers) {
            observer.onFailure(equationId, failureType);
        }
    }

    private void notifySuccess(Equation equation) {
        LogUtil.d(TAG, "notifySuccess equation id = " + equation.getId());
        for (ResponseObserver observer : observers) {
            observer.onSuccess(equation);
        }
    }

    /**
     * string() reads and buffers the whole body in one go.
     */
    private String parseResponseBody(ResponseBody body) throws IOException {
        LogUtil.d(TAG, "parseResponseBody");
        if (body == null) {
            LogUtil.e(TAG, "Response body is null");
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2006);
            return null;
        }
        return body.string();
    }

    private void processResponseData(String jsonData) {
        LogUtil.d(TAG, "processResponseData");
        if (TextUtils.isEmpty(jsonData)) {
            LogUtil.e(TAG, "Empty response body");
            return;
        }
        FormulaResult result = GsonTool.fromJson(jsonData, FormulaResult.class);
        if (result == null) {
            LogUtil.d(TAG, "Returned failed result, json parse failed");
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2007);
            return;
        }
        // Only success == 1 is applied; any other value is reported and the ids stay queued.
        if (result.getSuccess() != 1) {
            LogUtil.d(TAG, "Recognise result is fail");
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2008, "The param of success is " + result.getSuccess());
            return;
        }
        // The result timestamp is the one matched against each equation's request time, so the
        // difference measures milliseconds since the request was built.
        long calculateTime = System.currentTimeMillis() - result.getTimestamp();
        VCodeUtils.uploadFormulaVCodeEvent(mContext, 4000, calculateTime);
        updateEquationsWithResults(result);
    }

    /**
     * Only automatic requests are recorded, because manual requests always show their toast.
     */
    private void recordErrorIfNeeded(NetworkErrorType errorType, boolean isManual) {
        LogUtil.d(TAG, "recordErrorIfNeeded");
        if (!isManual) {
            noteErrorHistory.computeIfAbsent(currentNoteId, k -> new HashSet<>()).add(errorType.getErrorCode());
        }
    }

    /**
     * The ids are stroke ids looked up in the live list; ids not found there are skipped.
     */
    private void removeStrokeFromEquation(List<Long> equationIds, boolean removeFlag) {
        LogUtil.d(TAG, "removeStrokeFromEquation");
        Set<Long> ids = new HashSet<>(equationIds);
        List<Stroke> strokeList = mCurStrokeList.stream().filter(stroke -> ids.contains(stroke.getId())).collect(Collectors.toList());
        removeStrokeFromEquationByStroke(strokeList, removeFlag);
    }

    /**
     * Detaches the given strokes from their equations. A given equal-sign stroke dissolves its
     * whole equation: the equation's strokes are reset, strokes still on the page return to the
     * unassigned set, and observers get type 1. For any other stroke, every non-sign stroke leaves
     * that equation and the equation is queued again. Finally every queued equation is shrunk to
     * its equal-sign bound and regrown.
     */
    public void removeStrokeFromEquationByStroke(List<Stroke> strokes, boolean removeFlag) {
        LogUtil.d(TAG, "removeStrokeFromEquationByStroke addToIdle = " + removeFlag);
        synchronized (mWithoutIdStrokeList) {
            strokes.forEach(mWithoutIdStrokeList::remove);
        }
        Set<Long> equalSignEquations = ConcurrentHashMap.newKeySet();
        Set<Long> otherEquations = ConcurrentHashMap.newKeySet();
        // With removeFlag false, freed strokes go into this snapshot, which the regrowth below may
        // draw from. Those not passed in also go back into mWithoutIdStrokeList. Move, rotate and
        // scale pass false and re-add their strokes by id afterwards.
        LinkedHashSet<Stroke> withoutIdStrokeListTemp = new LinkedHashSet<>(mWithoutIdStrokeList);
        // A stroke in no equation has id -1, which finds no equation in the loops below; after
        // this loop every given stroke carries -1.
        strokes.forEach(stroke -> {
            if (stroke.isEqualSign()) {
                equalSignEquations.add(stroke.getEquationId());
            } else {
                otherEquations.add(stroke.getEquationId());
            }
            stroke.setEquationId(-1);
        });

        equalSignEquations.forEach(id -> {
            Equation equation = mCurEquations.remove(id);
            if (equation == null) {
                return;
            }
            List<Stroke> addStrokeList = new ArrayList<>();
            equation.getStrokes().forEach(stroke -> {
                resetStroke(stroke);
                if (mCurStrokeList.contains(stroke) && !stroke.isClearByPointErase() && !stroke.isClearByDelete()) {
                    addStrokeList.add(stroke);
                }
            });
            Collections.reverse(addStrokeList);
            if (!removeFlag) {
                withoutIdStrokeListTemp.addAll(addStrokeList);
                addStrokeList.removeAll(strokes);
            }
            mWithoutIdStrokeList.addAll(addStrokeList);
            mIdleRequestEquations.remove(id);
            LogUtil.d(TAG, "removeStrokeFromEquationByStroke remove equation id = " + id);
            notifyFailure(id, FORMULA_FAIL_TYPE_EQUATION_REMOVE);
        });
        // An equation dissolved above is not also queued again.
        otherEquations.removeAll(equalSignEquations);
        otherEquations.forEach(id -> {
            Equation equation = mCurEquations.get(id);
            if (equation == null) {
                return;
            }
            List<Stroke> addStrokeList = new ArrayList<>();
            Iterator<Stroke> iterator = equation.getStrokes().iterator();
            while (iterator.hasNext()) {
                Stroke stroke = iterator.next();
                // All non-sign strokes leave, not only the given ones; the regrowth below takes
                // back those still in reach.
                if (!stroke.isEqualSign()) {
                    resetStroke(stroke);
                    if (mCurStrokeList.contains(stroke) && !stroke.isClearByPointErase() && !stroke.isClearByDelete()) {
                        addStrokeList.add(stroke);
                    }
                    iterator.remove();
                }
            }
            Collections.reverse(addStrokeList);
            if (!removeFlag) {
                withoutIdStrokeListTemp.addAll(addStrokeList);
                addStrokeList.removeAll(strokes);
            }
            mWithoutIdStrokeList.addAll(addStrokeList);
            mIdleRequestEquations.add(id);
            LogUtil.d(TAG, "removeStrokeFromEquationByStroke reCalculate id = " + id);
        });

        // This covers every queued equation, not just the ones touched here.
        new ArrayList<>(mIdleRequestEquations).forEach(id -> {
            Equation equation = mCurEquations.get(id);
            if (equation != null) {
                synchronized (equation) {
                    // The shared rect is never mutated, because addStrokeToEquation always unions
                    // into a new rect.
                    equation.setBound(equation.getEqualSignBound()); // 重置等式边界为等号边界
                    if (removeFlag) {
                        updateEquationRoundStrokes(equation);
                    } else {
                        updateEquationRoundStrokes(equation, new LinkedHashSet<>(withoutIdStrokeListTemp));
                    }
                }
            }
        });
        withoutIdStrokeListTemp.clear();
    }

    public void removeStrokeFromEquationByStroke(List<Stroke> strokes) {
        removeStrokeFromEquationByStroke(strokes, true);
    }

    /**
     * Grows the equation leftward. The first strip is the band 2.5 sign widths wide left of the
     * given bound. Each pass adds candidates touching the strip and moves the strip to the left of
     * the enlarged equation, stopping when a pass adds none. Example: a 40-wide sign at x 200 to
     * 240 gives a strip from 100 to 200; a stroke spanning 150 to 190 joins, and the next strip is
     * 50 to 150.
     */
    private synchronized void updateEquationRoundStrokes(Equation equation, RectF equationBound, Set<Stroke> withoutIdStrokeList) {
        float expandedWidth = equation.getEqualSignBound().width() * EQUAL_SIGN_BOUND_EXPAND_RATIO;
        float expandedHeight = equation.getEqualSignBound().height() * EQUAL_SIGN_BOUND_EXPAND_VERTICAL_RATIO;
        mCurStepBound.set(equationBound);
        mCurStepBound.set(mCurStepBound.left - expandedWidth, mCurStepBound.top - expandedHeight, mCurStepBound.left, mCurStepBound.bottom + expandedHeight);
        // Candidates are fixed once, as strokes meeting the box from x 0 to the sign's right edge
        // at the equation's starting height. A stroke lying entirely at x 0 or less never
        // qualifies.
        RectF expBound = new RectF(0, equation.getBound().top - expandedHeight, equation.getEqualSignBound().right, equation.getBound().bottom + expandedHeight);
        List<Stroke> strokeCopy = new ArrayList<>(withoutIdStrokeList);
        List<Stroke> remainingStrokes = strokeCopy.stream().filter(stroke -> {
            if (stroke.getBound() == null) {
                stroke.setBound(DoodleUtil.getBoundOfStroke(stroke, 0));
            }
            return RectF.intersects(stroke.getBound(), expBound);
        }).collect(Collectors.toList());
        boolean updated = true;
        while (updated) {
            updated = checkAndAddStrokesToEquation(equation, mCurStepBound, remainingStrokes);
            if (updated) {
                mCurStepBound.set(equation.getBound().left - expandedWidth, equation.getBound().top, equation.getBound().left, equation.getBound().bottom);
            }
        }
        // After leftward growth, any unassigned stroke inside the final equation bound is also
        // added.
        if (checkAndAddStrokesToEquation(equation, new RectF(equation.getBound()))) {
            LogUtil.d(TAG, "Added unset ID stroke within the equation area");
        }
    }

    /**
     * Grows from the equal-sign bound using the live unassigned set.
     */
    private void updateEquationRoundStrokes(Equation equation) {
        updateEquationRoundStrokes(equation, new RectF(equation.getEqualSignBound()), mWithoutIdStrokeList);
    }

    private synchronized void updateEquationRoundStrokes(Equation equation, Set<Stroke> withoutIdStrokeList) {
        updateEquationRoundStrokes(equation, new RectF(equation.getEqualSignBound()), withoutIdStrokeList);
    }

    /**
     * Grows from a caller-given starting bound; addStroke passes the whole equation bound.
     */
    private synchronized void updateEquationRoundStrokes(Equation equation, RectF expandedBound) {
        updateEquationRoundStrokes(equation, expandedBound, mWithoutIdStrokeList);
    }

    /**
     * Goes straight to the worker without using the queue or the global enable check. When offline
     * it reports type 2 and always toasts, since it counts as manual.
     */
    public void requestSingleEquationRequest(long id) {
        LogUtil.d(TAG, "requestSingleEquationRequest id = " + id);
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            LogUtil.d(TAG, "Request calculation ,but network is not connected");
            notifyFailure(id, FORMULA_FAIL_TYPE_EQUATION_CALCULATE_TIMEOUT);
            isManualTrigger = true;
            showNetWorkErrorToast(NetworkErrorType.NO_NETWORK);
            return;
        }
        mWorkerHandler.sendMessage(Message.obtain(mWorkerHandler, MSG_SEND_TO_REQUEST_RESULT_FOR_SINGLE, id));
    }

    private void resetStroke(Stroke stroke) {
        if (stroke == null) {
            return;
        }
        // Strokes cleared by erasing or deleting keep their flags.
        if (!stroke.isClearByPointErase() && !stroke.isClearByDelete()) {
            stroke.setEqualSign(false);
            stroke.setEquationId(-1);
        }
    }

    /**
     * Manual requests always toast. An automatic request toasts only if this note has not yet
     * recorded the same error code.
     */
    private boolean shouldShowToast(NetworkErrorType errorType, boolean isManual) {
        LogUtil.d(TAG, "shouldShowToast errorType = " + errorType + "; isManualTrigger = " + isManual + "; currentNoteId= " + currentNoteId);
        if (isManual) {
            return true;
        }
        Set<String> errorCodes = noteErrorHistory.get(currentNoteId);
        return errorCodes == null || !errorCodes.contains(errorType.getErrorCode());
    }

    private void showNetWorkErrorToast(NetworkErrorType errorType) {
        LogUtil.d(TAG, "showNetWorkErrorToast");
        // isManualTrigger is read now, and the worker thread or a callback may have changed it
        // since the request began.
        if (shouldShowToast(errorType, isManualTrigger)) {
            ThreadUtils.runOnUiThread(() -> Toast.makeText(mContext, errorType.getToastResId(), Toast.LENGTH_SHORT).show());
            recordErrorIfNeeded(errorType, isManualTrigger);
        }
        // The error is uploaded even when the toast is suppressed.
        uploadErrorType(errorType);
    }

    private void updateEquationWithResult(Equation equation, FormulaResultData resultData) {
        LogUtil.d(TAG, "updateEquationWithResult");
        if (equation == null || resultData == null) {
            return;
        }
        equation.setResult(resultData.getCalculate_result());
        String parseResult = resultData.getParse_result();
        if (!TextUtils.isEmpty(parseResult)) {
            // Every '=' is stripped, so "1+2=" is stored as "1+2".
            parseResult = parseResult.replace("=", "");
            equation.setParse_result(parseResult);
        }
        equation.setConfidence(resultData.getConfidence());
        // Confidence -1 sends type 1 instead of success, although the result and confidence were
        // already stored.
        if (resultData.getConfidence() != -1) {
            notifySuccess(equation);
        } else {
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 2008, "The param of confidence is -1");
            notifyFailure(equation.getId(), FORMULA_FAIL_TYPE_EQUATION_REMOVE);
        }
    }

    private void updateEquationsWithResults(FormulaResult result) {
        long requestTime = result.getTimestamp();
        LogUtil.d(TAG, "resultTimestamp = " + requestTime);
        result.getData().forEach(data -> {
            try {
                Long equationId = Long.parseLong(data.getId());
                Equation equation = mCurEquations.get(equationId);
                // A response for an equation re-requested since then fails the timestamp match, so
                // the equation keeps waiting in the queue.
                if (equation != null && equation.getRequestTimestamp() == requestTime) {
                    updateEquationWithResult(equation, data);
                    mIdleRequestEquations.remove(equationId);
                }
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "Invalid ID format: " + data.getId());
            }
        });
    }

    private void uploadErrorType(NetworkErrorType errorType) {
        LogUtil.d(TAG, "uploadErrorType");
        String calculateMode;
        // Mode 0 uploads as "1" and mode 1 as "2"; any other mode skips the upload.
        if (mCalculationInsertMode == 0) {
            calculateMode = "1";
        } else if (mCalculationInsertMode == 1) {
            calculateMode = "2";
        } else {
            calculateMode = "";
        }
        if (!calculateMode.isEmpty()) {
            VCodeUtils.requestFormulaVCodeEvent("0", calculateMode, errorType.getVCodeId(), mContext);
        }
    }

    /**
     * Sends error_type and, when given, content under a fixed event id stamped with the current
     * time.
     */
    private void uploadFormulaVCodeEvent(int type, String obtainData) {
        HashMap<String, String> formula = new HashMap<>();
        formula.put("error_type", String.valueOf(type));
        if (obtainData != null) {
            formula.put("content", obtainData);
        }
        VCodeUtils.uploadVCodeEvent(formula, "S664|10031", System.currentTimeMillis(), mContext);
    }

    /**
     * Adding the same observer twice notifies it twice.
     */
    public void addEquationObserver(ResponseObserver observer) {
        LogUtil.d(TAG, "addEquationObserver");
        observers.add(observer);
    }

    public void calculateIdleEquations() {
        LogUtil.d(TAG, "calculateIdleEquations");
        // When globally disabled, every queued id gets type 1 but stays queued.
        if (!GlobalConfigManager.getInstance().isGlobalEnable()) {
            for (Long id : mIdleRequestEquations) {
                notifyFailure(id, FORMULA_FAIL_TYPE_EQUATION_REMOVE);
            }
            return;
        }
        if (!mIdleRequestEquations.isEmpty()) {
            LogUtil.d(TAG, "updateWithoutIdStrokeList send to request");
            // Removing the pending message before posting again collapses rapid edits into one
            // request 100 ms after the last of them.
            mWorkerHandler.removeMessages(MSG_SEND_TO_REQUEST_RESULT);
            mWorkerHandler.sendEmptyMessageDelayed(MSG_SEND_TO_REQUEST_RESULT, 100);
        }
    }

    /**
     * Observers, the note error history and the flags on strokes are left as they are.
     */
    public void clearFormulaData() {
        LogUtil.d(TAG, "clearFormulaData");
        mWithoutIdStrokeList.clear();
        mCurEquations.clear();
        mIdleRequestEquations.clear();
        cancelAndRemoveCalculateCall();
        mWorkerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Snapshot list holding the live Equation objects.
     */
    public List<Equation> getAllEquations() {
        return new ArrayList<>(mCurEquations.values());
    }

    public int getCalculationInsertMode() {
        LogUtil.d(TAG, "getCalculationInsertMode mCalculationInsertMode = " + mCalculationInsertMode);
        return mCalculationInsertMode;
    }

    public Equation getEquationById(long id) {
        return mCurEquations.get(id);
    }

    public List<Stroke> getStrokeListById(long equationId) {
        Equation equation = mCurEquations.get(equationId);
        // Returns a copy, or an immutable empty list for an unknown id.
        return equation != null ? new ArrayList<>(equation.getStrokes()) : Collections.emptyList();
    }

    /**
     * Replaces the equations only when the file parses to a map; a missing file, an IO error or a
     * null parse leaves the current ones. The queue and the unassigned set are not rebuilt. Any
     * runtime exception, including a parse error, is caught and reported by the outer block.
     */
    public void loadEquations(String path) {
        ConcurrentHashMap<Long, Equation> loadEquation = null;
        try {
            LogUtil.d(TAG, "loadEquations path = " + path);
            File file = new File(path);
            if (!file.exists()) {
                LogUtil.e(TAG, "File not found: " + path);
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 3001, "file not found");
                return;
            }
            try (Reader reader = new FileReader(path)) {
                Type type = new TypeToken<ConcurrentHashMap<Long, Equation>>() {
                }.getType();
                loadEquation = gson.fromJson(reader, type);
            } catch (IOException e) {
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 3001, "file io exception");
                LogUtil.e(TAG, "Error loading equations: " + e.getMessage());
            }
            if (loadEquation == null) {
                LogUtil.d(TAG, "loadEquations loadEquation is null");
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 3002);
                return;
            }
            mCurEquations.clear();
            mCurEquations.putAll(loadEquation);
            for (Equation equation : mCurEquations.values()) {
                // Strokes with the equation's id must all be equal signs. One mismatch clears
                // every equation, including ones already restored, and ends loading.
                List<Stroke> strokes = mCurStrokeList.stream().filter(stroke -> stroke.getId() == equation.getId()).collect(Collectors.toList());
                for (Stroke stroke : strokes) {
                    if (!stroke.isEqualSign()) {
                        mCurEquations.clear();
                        LogUtil.e(TAG, "Error: Equal sign stroke mismatch");
                        return;
                    }
                }
                equation.restoreAfterDeserialization(mCurStrokeList);
            }
        } catch (Exception e) {
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 3001, e.getMessage());
            LogUtil.d(TAG, "Error loading equations: " + e.getMessage());
        }
    }

    /**
     * quitSafely runs messages that are already due and drops delayed ones.
     */
    public void release() {
        LogUtil.d(TAG, "release");
        mWorkerThread.quitSafely();
        mIdleRequestEquations.clear();
        mCurEquations.clear();
        mWithoutIdStrokeList.clear();
        mEqualSignRecognizer.release();
    }

    public void removeObserver(ResponseObserver observer) {
        LogUtil.d(TAG, "removeObserver");
        observers.remove(observer);
    }

    public void saveEquations(String path) {
        LogUtil.d(TAG, "saveEquations path = " + path);
        // With no equations nothing is written, so an earlier file at the path stays unchanged.
        if (mCurEquations.isEmpty()) {
            return;
        }
        // Each equation is prepared before Gson writes the whole map.
        mCurEquations.values().forEach(Equation::prepareForSerialization);
        try (Writer writer = new FileWriter(path)) {
            gson.toJson(mCurEquations, writer);
        } catch (IOException e) {
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 3000);
            LogUtil.e(TAG, "Error saving equations: " + e.getMessage());
        }
    }

    public void setCalculationInsertMode(int calculationInsertMode) {
        LogUtil.d(TAG, "setCalculationInsertMode mode = " + calculationInsertMode);
        mCalculationInsertMode = calculationInsertMode;
    }

    /**
     * Removing the note's history lets its first error toast show again when the note is opened.
     */
    public void setCurrentNoteId(String id) {
        FormulaHelper.currentNoteId = id;
        noteErrorHistory.remove(id);
        LogUtil.d(TAG, "setCurrentNoteId id = " + id);
    }

    /**
     * Reverses a beautify: the beautified strokes are released, then the original strokes still in
     * the live list are classified again, and a request follows only when online.
     */
    public void undoBeautify(BeautifyStep beautifyStep) {
        LogUtil.d(TAG, "undoBeautify");
        removeStrokeFromEquationByStroke(beautifyStep.getBeautifyStrokeList());
        List<Long> beforeIds = beautifyStep.getOriginStrokeIdList();
        mCurStrokeList.stream().filter(stroke -> beforeIds.contains(stroke.getId())).collect(Collectors.toList()).forEach(stroke -> addStroke(stroke));
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            return;
        }
        calculateIdleEquations();
    }

    /**
     * Rebuilds each equation bound and equal-sign bound from the equation's current strokes
     * through DoodleUtil, passing offset through.
     */
    public void updateEquationBounds(float offset) {
        LogUtil.d(TAG, "updateEquationBounds");
        for (Equation equation : mCurEquations.values()) {
            List<Stroke> existStrokes = new ArrayList<>(equation.getStrokes());
            equation.setBound(DoodleUtil.getBoundOfStrokeList(existStrokes, offset, true));
            equation.setEqualSignBound(DoodleUtil.getBoundOfStrokeList(existStrokes.stream().filter(Stroke::isEqualSign).collect(Collectors.toList()), offset, true));
        }
    }

    /**
     * The test box is the sign bound extended right by its own width and by half its height above
     * and below. A sign spanning x 200 to 240 and y 100 to 120 is tested as 200 to 280 by 90 to
     * 130. Any other unassigned stroke or existing equation bound meeting the box rejects the
     * sign, while operands to its left are unaffected.
     */
    public boolean validateEqualSignPlacement(List<Stroke> strokeList) {
        RectF strokeBound = DoodleUtil.getBoundOfStrokeList(strokeList, 1.0f, true);
        strokeBound.set(strokeBound.left, strokeBound.top - strokeBound.height() / 2, strokeBound.right + strokeBound.width(), strokeBound.bottom + strokeBound.height() / 2);
        for (Stroke stroke : mWithoutIdStrokeList) {
            if (strokeList.contains(stroke)) continue;
            RectF bound = DoodleUtil.getBoundOfStroke(stroke, 0);
            if (RectF.intersects(bound, strokeBound)) {
                LogUtil.d(TAG, "validateEqualSignPlacement intersects bound = " + bound);
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 2000);
                return false;
            }
        }
        for (Equation existingEquation : mCurEquations.values()) {
            RectF existingBound = new RectF(existingEquation.getBound());
            if (RectF.intersects(existingBound, strokeBound)) {
                LogUtil.d(TAG, "validateEqualSignPlacement intersects equation = " + existingEquation.getId() + " bound = " + existingBound + "; equalSignBound = " + strokeBound);
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 2001);
                return false;
            }
        }
        return true;
    }

    /**
     * Each step type is handled in its own block, and queued equations are requested only when the
     * network is connected.
     */
    public void updateWithoutIdStrokeList(BaseStep baseStep) {
        LogUtil.d(TAG, "updateWithoutIdStrokeList: " + baseStep.getClass().getSimpleName());
        /**
         * 添加
         */
        if (baseStep instanceof DrawStep) {
            ((DrawStep) baseStep).getStrokeList().forEach(stroke -> {
                addStroke(stroke);
            });
        }

        /**
         * 删除
         */
        if (baseStep instanceof DeleteStep) {
            if (((DeleteStep) baseStep).getStrokeIdList() != null && !((DeleteStep) baseStep).getStrokeIdList().isEmpty()) {
                removeStrokeFromEquation(((DeleteStep) baseStep).getStrokeIdList(), true);
            }
        }
        /**
         * 移动 旋转 缩放
         */
        List<Long> strokeIdList;
        if (baseStep instanceof MoveStep) {
            strokeIdList = ((MoveStep) baseStep).getStrokeIdList();
        } else if (baseStep instanceof RotateStep) {
            strokeIdList = ((RotateStep) baseStep).getStrokeIdList();
        } else if (baseStep instanceof ScaleStep) {
            strokeIdList = ((ScaleStep) baseStep).getStrokeIdList();
        } else {
            strokeIdList = Collections.emptyList();
        }
        // Moved, rotated or scaled strokes are released with removeFlag false, so regrowth can
        // still draw on them; each is then re-added by id and classified afresh at its new
        // position.
        if (strokeIdList != null && !strokeIdList.isEmpty()) {
            removeStrokeFromEquation(strokeIdList, false);
            strokeIdList.forEach(this::addStrokeByID);
        }

        /**
         * 部分擦除
         */
        if (baseStep instanceof PointEraseStep) {
            // Originals that are not among the split pieces are released, and new pieces still
            // live and not erased are added. Example: A split into A1 and A2 releases A and adds
            // A1 and A2.
            if (((PointEraseStep) baseStep).getSplitStrokeList() != null && !((PointEraseStep) baseStep).getSplitStrokeList().isEmpty()) {
                List<Stroke> firstStrokeList = new ArrayList<>();
                List<Stroke> secondStrokeList = new ArrayList<>();
                ((PointEraseStep) baseStep).getSplitStrokeList().forEach(splitStroke -> {
                    secondStrokeList.add(splitStroke.getOriginStroke());
                    firstStrokeList.addAll(splitStroke.getStrokeElementList());
                });
                List<Stroke> needRemoveList = new ArrayList<>(secondStrokeList);
                needRemoveList.removeAll(firstStrokeList);
                ArrayList<Stroke> needAddList = new ArrayList<>(firstStrokeList);
                needAddList.removeAll(secondStrokeList);
                removeStrokeFromEquationByStroke(needRemoveList);
                needAddList.stream().filter(stroke -> !stroke.isClearByPointErase() && !stroke.isClearByDelete()).filter(mCurStrokeList::contains).forEach(this::addStroke);
            }
        }

        /**
         * 美化
         */
        if (baseStep instanceof BeautifyStep) {
            // The original strokes still in the live list are released before the beautified
            // strokes are classified.
            BeautifyStep beautifyStep = ((BeautifyStep) baseStep);
            List<Long> beforeIds = beautifyStep.getOriginStrokeIdList();
            removeStrokeFromEquationByStroke(mCurStrokeList.stream().filter(stroke -> beforeIds.contains(stroke.getId())).collect(Collectors.toList()));
            beautifyStep.getBeautifyStrokeList().forEach(this::addStroke);
        }
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            return;
        }
        calculateIdleEquations();
    }

    /**
     * Callbacks run synchronously on whichever thread reports: the caller of an edit, the worker
     * thread, or the Retrofit callback thread.
     */
    public interface ResponseObserver {
        void onFailure(long id, int failureType);

        void onSuccess(Equation result);
    }
}
