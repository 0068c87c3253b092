/*
 * Lets the user create or edit one income or expense bill: an amount typed on an in-app calculator
 * keypad, a category picked from paged grids, a remark and a time, then saved through the content
 * resolver. onCreate first copies the intent extras into fields, then builds the editor only when
 * bill editing is supported and the launch came from the notes app. Otherwise it hands the same
 * extras to the wallet bill editor or opens the notes home screen. The keypad listener builds an
 * arithmetic string in the amount field, and isSaveBill turns it into a final value and starts
 * SaveBillTask. That task reads the shared fields mCurrentTab, mSelectCategory or
 * mSelectIncomeCategory, mAlarmTime and the remarks field to insert or update the row and report
 * an event. Setup order matters: the views and category lists must exist before the income grid is
 * built and before loaded bill data is applied.
 */
package com.android.notes;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.notes.bill.BillUtils;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notesbill.BillEvent;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.notesbill.JumpWalletUtils;
import com.android.notes.security.SecurityWrappedIntent;
import com.android.notes.sharedpreferences.SharedPreferencesConstant;
import com.android.notes.utils.BillCalculateUtils;
import com.android.notes.utils.FeatureUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.DataReporter;
import com.android.notes.widget.KeyboardAdapter;
import com.android.notes.widget.ScrollEditText;
import com.android.notes.widget.ViewPagerAdapter;
import com.android.notes.widget.common.TabSelector;
import com.vivo.common.MarkupView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as the ViewPager page listener so onPageSelected keeps mCurrentPage current, which
 * the expense grid click handlers need to turn a grid position into a category index.
 */
public class NotesBillEditActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * constants
     */
    private static final String TAG = "NotesBillEditActivity";
    /**
     * calculation result when the amount is over the limit
     */
    private static final String NUM_OVER_THE_LIMIT = "over_the_limit";
    /**
     * Passed to the category grid adapters as the page index (0 for the first expense page). The
     * same value 0 is also written to the keypad adapter state by updateKeyboardState.
     */
    private static final int NO_PAGE = 0;
    /**
     * Page index given to the second expense grid's adapter.
     */
    private static final int SHOW_FIRST_PAGE = 1;

    /**
     * view declaration
     */
    private TextView mCancelBtn;
    private TextView mSuccessBtn;
    private TabSelector mTabSelector;
    private TextView mTimeView;
    private EditText mAmountEditText;
    private ScrollEditText mRemarksEditText;
    private ImageView mPointImageView;
    private ViewPager mViewPager;
    private GridView mExpenseGridPage1;
    private GridView mExpenseGridPage2;
    private GridView mIncomeGridView;
    private LinearLayout mKeyboardView;
    private GridView mKeyboardGrid;
    private KeyboardAdapter mKeyAdapter;
    private MarkupView mBottomMarkView;
    private Button mSaveAgainBtn;
    private Button mSaveAfterBtn;
    private View mAccountLine;
    private ScrollView mScrollView;
    private RelativeLayout mCreateTimeLayout;
    /**
     * save bill data
     */
    private long mAlarmTime;
    /**
     * Position in the income grid, used directly as the index into the income list and
     * BillDbHelper.incomeTypes.
     */
    private int mSelectIncomeCategory;
    /**
     * Index across the whole expense list, not a page position: item 2 on the second page gives 2
     * + 1 * 10 = 12.
     */
    private int mSelectCategory;
    /**
     * save bill tab index
     */
    private int mCurrentTab;
    /**
     * pageScroll
     */
    private int mCurrentPage;

    /**
     * list
     */
    private List<BillCategoryBean> mExpenseList;
    /**
     * Income categories built by initCategories; must exist before initIncomeGradView creates its
     * adapter.
     */
    private List<BillCategoryBean> mIncomeList;
    /**
     * The two expense grid pages, in the order they appear in the ViewPager.
     */
    private List<View> mPageExpList;
    /**
     * Holds one income grid, so the income tab has no second page and hides the page indicator.
     */
    private List<View> mPageIncList;

    /**
     * adapter
     */
    private ViewPagerAdapter mPageExpAdapter;
    private ViewPagerAdapter mPageIncAdapter;

    /**
     * Number of expense categories per page. With 15 expense categories the first page covers
     * indices 0 to 9 and the second 10 to 14, and every conversion between page position and index
     * uses this value.
     */
    private int mPageSize = 10;

    /**
     * Length of the keypad slide-in; the fade uses half of it (150 ms) and the reveal after the
     * remarks field loses focus waits 300 / 1.2 = 250 ms.
     */
    private static final int KEYBOARD_ANIMATED_DURATION = 300; // ms
    /**
     * Keypad adapter state set while the amount holds an expression, such as "12+3". In this state
     * the equal-or-save key evaluates the expression instead of saving.
     */
    private static final int ANALOG_INPUT = 1;

    /**
     * save
     */
    private long mCurrentId = -1;

    /**
     * Update time of a bill loaded from the database, 0 for a new bill; SaveBillTask compares it
     * with mAlarmTime to report whether the time was edited.
     */
    private long mOriginTime = 0;
    /**
     * Loaded amount formatted like "1234.50", empty for a new bill; SaveBillTask compares the
     * saved string with it to report whether the amount changed.
     */
    private String mOriginalAmount = "";
    /**
     * Set by refreshView when the loaded bill has a positive scene id; reported as is_auto.
     */
    private boolean mIsAutoBill = false;

    /**
     * Amount from the intent extra; loadBillData treats 0 as a failed parse and shows a toast
     * instead of filling the field.
     */
    private double mCurrencyData;
    private String mCurrencyUnit;
    /**
     * Non-zero together with a non-empty mComeFrom, this selects the prefill path in loadBillData
     * rather than the database path.
     */
    private long mCreateTime;
    private String mComeFrom;

    /**
     * limit double click
     */
    private static final long DOUBLE_CLICK_DURATION = 400L;
    /**
     * Time of the last accepted tap on the title bar save button; mSuccListener ignores taps
     * within DOUBLE_CLICK_DURATION of it.
     */
    private long lastClickTime = 0L;

    /**
     * Reused by showToast so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private Toast mToast;

    /**
     * Application context, used for toasts, system services and the content resolver, so the
     * background save does not need the activity.
     */
    private Context mContext;
    /**
     * The activity itself, set only in setupActivity; cast back to Activity for the multi-window
     * and freeform checks.
     */
    private Context mRealContext;

    private static final int CONCEAL = 0;

    /**
     * Decides in onCreate whether the editor UI is built; saved in instance state so
     * onRestoreInstanceState knows whether the views it touches exist.
     */
    private boolean mIsLaunchFromNotes = false;
    /**
     * 收入，支出ICON
     */
    private int[] mExpenseTab = {
            R.string.bill_consumption,
            R.string.bill_catering,
            R.string.bill_shopping,
            R.string.bill_housing,
            R.string.bill_traffic,
            R.string.bill_communication,
            R.string.bill_entertainment,
            R.string.bill_medical,
            R.string.bill_education,
            R.string.bill_red_envelope,
            R.string.bill_travel,
            R.string.bill_investment,
            R.string.bill_loan,
            R.string.bill_repayment,
            R.string.bill_other
    };

    /**
     * Income category names. initCategories pairs entry i with sHeaderIcon[i], and the saved
     * event_name comes from BillDbHelper.incomeTypes at the same index, so all three must keep the
     * same order and length.
     */
    private int[] mIncomeTab = {
            R.string.bill_salary,
            R.string.bill_wealth_management,
            R.string.bill_red_envelope,
            R.string.bill_borrowing,
            R.string.bill_debt_collection,
            R.string.bill_other
    };

    /**
     * Expense icons, paired by index with mExpenseTab in initCategories; order must match
     * BillDbHelper.expenseTypes, which SaveBillTask indexes with the same selection.
     */
    private int[] HeaderIcon = {
            R.drawable.sl_category_consume,
            R.drawable.sl_category_restaurant,
            R.drawable.sl_category_shopping,
            R.drawable.sl_category_house,
            R.drawable.sl_category_traffic,
            R.drawable.sl_category_communication,
            R.drawable.sl_category_entertainment,
            R.drawable.sl_category_medical,
            R.drawable.sl_category_education,
            R.drawable.sl_category_red_packet,
            R.drawable.sl_category_travel,
            R.drawable.sl_category_invest,
            R.drawable.sl_category_lend,
            R.drawable.sl_category_repayment,
            R.drawable.sl_category_other
    };

    /**
     * Income icons, paired by index with mIncomeTab.
     */
    private int[] sHeaderIcon = {
            R.drawable.sl_category_salary,
            R.drawable.sl_category_manage_money,
            R.drawable.sl_category_red_packet,
            R.drawable.sl_category_borrow,
            R.drawable.sl_category_debt,
            R.drawable.sl_category_other
    };

    /**
     * Set on the prefill path of loadBillData; the save, equal-or-save and cancel handlers then
     * open the notes main screen instead of only returning a result.
     */
    private boolean mIsFromHome = false;
    /**
     * Read once in setupActivity; in multi-window mode the in-app keypad is hidden and the system
     * keyboard is used instead.
     */
    private boolean mIsInMultiWindowMode = false;
    /**
     * Handles the in-app keypad. Digit keys append to the amount text, operator keys keep at most
     * one pending + or - by evaluating any earlier expression first, delete removes one character,
     * and the equal-or-save key either evaluates or saves depending on the keypad state. Every
     * path that changes the text calls updateKeyboardState, so that key's role follows the
     * content.
     */
    private KeyboardAdapter.OnKeyClickListener mKeyBoardListener = new KeyboardAdapter.OnKeyClickListener() {

        @Override
        public void onKeyClick(View view, int position) {
            NoteLog.d(TAG, "BillKeyBoard, onItemClick position: " + position);

            // Each key item map carries either a "number" entry (digits and the dot) or a "symbol"
            // entry naming a function key, so exactly one of these two lookups is expected to be
            // non-null.
            String number = mKeyboardItems.get(position).get("number");
            String icon = mKeyboardItems.get(position).get("symbol");
            String money = mAmountEditText.getText().toString().trim();
            if (null != number) {
                // mIsReset is true right after an existing bill is loaded, so the first digit
                // replaces the loaded amount instead of extending it: "12.50" followed by 3 gives
                // "3".
                if (mIsReset) {
                    money = "";
                    mIsReset = false;
                }
                // A dot is accepted only when the last number typed is still an integer, which
                // keeps input like "1.2.3" out.
                if (".".equals(number) && !BillCalculateUtils.isLastNumberInteger(money)) {
                    return;
                }
                // Stops a leading "00"; a 0 after other digits, as in "10", is still appended.
                if ("0".equals(number) && "0".equals(money)) {
                    return;
                }
                money += number;
                mAmountEditText.setText(money);
                updateKeyboardState(money);
                return;
            }
            // Any function key ends the reset state, so digits typed afterwards append to the
            // loaded amount.
            if (null != icon) {
                if (mIsReset) {
                    mIsReset = false;
                }
                int len = money.length();
                String tempMoney;
                switch (icon) {
                    case "remove_btn":
                        // Covers "-" and "-5": removing one character from "-5" would leave a bare
                        // minus sign, so the field is cleared instead.
                        if (len <= 2 && money.startsWith("-")) {
                            mAmountEditText.setText(null);
                            break;
                        }
                        // On an already empty field nothing is removed and only the "0.00" hint is
                        // shown again.
                        if (len > 0) {
                            money = money.substring(0, len - 1);
                            mAmountEditText.setText(money);
                        } else {
                            mAmountEditText.setHint("0.00");
                        }
                        updateKeyboardState(money);
                        break;
                    case "minus_btn":
                        // Ignored on an empty field or when the text already ends in a minus. A
                        // trailing plus is swapped, so "12+" becomes "12-". An expression such as
                        // "12+3" is first evaluated by calculateResult and the minus is appended
                        // to its result.
                        if (len > 0 && !money.endsWith("-")) {
                            if (money.endsWith("+")) {
                                money = money.substring(0, len - 1);
                            } else {
                                if (!BillCalculateUtils.isPureNumber(money)) {
                                    money = BillCalculateUtils.calculateResult(money);
                                }
                            }
                            // An over-limit intermediate result clears the field instead of
                            // appending the operator.
                            if (NUM_OVER_THE_LIMIT.equals(money)) {
                                showToast(mContext.getString(R.string.money_exceeds_valid_value));
                                mAmountEditText.setText(null);
                            } else {
                                money += "-";
                                mAmountEditText.setText(money);
                                updateKeyboardState(money);
                            }
                        }
                        break;
                    case "plus_btn":
                        // Mirrors the minus key: "12-" becomes "12+", and an expression is
                        // evaluated before the plus is appended.
                        if (len > 0 && !money.endsWith("+")) {
                            if (money.endsWith("-")) {
                                money = money.substring(0, len - 1);
                            } else {
                                if (!BillCalculateUtils.isPureNumber(money)) {
                                    money = BillCalculateUtils.calculateResult(money);
                                }
                            }
                            if (NUM_OVER_THE_LIMIT.equals(money)) {
                                showToast(mContext.getString(R.string.money_exceeds_valid_value));
                                mAmountEditText.setText(null);
                            } else {
                                money += "+";
                                mAmountEditText.setText(money);
                                updateKeyboardState(money);
                            }
                        }
                        break;
                    case "equal_or_save_btn":
                        // In ANALOG_INPUT state the key acts as "=": the expression is replaced by
                        // its result, or by an empty field when over the limit. Passing that null
                        // to updateKeyboardState returns the key to its save role.
                        if (ANALOG_INPUT == mKeyAdapter.getState()) {
                            tempMoney = BillCalculateUtils.calculateResult(money);
                            if (NUM_OVER_THE_LIMIT.equals(tempMoney)) {
                                showToast(mContext.getString(R.string.money_exceeds_valid_value));
                                tempMoney = null;
                            }
                            mAmountEditText.setText(tempMoney);
                            updateKeyboardState(tempMoney);
                        } else {
                            // Save role: isSaveBill validates and starts the background save; the
                            // activity then finishes without waiting for the save to complete.
                            if (!isSaveBill(money)) {
                                NoteLog.i(TAG, "BillKeyBoard, onItemClick save button, save failed!");
                                return;
                            }
                            // A bill opened from the prefill path returns to the notes main
                            // screen; otherwise the caller gets RESULT_OK with an empty intent.
                            if (mIsFromHome) {
                                Intent intent = new Intent();
                                intent.setClass(NotesBillEditActivity.this, Notes.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                            exitWithTransition();
                        }
                        break;
                    case "again_btn":
                        // Saves the current bill and, only on success, reopens a blank editor
                        // through restartAddBill.
                        if (!isSaveBill(money)) {
                            NoteLog.i(TAG, "BillKeyBoard, onItemClick again button, save failed!");
                            return;
                        }
                        restartAddBill();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Set in setupActivity when an existing bill id is given. While true, the amount watcher skips
     * its length checks and the next digit key replaces the text.
     */
    private boolean mIsReset = false;
    /**
     * Built in initAnimations and started when the remarks field loses focus; onPause cancels it
     * if it is still running.
     */
    private AnimatorSet mKeyboardAnim;

    /**
     * True when the activity was started with the add-bill action, as restartAddBill does;
     * exitWithTransition then leaves out its override when the platform window style is present.
     */
    private boolean mIsAddBill = false;

    /**
     * Used only for the delayed keypad reveal posted by mFocusListener; focus changes and
     * onDestroy remove any pending callback.
     */
    private Handler mHandler = new Handler() {
    };

    private TextWatcher mRemarksWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Caps the remarks at 140 characters, the limit shown in the field's hint. Past that, the
        // character before the cursor is deleted. The delete runs this watcher again, so trimming
        // repeats until the length is back to 140 or the cursor reaches the start.
        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            int len = editable.length();
            if (len > 140) {
                int selEndIndex = mRemarksEditText.getSelectionStart();
                if (selEndIndex > 0) {
                    s.delete(selEndIndex - 1, selEndIndex);
                    try {
                        // Toast failures are caught and only logged so that text entry is never
                        // interrupted.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.reach_max_words), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        NoteLog.d(TAG, "Toast Exception:" + e);
                    }
                }
            }

        }
    };

    private TextWatcher mAmountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Limits the last operand of the amount to 8 integer digits or 2 decimal places by
        // deleting the last character, which is the one the keypad just appended. For "123+45.678"
        // the part after "+" is "45.678": the dot is at 2, length 6, 3 decimals > 2, so the text
        // becomes "123+45.67".
        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Skipped while a loaded bill's amount is in the field, so its formatted value is
                // not trimmed.
                if (mIsReset) {
                    return;
                }
                String amountStr = s.toString();
                int totalLength = amountStr.length();
                // Keeps the cursor at the end because the keypad only ever appends or removes the
                // last character.
                mAmountEditText.setSelection(s.length());
                NoteLog.d(TAG, "mAccountEditWatcher totalLength: " + totalLength);
                // A leading minus is removed first so that "-5+3" is split at the plus and "-5" is
                // not treated as an operator expression.
                if (amountStr.startsWith("-")) {
                    amountStr = amountStr.substring(1);
                }
                if (amountStr.contains("+")) {
                    amountStr = amountStr.substring(amountStr.indexOf("+") + 1);
                } else if (amountStr.contains("-")) {
                    amountStr = amountStr.substring(amountStr.indexOf("-") + 1);
                }
                int posDot = amountStr.indexOf(".");
                NoteLog.d(TAG, "AccountEditWatcher posDot: " + posDot);
                int len = amountStr.length();
                // Without a dot, a ninth digit is rejected: "123456789" becomes "12345678".
                if (posDot < 0) {
                    if (len > 8) {
                        s.delete(totalLength - 1, totalLength);
                        NoteLog.print(TAG, "no dot, more than 8 digits");
                        showToast(mContext.getString(R.string.reach_max_words));
                    }
                } else {
                    if (len - posDot - 1 > 2) {
                        s.delete(totalLength - 1, totalLength);
                        NoteLog.print(TAG, "has dot, more than 2 digits after dot");
                        showToast(mContext.getString(R.string.reach_max_words));
                    } else if (len >= 11) {
                        NoteLog.print(TAG, "has dot, more than 11 digits");
                        showToast(mContext.getString(R.string.reach_max_words));
                    }
                }
            } catch (Exception e) {
                NoteLog.i(TAG, "mAccountEditWatcher e: " + e);
            }
        }
    };

    /**
     * Shared by the amount and remarks fields. For the remarks field it swaps between the bottom
     * button bar and the in-app keypad. For the amount field it changes the thickness of the
     * underline.
     */
    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == mRemarksEditText) {
                // In multi-window mode the in-app keypad is already hidden, so focus changes on
                // the remarks field need no swapping.
                if (mIsInMultiWindowMode) {
                    return;
                }
                if (hasFocus) {
                    // Cancels a reveal still pending from an earlier focus loss, so the keypad
                    // does not reappear while the remarks are being typed.
                    mHandler.removeCallbacksAndMessages(null);

                    mKeyboardGrid.setVisibility(View.GONE);
                    mBottomMarkView.setVisibility(View.VISIBLE);
                } else {
                    // After the remarks field loses focus, the system keyboard is hidden and the
                    // in-app keypad slides in 250 ms later (300 / 1.2), after the system keyboard
                    // has had time to go away.
                    hideSoftInput(mRemarksEditText);
                    mBottomMarkView.setVisibility(View.GONE);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mKeyboardGrid.setVisibility(View.VISIBLE);
                            mKeyboardAnim.start();
                        }
                    }, (long) (KEYBOARD_ANIMATED_DURATION/1.2));
                }

                return;
            }
            if (v == mAmountEditText) {
                // With the system keyboard in use, focus could place the cursor mid-text; it is
                // moved to the end to match how the keypad edits.
                if (mIsInMultiWindowMode && hasFocus) {
                    String amount = mAmountEditText.getText().toString();
                    mAmountEditText.setSelection(amount.length());
                }
                // The underline is thicker while the amount field has focus and thinner otherwise,
                // using two dimension resources.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAccountLine.getLayoutParams();
                if (hasFocus) {
                    lp.height = getResources().getDimensionPixelSize(R.dimen.account_line_focus);
                } else {
                    lp.height = getResources().getDimensionPixelSize(R.dimen.account_line_no_focus);
                }
                mAccountLine.setLayoutParams(lp);
            }
        }
    };

    /**
     * Key definitions taken from the keypad adapter; the adapter position passed to onKeyClick
     * indexes this list.
     */
    private ArrayList<Map<String, String>> mKeyboardItems;

    /**
     * Wraps the launch intent in a SecurityWrappedIntent the first time it is read and stores it
     * back with setIntent, so every later call, including readIntentExtras, gets the same wrapper.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            intent = new SecurityWrappedIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoteLog.d(TAG, "---onCreate---");
        // Status bar flags are set before super.onCreate so the first frame already uses them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        // Reads the intent extras into fields as a side effect, so mCurrentId, mCreateTime and the
        // currency fields are set before setupActivity or any redirect uses them.
        Bundle billbundle = buildArgsBundle();
        mIsLaunchFromNotes = isLaunchedFromNotes(billbundle);

        // The full editor is built only when bill editing is supported and the launch came from
        // the notes app. Other launches go to the wallet bill editor when that is enabled or
        // supported, or when started by the split-screen referrer; the rest open the notes home
        // screen.
        if (FeatureUtils.isBillEditSupported() && mIsLaunchFromNotes) {
            setupActivity();
        } else {
            if (FeatureUtils.isWalletBillEnabled() || FeatureUtils.isWalletBillSupported()) {
                NoteLog.d(TAG, "jump to WalletBillEdit");
                JumpWalletUtils.jumpToWalletBillEdit(this, billbundle);
            } else {
                if ("com.vivo.smartmultiwindow".equals(StaticUtils.getReferrerViaReflection(this))) {
                    NoteLog.d(TAG, "first enter note with SmartMultiWindow, jump to WalletBillEdit");
                    JumpWalletUtils.jumpToWalletBillEdit(this, billbundle);
                } else {
                    NoteLog.d(TAG, "first enter note, jump to Note home page");
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK; this activity then finishes without showing
                    // anything.
                    Intent noteIntent  = new Intent(mContext, Notes.class);
                    noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(noteIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Builds the editor. initViews must run first because it creates the views and the category
     * lists. initIncomeGradView needs mIncomeList from it. loadBillData comes last because
     * refreshView touches both the expense and income grids.
     */
    private void setupActivity() {

        setContentView(R.layout.activity_bill_edit);

        mRealContext = this;
        mIsInMultiWindowMode = StaticUtils.isInMultiWindowMode(this);
        NoteLog.d(TAG, "<onCreate> mIsInMultiWindowMode: " + mIsInMultiWindowMode);

        initViews();
        // A known bill id means existing data will be loaded, so the first digit key should
        // replace it rather than append.
        if (mCurrentId != -1) {
            mIsReset = true;
        }

        // readLaunchSource fills LaunchFromUtils.fromSource, which the switch below and
        // SaveBillTask both read; onDestroy clears it.
        LaunchFromUtils.readLaunchSource(this, getIntent());
        LaunchFromUtils.reportLaunchFrom(getApplicationContext(), getIntent(),
                StaticUtils.getReferrerViaReflection(this));

        Map<String, String> params = new HashMap<>();

        // Maps the launch source to an "e_from" code, 0 for unknown sources. SaveBillTask repeats
        // the same mapping, so both places must change together.
        switch (LaunchFromUtils.fromSource) {
            case "com.vivo.floatingball":
                params.put("e_from", "1");
                break;
            case "com.vivo.hiboard":
                VcdAssistantUtils.sendEventWithVarargs("004|002|01|040", false,
                        "channel", "1");
                params.put("e_from", "2");
                break;
            case "com.notes.home":
                params.put("e_from", "3");
                break;
            case "com.notes.bill_detail":
                params.put("e_from", "4");
                break;
            case "com.vivo.upslide":
                params.put("e_from", "5");
                break;
            case "com.android.mms":
                params.put("e_from", "6");
                break;
            default:
                params.put("e_from", "0");
        }

        VcdAssistantUtils.sendEventWithParams("018|004|02|040",
                true, params);
        initIncomeGradView();
        loadBillData();
        // The in-app keypad is hidden in multi-window mode, so the system keyboard is opened for
        // the amount field instead.
        if (mIsInMultiWindowMode) {
            showSoftInput(mAmountEditText);
        }

        Intent intent = getIntent();
        // restartAddBill uses this action. The named platform window animation style is applied
        // only when getIdentifier finds it; 0 means the style does not exist.
        if (null != intent && "com.android.notes.ACTION_ADD_BILL".equals(intent.getAction())) {
            mIsAddBill = true;
            int resid = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
            NoteLog.d(TAG, "<onCreate> resid:" + resid);
            if (0 != resid) {
                getWindow().setWindowAnimations(resid);
            }
        }
    }

    /**
     * Packs the values read from the extras into a bundle with the same keys. The bundle is given
     * to the wallet editor and to isLaunchedFromNotes; currency_data travels as a double instead
     * of the original string.
     */
    private Bundle buildArgsBundle() {
        readIntentExtras();
        Bundle args = new Bundle();
        args.putLong("detail_id", mCurrentId);
        args.putDouble("currency_data", mCurrencyData);
        args.putString("currency_unit", mCurrencyUnit);
        args.putLong("create_time", mCreateTime);
        args.putString("come_from", mComeFrom);
        return args;
    }

    private void initViews() {
        /**
         * title bar
         */
        mCancelBtn = (TextView) findViewById(R.id.cancel_btn);
        mSuccessBtn = (TextView) findViewById(R.id.complete_btn);

        mCancelBtn.setTypeface(FontUtils.createTypeface("/system/fonts/HYQiHei-60.ttf"));
        mSuccessBtn.setTypeface(FontUtils.createTypeface("/system/fonts/HYQiHei-60.ttf"));

        mTabSelector = (TabSelector) findViewById(R.id.selector);
        // The tab selector uses positions 0 and 2 for expense and income; selectTab and
        // onRestoreInstanceState rely on the same two positions.
        mTabSelector.setTabText(0, getString(R.string.bill_expenditure));
        mTabSelector.setTabText(2, getString(R.string.bill_income));

        mTabSelector.setTabTextSize(2,1,20.0f);
        mTabSelector.setTabTextSize(0,1, 20.0f);

        mTabSelector.setTabOnClickListener(0, new ExpenseTabClickListener());
        mTabSelector.setTabOnClickListener(2, new IncomeTabClickListener());

        // set the selector width
        if (StaticUtils.isWindowModeFreeForm(this)) {
            mTabSelector.setTabWidth(StaticUtils.dipToPx(mContext, 60));
        } else {
            mTabSelector.post(new Runnable() {
                @Override
                public void run() {
                    int tabParentWidth = findViewById(R.id.tab_layout).getWidth();
                    int ruleWidth = (int) ((tabParentWidth - mSuccessBtn.getWidth() - mCancelBtn.getWidth()) / 2.0f + 0.5f);
                    mTabSelector.setTabWidth(ruleWidth);
                }
            });
        }

        /**
         * Amount of money layout
         */
        mAmountEditText = (EditText) findViewById(R.id.amount_data);
        // The cursor stays hidden because the amount is edited only at its end by the keypad.
        mAmountEditText.setCursorVisible(false);
        mAccountLine = findViewById(R.id.account_focus_line);

        mScrollView = (ScrollView) findViewById(R.id.main_area_scroll);
        StaticUtils.switchViewNightMode(mScrollView, CONCEAL);

        /**
         * Keyboard layout
         */
        mKeyboardView = (LinearLayout) findViewById(R.id.bill_keyboard_view);
        mKeyboardGrid = (GridView) findViewById(R.id.keybord_gridview);

        mKeyboardGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The keypad adapter also holds the state that decides whether the equal-or-save key
        // evaluates or saves; the key listener and updateKeyboardState read and write it.
        mKeyAdapter = new KeyboardAdapter(mContext);
        mKeyboardItems = mKeyAdapter.getKeyItems();
        mKeyboardGrid.setAdapter(mKeyAdapter);
        mKeyAdapter.setOnKeyClickListener(mKeyBoardListener);

        String carrierPackage = StaticUtils.getReferrerViaReflection(this);
        NoteLog.d(TAG, "<initResources>, referrerStr: " + carrierPackage);
        // The system keyboard is suppressed for the amount field except in multi-window mode or
        // when the referrer contains the split-screen package name; in those cases the in-app
        // keypad is hidden instead.
        if (!mIsInMultiWindowMode && (carrierPackage == null || !carrierPackage.contains("com.vivo.smartmultiwindow"))) {
            disableSystemKeyboard(mAmountEditText);
        } else {
            mKeyboardView.setVisibility(View.GONE);
        }

        /**
         * bottom buttons
         */
        mBottomMarkView = (MarkupView) findViewById(R.id.bill_marked_bottom);
        mBottomMarkView.initCheckLayout();
        mBottomMarkView.setBackground(getResources().getDrawable(R.drawable.markup_background_white));
        mSaveAgainBtn = mBottomMarkView.getLeftButton();
        mSaveAfterBtn = mBottomMarkView.getRightButton();
        mSaveAgainBtn.setOnClickListener(mAgainBtnListener);
        mSaveAfterBtn.setOnClickListener(mSaveBtnListener);
        mSaveAgainBtn.setText(getString(R.string.another_bill));
        mSaveAgainBtn.setTextSize(16.0f);
        mSaveAgainBtn.setTypeface(null, Typeface.BOLD);
        mSaveAgainBtn.setTextColor(mContext.getColor(R.color.bill_keyboard_text_color));
        mSaveAfterBtn.setText(getString(R.string.save_as_pic_confirm));
        mSaveAfterBtn.setTextSize(16.0f);
        mSaveAfterBtn.setTypeface(null, Typeface.BOLD);
        mSaveAfterBtn.setTextColor(mContext.getColor(R.color.bill_keyboard_text_color));

        // Runs after mKeyboardView is found, because the animation measures that view's height.
        initAnimations();

        /**
         * edit item
         */

        mRemarksEditText = (ScrollEditText) findViewById(R.id.remarks);
        // The hint text includes 140, the same cap that mRemarksWatcher enforces.
        mRemarksEditText.setHint(mContext.getString(R.string.edit_bill_tips) + mContext.getString(R.string.edit_bill_tips_remarks, 140));

        Typeface typeFace = FontUtils.getTypeface();
        mAmountEditText.setFocusable(true);
        mAmountEditText.setFocusableInTouchMode(true);
        // The amount field takes focus at start so the keypad writes into it and the focused
        // underline is shown.
        mAmountEditText.requestFocus();
        mAmountEditText.setTypeface(typeFace);
        mAmountEditText.addTextChangedListener(mAmountWatcher);
        mAmountEditText.setOnFocusChangeListener(mFocusListener);
        mAmountEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In multi-window mode a tap can move the cursor with the system keyboard; it is
                // put back at the end.
                if (mIsInMultiWindowMode) {
                    NoteLog.d(TAG, "mAmountEditText ClickListener in MultiWindowMode!");
                    String amount = mAmountEditText.getText().toString();
                    mAmountEditText.setSelection(amount.length());
                }
            }
        });

        mRemarksEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mRemarksEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action only hides the system keyboard; the keypad returns through the
                // focus listener once the field loses focus.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInput(mRemarksEditText);
                    return true;
                }
                return false;
            }
        });
        mRemarksEditText.setOnFocusChangeListener(mFocusListener);

        mRemarksEditText.addTextChangedListener(mRemarksWatcher);

        /**
         * alarm time
         */
        mTimeView = (TextView) findViewById(R.id.time_view);
        // Both the time label and its icon hide the system keyboard and open the picker at the
        // current mAlarmTime.
        mTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(mRemarksEditText);
                showTimePicker(mTimeView.getText().toString());
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.time_image);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(mRemarksEditText);
                showTimePicker(mTimeView.getText().toString());
            }
        });

        /**
         * button listener
         */
        mCancelBtn.setOnClickListener(mCancelListener);
        mSuccessBtn.setOnClickListener(mSuccListener);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mPointImageView = (ImageView) findViewById(R.id.points);

        // Builds mExpenseList and mIncomeList, which the grid adapters created below need.
        initCategories();

        mPageExpList = new ArrayList<View>();
        mExpenseGridPage1 = (GridView) LayoutInflater.from(this).inflate(R.layout.bill_edit_gridview, mViewPager, false);
        // Both expense grids get the full expense list and the page size; only the page index
        // argument differs between them.
        BillCategoryGridAdapter gridViewAdapter = new BillCategoryGridAdapter(mContext, mExpenseList, NO_PAGE, mPageSize);
        mExpenseGridPage1.setAdapter(gridViewAdapter);

        mExpenseGridPage1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each page grid keeps its own checked item, so a previous selection on the second
                // page is unchecked here. The new index adds mCurrentPage * mPageSize, which
                // onPageSelected keeps current.
                if (mSelectCategory > mPageSize - 1) {
                    mExpenseGridPage2.setItemChecked(mSelectCategory - mPageSize, false);
                }
                mSelectCategory = position + mCurrentPage * mPageSize;
            }

        });

        // The first category starts checked, matching the default mSelectCategory of 0.
        mExpenseGridPage1.setItemChecked(0, true);
        mPageExpList.add(mExpenseGridPage1);

        mExpenseGridPage2 = (GridView) LayoutInflater.from(this).inflate(R.layout.bill_edit_gridview, mViewPager, false);
        gridViewAdapter = new BillCategoryGridAdapter(mContext, mExpenseList, SHOW_FIRST_PAGE, mPageSize);
        mExpenseGridPage2.setAdapter(gridViewAdapter);
        mExpenseGridPage2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the first page: a selection below mPageSize lives on the first grid and
                // is unchecked there. Position 3 here gives 3 + 1 * 10 = 13.
                if (mSelectCategory < mPageSize) {
                    mExpenseGridPage1.setItemChecked(mSelectCategory, false);
                }
                mSelectCategory = position + mCurrentPage * mPageSize;
            }
        });
        mPageExpList.add(mExpenseGridPage2);

        mPageExpAdapter = new ViewPagerAdapter(mPageExpList);
        mViewPager.setAdapter(mPageExpAdapter);
        mViewPager.addOnPageChangeListener(this);

        // In multi-window mode the creation time row is hidden.
        if (mIsInMultiWindowMode){
            mCreateTimeLayout = (RelativeLayout) findViewById(R.id.create_time_layout);
            mCreateTimeLayout.setVisibility(View.GONE);
        }

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the scroll view's normal touch handling in place.
                return false;
            }
        });

        // In night mode the amount text, its hint and the remarks text are set to white.
        if (StaticUtils.isNightMode) {
            mAmountEditText.setHintTextColor(getResources().getColor(R.color.white));
            mAmountEditText.setTextColor(getResources().getColor(R.color.white));
            mRemarksEditText.setTextColor(getResources().getColor(R.color.white));
        }

        StaticUtils.switchViewNightMode(findViewById(R.id.remarks_divide_line), CONCEAL);
    }

    private void initAnimations() {
        // measure(0, 0) passes unspecified size specs, so the keypad reports its natural height
        // before layout. The slide starts that many pixels below its resting place.
        mKeyboardView.measure(0,0);
        int keyboardHeight = mKeyboardView.getMeasuredHeight();

        PathInterpolator interpolator = new PathInterpolator(0.300f, 0.977f, 0.320f, 1.000f);
        ObjectAnimator animatorKB = ObjectAnimator.ofFloat(mKeyboardView, "translationY", keyboardHeight, 0)
                .setDuration(KEYBOARD_ANIMATED_DURATION);
        animatorKB.setInterpolator(interpolator);

        // The fade runs for half the slide time, and both animators are played together in one
        // set.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mKeyboardView, "alpha", 0, 1)
                .setDuration(KEYBOARD_ANIMATED_DURATION/2);
        animatorAlpha.setInterpolator(interpolator);
        mKeyboardAnim = new AnimatorSet();
        mKeyboardAnim.play(animatorKB);
        mKeyboardAnim.play(animatorAlpha);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing id gives -1, which throughout the activity means a new bill. A missing
            // create time gives 0, which keeps loadBillData off the prefill path.
            mCurrentId = getIntent().getLongExtra("detail_id", -1);
            // The amount extra arrives as text and is normalized before being parsed into a
            // double.
            mCurrencyData = StaticUtils.parseDoubleSafe(FeatureUtils.normalizeAmount(intent.getStringExtra("currency_data")));
            mCurrencyUnit = intent.getStringExtra("currency_unit");
            mCreateTime = intent.getLongExtra("create_time", 0);
            mComeFrom = intent.getStringExtra("come_from");
            NoteLog.d(TAG, "<getDataFromIntent> mCurrentId: " + mCurrentId + ", mComeFrom: " + mComeFrom);
        }
    }

    private void showSoftInput(EditText editText) {
        // Both keyboard helpers use the application context's input method service; hiding needs
        // the field's window token.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void disableSystemKeyboard(EditText mEditText) {
        // Keeps the system keyboard hidden for the window. Then setShowSoftInputOnFocus(false) is
        // called through reflection so focusing the amount field does not open it. A failure is
        // only logged, and the in-app keypad still works.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(mEditText, false);
        } catch (Exception e) {
            NoteLog.i(TAG, "hideSystemInputKeyBoard error: " + e);
        }
    }

    /**
     * Builds the single income grid and its pager adapter. The adapter is attached to the
     * ViewPager only when selectTab or onRestoreInstanceState switches to the income tab.
     */
    private void initIncomeGradView() {
        mPageIncList = new ArrayList<View>();
        mIncomeGridView = (GridView) LayoutInflater.from(this).inflate(R.layout.bill_edit_gridview, mViewPager, false);
        BillCategoryGridAdapter gridViewAdapter = new BillCategoryGridAdapter(mContext, mIncomeList, NO_PAGE, mPageSize);
        mIncomeGridView.setAdapter(gridViewAdapter);
        mIncomeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The income grid has one page, so the position is used directly as the category
                // index.
                mSelectIncomeCategory = position;
            }

        });

        mIncomeGridView.setItemChecked(0, true);
        mPageIncList.add(mIncomeGridView);

        mPageIncAdapter = new ViewPagerAdapter(mPageIncList);
    }

    private void loadBillData() {
        // Prefill path for a bill created from outside data: the amount is formatted into the
        // field and the time comes from the extra. When the currency unit is present and is not
        // the yuan string, "amount + unit" is also written into the remarks.
        if (mCreateTime != 0 && !TextUtils.isEmpty(mComeFrom)) {
            if (mCurrencyData == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.parse_bill_fail), Toast.LENGTH_SHORT).show();
            } else {
                mAmountEditText.setText(BillUtils.ratioFormat.format(mCurrencyData), TextView.BufferType.EDITABLE);
                mAmountEditText.setSelection(mAmountEditText.getText().length());
                if (!TextUtils.isEmpty(mCurrencyUnit) && !getResources().getString(R.string.china_yuan).equals(mCurrencyUnit)) {
                    mRemarksEditText.setText(BillUtils.amountFormat.format(mCurrencyData) + mCurrencyUnit);
                }
            }
            setAlarmTime(mCreateTime);
            mIsFromHome = true;
        } else {
            // Database path: the time defaults to now. A known id starts an asynchronous query
            // with mode 2, and refreshView runs on its first row. An id of -1 leaves a blank new
            // bill.
            setAlarmTime(System.currentTimeMillis());
            if (mCurrentId == -1) {
                NoteLog.d(TAG, "this is new page.");
                return;
            }

            BillQueryTask query = new BillQueryTask(getApplicationContext(), new BillQueryListener() {

                @Override
                public void onMapLoaded(HashMap<String, String> dataMap) {}

                @Override
                public void onCursorLoaded(Cursor cursor) {
                    // An empty or missing cursor leaves the editor showing its defaults.
                    if (null == cursor || 0 == cursor.getCount()) {
                        NoteLog.d(TAG, "can't find data:" + mCurrentId);
                        return;
                    }
                    cursor.moveToFirst();
                    BillEvent event = BillQueryTask.parseBillDetail(cursor);
                    refreshView(event);
                }

                @Override
                public void onFlagAndName(boolean signFlag, String packageNameStr, long sysTime) { }

                @Override
                public void onCodeChanged(int code) { }
            }, 2);
            query.setBillId(mCurrentId);
            query.startQuery();
        }
    }

    /**
     * Applies a loaded bill to the views. selectTab runs first because it resets the page and
     * clears the remarks, so the remarks are filled in only afterwards.
     */
    private void refreshView(BillEvent event) {
        selectTab(event.incomeOrExpenses);
        setAlarmTime(event.updateTime);
        mOriginTime = event.updateTime;
        if (event.incomeOrExpenses == 0) {
            mSelectCategory = BillUtils.getTypeIndex(event.eventName);
            mSelectIncomeCategory = 0;
            // Expense indices past the first page select the second grid and switch to it: index
            // 12 checks position 2 on the second page.
            if (mSelectCategory > mPageSize - 1) {
                mExpenseGridPage1.setItemChecked(0, false);
                mExpenseGridPage2.setItemChecked(mSelectCategory - mPageSize, true);
                mViewPager.setCurrentItem(1);
            } else {
                mExpenseGridPage1.setItemChecked(mSelectCategory, true);
            }
        } else {
            mSelectIncomeCategory = BillUtils.getTypeIndex(event.eventName);
            mSelectCategory = 0;
            mIncomeGridView.setItemChecked(mSelectIncomeCategory, true);
        }

        if (mAmountEditText != null) {
            // Formats with US symbols and strips grouping separators: 1234.5 becomes "1,234.50",
            // then "1234.50". The same string is stored in mOriginalAmount, so SaveBillTask can
            // compare it with the saved text.
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
            DecimalFormat ratioFormat = new DecimalFormat("#,##0.00", symbols);
            NoteLog.d(TAG, "refreshView mAmountEditText.getText()" +
                    mAmountEditText.getText() + "  " + ratioFormat.format(event.currencyData));
            mAmountEditText.setText(ratioFormat.format(event.currencyData)
                    .replace(",", ""), TextView.BufferType.EDITABLE);
            mAmountEditText.setSelection(mAmountEditText.getText().length());
            mOriginalAmount = ratioFormat.format(event.currencyData).replace(",", "");
        }

        if (!TextUtils.isEmpty(event.billContent)) {
            mRemarksEditText.setText(event.billContent, TextView.BufferType.EDITABLE);
        }

        if(0 < event.sceneId){
            mIsAutoBill = true;
        }
    }

    /**
     * Stores the millis written to the timestamp column; the label is refreshed only when the time
     * view already exists.
     */
    private void setAlarmTime(long time) {
        mAlarmTime = time;
        if (mTimeView != null) {
            mTimeView.setText(StaticUtils.formatDateAndTime(mContext, time));
        }
    }

    /**
     * Pairs names and icons by index, so each name array and its icon array must have the same
     * length.
     */
    private void initCategories() {
        mExpenseList = new ArrayList<BillCategoryBean>();
        for (int i = 0; i < mExpenseTab.length; i++) {
            mExpenseList.add(new BillCategoryBean(getString(mExpenseTab[i]), HeaderIcon[i]));
        }

        mIncomeList = new ArrayList<BillCategoryBean>();
        for (int i = 0; i < mIncomeTab.length; i++) {
            mIncomeList.add(new BillCategoryBean(getString(mIncomeTab[i]), sHeaderIcon[i]));
        }
    }

    /**
     * Tab 1 selects income at selector position 2; any other value selects expense at position 0.
     * Switching resets the page to 0, clears the remarks and swaps the pager adapter; the page
     * indicator stays visible only for the two-page expense tab.
     */
    private void selectTab(int tab) {
        int choosenTabColor = ResourceUtils.getColorRes(R.color.bill_tab_select_color);
        int unChoosenTabColor = ResourceUtils.getColorRes(R.color.bill_tab_unselect_color);

        mCurrentTab = tab;
        if (mCurrentTab == 1) {
            mTabSelector.setSelectorTab(2);
            mTabSelector.setTabTextColor(0, unChoosenTabColor);
            mTabSelector.setTabTextColor(2,choosenTabColor);
        } else {
            mTabSelector.setSelectorTab(0);
            mTabSelector.setTabTextColor(0,choosenTabColor);
            mTabSelector.setTabTextColor(2,unChoosenTabColor);
        }

        mCurrentPage = 0;
        mRemarksEditText.setText("");
        if (tab == 0) {
            mPointImageView.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mPageExpAdapter);
        } else {
            mPointImageView.setVisibility(View.INVISIBLE);
            mViewPager.setAdapter(mPageIncAdapter);
        }
    }

    /**
     * Evaluates the expression and clears the field when the result is over the limit. Otherwise
     * the value is formatted by calculateResultToSave and written back into the field, because
     * SaveBillTask reads the field. A negative result, as from "20-30", is shown and rejected.
     * Returning true means the save has been started, not that it has finished.
     */
    private boolean isSaveBill(String value) {
        value = BillCalculateUtils.calculateResult(value);
        if (NUM_OVER_THE_LIMIT.equals(value)) {
            NoteLog.i(TAG, "isSaveBill : result over the 8 limit, clear!");
            showToast(mContext.getString(R.string.money_exceeds_valid_value));
            mAmountEditText.setText(null);
            return false;
        }

        value = BillCalculateUtils.calculateResultToSave(value);
        mAmountEditText.setText(value);
        if (value.startsWith("-")) {
            NoteLog.i(TAG, "isSaveBill : result num a negative number, return!");
            showToast(mContext.getString(R.string.money_negative_value));
            return false;
        }

        new SaveBillTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
        return true;
    }

    /**
     * "Another bill" button in the bottom bar: saves, then reopens a blank editor, like the
     * keypad's again key.
     */
    private View.OnClickListener mAgainBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NoteLog.d(TAG, "mAgainBtnListener");
            String value = mAmountEditText.getText().toString();
            if (!isSaveBill(value)) {
                NoteLog.i(TAG, "mAgainBtnListener, onClick again button, save failed!");
                return;
            }
            restartAddBill();
        }
    };

    /**
     * Bottom bar save button: unlike the keypad's save key, it always returns RESULT_OK to the
     * caller, even for bills opened from the prefill path.
     */
    private View.OnClickListener mSaveBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NoteLog.d(TAG, "mSaveBtnListener");
            String value = mAmountEditText.getText().toString();
            if (!isSaveBill(value)) {
                NoteLog.i(TAG, "mSaveBtnListener, onClick save button, save failed!");
                return;
            }
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            exitWithTransition();
        }
    };

    /**
     * Starts a new instance with the add-bill action, so it opens blank with mIsAddBill set, then
     * finishes this one. The custom transition is used only when the platform build style is not
     * available.
     */
    private void restartAddBill() {
        Intent it = new Intent(mContext, NotesBillEditActivity.class);
        it.setAction("com.android.notes.ACTION_ADD_BILL");
        startActivity(it);
        if (!StaticUtils.hasVigourNewBuildStyle()) {
            overridePendingTransition(50593794, 50593795);
        }
        StaticUtils.getReferrerViaReflection(this);
        finish();
    }

    /**
     * Runs before switching tabs. Only a plain negative number loses its sign ("-15" becomes
     * "15"); expressions are left as they are.
     */
    private void changeToPositive() {
        String content = mAmountEditText.getText().toString();
        boolean isNumber = BillCalculateUtils.isPureNumber(content);
        if (isNumber && content.startsWith("-")) {
            NoteLog.d(TAG, "changeToPositive : result num a negative number, change to positive!");
            content = content.substring(1);
            mAmountEditText.setText(content);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // mCurrentPage must follow the visible page because the expense click handlers compute the
        // category index from it.
        updatePageIndicator(index);
        mCurrentPage = index;
    }

    private void updatePageIndicator(int index) {
        // The indicator uses one drawable for the first page and another for any other page.
        if (index == 0) {
            mPointImageView.setBackgroundResource(R.drawable.page_selected_indicator);
        } else {
            mPointImageView.setBackgroundResource(R.drawable.page_normal_indicator);
        }
    }

    private void showTimePicker(String content) {
        // The current time goes to the picker in a bundle under "alarmTime"; request code 1 is the
        // one onActivityResult checks.
        Intent intent = new Intent();
        intent.setClass(mContext, SetNoteAlarmTimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("alarmTimeMillis", mAlarmTime);
        bundle.putBoolean("isFromBillEdit", true);
        intent.putExtra("alarmTime", bundle);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.time_picker_enter, R.anim.time_picker_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Only an OK result from the picker changes the time; a result without the extra would
            // set it to 0.
            mAlarmTime = data.getLongExtra("alarmTimeMillis", 0);
            setAlarmTime(mAlarmTime);
        }
    }

    /**
     * Saves on a thread pool thread. It reads the amount field that isSaveBill has just
     * normalized, plus the selection fields and the remarks. It inserts or updates the bill row,
     * then builds and sends a usage event. onPostExecute confirms with a toast.
     */
    private class SaveBillTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... value) {
            String saveResult = mAmountEditText.getText().toString();
            // An empty field is stored as "0".
            if (TextUtils.isEmpty(saveResult)) {
                saveResult = "0";
            }

            ContentValues contentValues = new ContentValues();
            if (mCurrentTab == 0) {
                // An expense index outside 0 to 14 is reset to 0 before indexing expenseTypes;
                // income indices are checked against incomeTypes' own length.
                if (mSelectCategory < 0 || mSelectCategory >= 15) {
                    NoteLog.i(TAG, "SaveBillTask doInBackground out of array, mSelectCategory: " + mSelectCategory);
                    mSelectCategory = 0;
                }
                contentValues.put("event_name",
                        BillDbHelper.expenseTypes[mSelectCategory]);
            } else {
                if (mSelectIncomeCategory < 0 || mSelectIncomeCategory >= BillDbHelper.incomeTypes.length) {
                    NoteLog.i(TAG, "SaveBillTask doInBackground out of array, mSelectIncomeCategory: " + mSelectIncomeCategory);
                    mSelectIncomeCategory = 0;
                }
                contentValues.put("event_name",
                        BillDbHelper.incomeTypes[mSelectIncomeCategory]);
            }

            // The currency type column always gets this fixed value, whatever mCurrencyUnit holds.
            contentValues.put("currency_type", "vnd.android.cursor.dir/cny");
            contentValues.put("timestamp", mAlarmTime);
            contentValues.put("income_or_expenses", mCurrentTab);
            contentValues.put("currency_data", saveResult);
            contentValues.put("bill_content", mRemarksEditText.getText().toString());
            NoteLog.d(TAG, "contentValues is " + contentValues);

            // A new bill (id -1) is inserted and marked "manual"; an existing one is updated
            // through its id appended to the content URI.
            if (mCurrentId == -1) {
                contentValues.put("package", "manual");
                mContext.getContentResolver().insert(VivoNotesContract.BillDetail.CONTENT_URI, contentValues);
            } else {
                Uri updateUri = Uri.parse(VivoNotesContract.BillDetail.CONTENT_URI + "/" + mCurrentId);
                mContext.getContentResolver().update(updateUri, contentValues, null, null);
            }

            Map<String, String> param = new HashMap<String, String>();
            SharedPreferences sp =
                    NotesUtils.getPreferences(NotesApplication.getInstance().getApplicationContext(), "note_file");
            // The money, type and sub_type fields are added only when the version type is 1 or the
            // stored "repop_tips" value equals requestCodeOffset.
            if (FeatureUtils.getVersionType(NotesApplication.getInstance().getApplicationContext())
                    == 1 || sp.getInt("repop_tips", 0)
                    == SharedPreferencesConstant.requestCodeOffset) {
                // Reports an amount edit only for a loaded bill whose saved text differs from
                // mOriginalAmount; new bills always report 0.
                if ("".equals(mOriginalAmount)) {
                    param.put("is_edit_money", "0");
                } else if (!saveResult.equals(mOriginalAmount)) {
                    param.put("is_edit_money", "1");
                } else {
                    param.put("is_edit_money", "0");
                }
                // Expense is reported as type 2 and income as 1; sub_type is the category index
                // plus one, so the first category reports "1".
                param.put("type", mCurrentTab == 0 ? "2" : "1");

                if (mCurrentTab == 0) {
                    param.put("sub_type", String.valueOf(mSelectCategory + 1));
                } else {
                    param.put("sub_type", String.valueOf(mSelectIncomeCategory + 1));
                }
            }

            param.put("is_notes", TextUtils.isEmpty(mRemarksEditText.getText().toString()) ? "0" : "1");
            param.put("is_auto", mIsAutoBill ? "1" : "0");

            // A time edit is reported only for a loaded bill whose time differs from its original
            // update time.
            if (mOriginTime == 0) {
                param.put("is_edit_time", "0");
            } else if (mOriginTime != mAlarmTime) {
                param.put("is_edit_time", "1");
            } else {
                param.put("is_edit_time", "0");
            }

            // create_type is 1 for a new bill and 0 for an edit; e_from uses the same source
            // mapping as setupActivity.
            param.put("create_type", mCurrentId == -1 ? "1" : "0");
            switch (LaunchFromUtils.fromSource) {
                case "com.vivo.floatingball":
                    param.put("e_from", "1");
                    break;
                case "com.vivo.hiboard":
                    param.put("e_from", "2");
                    break;
                case "com.notes.home":
                    param.put("e_from", "3");
                    break;
                case "com.notes.bill_detail":
                    param.put("e_from", "4");
                    break;
                case "com.vivo.upslide":
                    param.put("e_from", "5");
                    break;
                case "com.android.mms":
                    param.put("e_from", "6");
                    break;
                default:
                    param.put("e_from", "0");
                    break;
            }
            param.put("timestamp", StaticUtils.formatDateTimeForDisplay(mAlarmTime, null));
            NoteLog.d(TAG, "--BillEdit-- : params=" + param.toString());
            DataReporter.reportTraceImmediateEvent(mContext,
                    "018|001|01|040",
                    DataReporter.priorityHigh, param, null, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the save. The activity has usually already finished,
            // so the toast uses the application context, and any failure is only logged.
            super.onPostExecute(result);
            try {
                Toast.makeText(mContext, mContext.getString(R.string.bill_had_saved),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                NoteLog.d(TAG, "onPostExecute Exception:" + e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        NoteLog.d(TAG, "---onBackPressed---");
        // super.onBackPressed finishes the activity before the transition is chosen. In
        // multi-window mode finishAffinity also closes the task's other activities.
        super.onBackPressed();
        exitWithTransition();
        if (StaticUtils.isInMultiWindowMode((Activity) mRealContext)) {
            NoteLog.d(TAG, "is Floating Window, finishAffinity");
            finishAffinity();
        }
    }

    /**
     * Does nothing if expense is already selected. Otherwise any plain negative amount becomes
     * positive before the tab switch clears the remarks and resets the grid page.
     */
    public class ExpenseTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mCurrentTab == 0) {
                return;
            }
            changeToPositive();
            selectTab(0);
        }

    }

    /**
     * Income counterpart of ExpenseTabClickListener, switching to tab 1.
     */
    public class IncomeTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mCurrentTab == 1) {
                return;
            }
            changeToPositive();
            selectTab(1);
        }
    }

    /**
     * update button state
     */
    private void updateKeyboardState(String money) {
        // Sets the role of the equal-or-save key from the text. An expression such as "12+3" gives
        // ANALOG_INPUT (evaluate). A plain number such as "15", or null after clearing, gives
        // state 0 (save).
        if (money == null) {
            mKeyAdapter.setState(NO_PAGE);
            return;
        }
        if (!BillCalculateUtils.isPureNumber(money)) {
            mKeyAdapter.setState(ANALOG_INPUT);
        } else {
            mKeyAdapter.setState(NO_PAGE);
        }
    }

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel saves nothing. A bill opened from the prefill path returns to the notes main
            // screen; otherwise no result is set.
            if (mIsFromHome) {
                Intent intent = new Intent();
                intent.setClass(NotesBillEditActivity.this, Notes.class);
                startActivity(intent);
            }

            finish();
            exitWithTransition();
        }
    };

    private View.OnClickListener mSuccListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NoteLog.d(TAG, "TitleRightBtn is clicked:");
            // Ignores a tap less than 400 ms after the last accepted one; taps at 1000 and 1300 ms
            // keep only the first, and one at 1500 ms is accepted. The second check lets a tap
            // through if the clock now reads earlier than lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < DOUBLE_CLICK_DURATION && System.currentTimeMillis() > lastClickTime)
                return;
            lastClickTime = System.currentTimeMillis();
            String result = mAmountEditText.getText().toString().trim();
            if (!isSaveBill(result)) {
                NoteLog.i(TAG, "mTitleRightBtnListener onClick right save button, save failed!");
                return;
            }

            // After a successful save, a freeform window closes the whole task. Otherwise the bill
            // returns to the notes main screen when opened from the prefill path, or hands
            // RESULT_OK to the caller.
            if (StaticUtils.isWindowModeFreeForm((Activity) mRealContext)) {
                NoteLog.d(TAG, "is Floating Window, finishAffinity");
                finishAffinity();
            } else if (mIsFromHome) {
                Intent intent = new Intent();
                intent.setClass(NotesBillEditActivity.this, Notes.class);
                startActivity(intent);
                finish();
                exitWithTransition();
            } else {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                exitWithTransition();
            }
        }
    };

    public void showToast(String content) {
        // Creates the toast once and then only replaces its text and duration, so repeated
        // messages update a single toast.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        try {
            mToast.show();
        } catch (Exception e) {
            NoteLog.d(TAG, "---Toast---Exception=" + e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tab, the launch flag and the selected index of the current tab only; the other
        // tab's selection falls back to 0 on restore.
        outState.putInt("save_temp_tab", mCurrentTab);
        outState.putBoolean("save_is_come_from_notes", mIsLaunchFromNotes);
        if (mCurrentTab == 0) {
            outState.putInt("save_temp_type", mSelectCategory);
        } else {
            outState.putInt("save_temp_type", mSelectIncomeCategory);
        }
        NoteLog.d(TAG, "---onSaveInstanceState---outState=" + outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores selection only when the editor UI was built, because otherwise the views used
        // below were never created.
        mIsLaunchFromNotes = savedInstanceState.getBoolean("save_is_come_from_notes", false);
        if (!mIsLaunchFromNotes) {
            return;
        }

        // Reapplies tab, pager and grid state directly instead of calling selectTab, so the
        // restored remarks text is not cleared. Expense indices past the first page switch to the
        // second grid, just as refreshView does.
        mCurrentTab = savedInstanceState.getInt("save_temp_tab", 0);
        mCurrentPage = 0;
        if (mCurrentTab == 0) {
            mTabSelector.setSelectorTab(0);
            mPointImageView.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mPageExpAdapter);
            mSelectCategory = savedInstanceState.getInt("save_temp_type", 0);
            mSelectIncomeCategory = 0;
            if (mSelectCategory > mPageSize - 1) {
                mExpenseGridPage1.setItemChecked(0, false);
                mExpenseGridPage2.setItemChecked(mSelectCategory - mPageSize, true);
                mViewPager.setCurrentItem(1);
                updatePageIndicator(1);
            } else {
                mExpenseGridPage1.setItemChecked(mSelectCategory, true);
                updatePageIndicator(0);
            }
        } else {
            mTabSelector.setSelectorTab(2);
            mPointImageView.setVisibility(View.INVISIBLE);
            mViewPager.setAdapter(mPageIncAdapter);
            mSelectIncomeCategory = savedInstanceState.getInt("save_temp_type", 0);
            mSelectCategory = 0;
            mIncomeGridView.setItemChecked(mSelectIncomeCategory, true);
        }
        NoteLog.d(TAG, "---onRestoreInstanceState---mCurrentTab=" + mCurrentTab + ", mSelectCategory=" + mSelectCategory + ", mSelectIncomeCategory=" + mSelectIncomeCategory);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a keypad animation still running when the activity leaves the foreground.
        if (mKeyboardAnim != null && mKeyboardAnim.isRunning()) {
            mKeyboardAnim.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared launch source so it does not carry over to the next launch, and drops
        // any pending keypad reveal.
        LaunchFromUtils.clearFromSource();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void exitWithTransition() {
        // The exit transition is overridden only when another activity is open in the app. It is
        // skipped for add-bill launches on platforms with the build style, which apply their own
        // window animation.
        boolean hasMoreThanOneActivity = NotesApplication.getInstance().getActivityCount() > 1;
        if (hasMoreThanOneActivity && (!mIsAddBill || !StaticUtils.hasVigourNewBuildStyle())) {
            overridePendingTransition(50593792, 50593793);
        }
    }

    private boolean isLaunchedFromNotes(Bundle args) {
        // True only when the come-from name that JumpWalletUtils resolves from the activity and
        // its bundle is one of four fixed identifiers; onCreate builds the editor only in that
        // case.
        String name = JumpWalletUtils.getComeFrom(this, args);
        return "com.android.notes".equals(name)
                || "com.notes.home".equals(name)
                || "com.notes.bill_detail".equals(name)
                || "com.notes.class_detail".equals(name);
    }
}
