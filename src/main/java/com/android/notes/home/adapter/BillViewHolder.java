/*
 * Drives the bill card shown in one home-screen list row. It decides whether the row shows the
 * bill summary card, a migration prompt, a migration-success card or nothing at all, using
 * BillStateUtils migration and exposure state, BillSummaryCache counts and export state. The
 * constructor sets this layout, wires the buttons through onThemeChanged and starts two
 * BillQueryTask queries. Type 0 reports to queryCallback with a summary cursor or an encrypt flag.
 * Type 6 returns a property map whose is_encrypt and is_bill_hidden values drive the
 * hide/show/encrypted buttons and trigger a refresh when they change. needsRefresh gates the
 * summary query, lifecycle callbacks track resume state and cancel both tasks, and most public
 * entry points return early while an export is running.
 */
package com.android.notes.home.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.NotesDatabaseHelper;
import com.android.notes.notesbill.BillDetail;
import com.android.notes.notesbill.BillQueryListener;
import com.android.notes.notesbill.BillQueryTask;
import com.android.notes.notesbill.BillSummaryCache;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.BillStateUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.ExportStateUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThemeUtils;
import com.android.notes.vcd.NotesStatistics;
import com.vivo.connect.R;
import com.vivo.vivowidget.AnimButton;
import com.android.notes.bill.BillUtils;

import java.util.HashMap;
import java.util.Map;

public class BillViewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {
    private static final String TAG = "BillViewHolder";
    /**
     * Taken from the application instance, so view text, resources and broadcasts all use the
     * application context rather than the hosting screen.
     */
    private final Context context = NotesBaseApplication.getInstance();
    private View cardView;
    /**
     * Captured once in the constructor and read only by initBillMigrationLayout; every other
     * method re-reads BillStateUtils.isMigrated() on each call.
     */
    private boolean isBillMigrated;
    /**
     * Starts true so that an encrypt-flag result arriving before the first ON_RESUME event still
     * sends the show-encrypted broadcast in onFlagAndName.
     */
    private boolean isResumed = true;
    /**
     * Stored so the migration close buttons can forward their clicks to it; those handlers call it
     * without a null check, so setCardClickListener must run before a close button can be tapped.
     */
    private View.OnClickListener cardClickListener;
    private AnimButton animButton;
    private View migrationView;
    private View migrationCard;
    private RelativeLayout migrationSuccessCard;
    private ImageButton hideButton;
    private ImageButton showButton;
    private ImageView encryptedButton;
    /**
     * Compared in onThemeChanged; any change of theme value marks the summary for re-query.
     */
    private int lastThemeValue;
    private BillRefreshListener refreshListener;

    /**
     * The latest summary and property tasks are kept only so onDestroy can cancel them; each new
     * query overwrites the reference, so only the most recent task of each kind is cancelled.
     */
    private BillQueryTask cardQueryTask;
    private BillQueryTask propQueryTask;

    /**
     * Receives results of the type 0 summary query: onCursorLoaded fills the card from a summary
     * cursor, and onFlagAndName either hides the row or masks every value.
     */
    private final BillQueryListener queryCallback = new BillQueryListener() {
        @Override
        public void onCodeChanged(int type) {
            LogUtils2.e(TAG, "query fail:" + type);
        }

        @Override
        public void onCursorLoaded(Cursor cursor) {
            LogUtils2.i(TAG, "onQuerySuccess start");
            // Once migrated, queryBillData hides the summary card, so a result that arrives after
            // migration is dropped without touching the views.
            if (BillStateUtils.isMigrated()) {
                LogUtils2.i(TAG, "Bill <onQuerySuccess> bill data is migrated,return.");
                return;
            }
            StaticUtils.sendBlurEncryptedContent(context);
            TextView amount = (TextView) cardView.findViewById(R.id.balance_amount);
            FontUtils.applyDefaultFontToTextView(amount, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
            TextView income = (TextView) cardView.findViewById(R.id.income_amount);
            TextView expense = (TextView) cardView.findViewById(R.id.expense_amount);
            TextView remark = (TextView) cardView.findViewById(R.id.content);
            TextView date = (TextView) cardView.findViewById(R.id.standard_date_time);
            TextView bill = (TextView) cardView.findViewById(R.id.bill_amount);

            boolean isBillExposed = BillStateUtils.isExposed();
            animButton.setVisibility(isBillExposed ? View.VISIBLE : View.GONE);

            // The refresh listener is told about a change when the bill has data or has been
            // exposed. For example, exposed=false with count 0 sends nothing, while exposed=false
            // with count 3 notifies.
            boolean cursorInvalid = cursor == null || cursor.getCount() == 0;
            if ((isBillExposed || !cursorInvalid) && refreshListener != null) {
                refreshListener.onBillChanged();
            }
            // An empty result zeroes the fields but leaves row visibility unchanged; queryBillData
            // has already decided whether the row is shown.
            if (cursorInvalid) {
                // empty data
                amount.setText("0.00");
                income.setText("0.00");
                expense.setText("0.00");
                remark.setText("");
                date.setText("");
                bill.setText("0.00");
                LogUtils2.i(TAG, "onQuerySuccess cursor is null or empty");
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
            BuriedPointReporter.report("004|020|02|040", true, "card_type", "1");

            // The balance is month income minus month expenses. For example, income 1200 and
            // expenses 350.5 give 849.5, passed through BillUtils.amountFormat.
            BillDetail cardEntry = BillQueryTask.parseBillSummary(cursor);
            LogUtils2.d(TAG, "cardEntry is " + cardEntry.toString());
            amount.setText(BillUtils.amountFormat.format(cardEntry.monthIncome - cardEntry.monthExpenses));
            income.setText(BillUtils.amountFormat.format(cardEntry.monthIncome));
            expense.setText(BillUtils.amountFormat.format(cardEntry.monthExpenses));
            // The remark is just the type name when billContent is null or empty, otherwise the
            // type name, a dash and the content.
            if (null == cardEntry.billContent || cardEntry.billContent.length() == 0) {
                remark.setText(BillUtils.getTypeName(cardEntry.eventName));
            } else {
                remark.setText(BillUtils.getTypeName(cardEntry.eventName) + "-" + cardEntry.billContent);
            }
            date.setText(AppUtils.formatDateTimeForDisplay(cardEntry.updateTime, context));
            // An incomeOrExpenses value of 0 gets a "-" prefix and any other value gets "+". For
            // example, amount 25 with flag 0 shows "-" before the formatted 25.
            bill.setText(cardEntry.incomeOrExpenses == 0 ? "-" + BillUtils.amountFormat.format(cardEntry.amount)
                    : "+" + BillUtils.amountFormat.format(cardEntry.amount));
            LogUtils2.i(TAG, "onQuerySuccess end");
        }

        @Override
        public void onMapLoaded(HashMap<String, String> propPairs) {
            LogUtils2.i(TAG, "all prop is here");
        }

        @Override
        public void onFlagAndName(boolean isOpen, String bkTitle, long timestamp) {
            LogUtils2.i(TAG, "onQueryEncrypt start isOpen:" + isOpen);
            if (BillStateUtils.isMigrated()) {
                LogUtils2.i(TAG, "Bill <onQueryEncrypt> bill data is migrated,return.");
                return;
            }

            // The show-encrypted broadcast is sent only while the observed lifecycle is resumed;
            // onPause and onResume toggle this flag.
            if (isResumed) {
                StaticUtils.sendShowEncryptedContent(context);
            }

            // A true flag hides the row, the card and the migration card together. A false flag
            // shows the card but masks every amount and the date with three asterisks and clears
            // the remark.
            if (isOpen) {
                itemView.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                migrationCard.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                boolean isBillExposed = BillStateUtils.isExposed();
                animButton.setVisibility(isBillExposed ? View.VISIBLE : View.GONE);
                cardView.setVisibility(View.VISIBLE);
                BuriedPointReporter.report("004|020|02|040", true, "card_type", "1");

                TextView amount = (TextView) cardView.findViewById(R.id.balance_amount);
                TextView income = (TextView) cardView.findViewById(R.id.income_amount);
                TextView expense = (TextView) cardView.findViewById(R.id.expense_amount);
                TextView remark = (TextView) cardView.findViewById(R.id.content);
                TextView date = (TextView) cardView.findViewById(R.id.standard_date_time);
                TextView bill = (TextView) cardView.findViewById(R.id.bill_amount);

                View balance = cardView.findViewById(R.id.balance_card);
                TextView balanceText = (TextView) cardView.findViewById(R.id.balance_text);
                TextView incomeText = (TextView) cardView.findViewById(R.id.income_text);
                TextView expenseText = (TextView) cardView.findViewById(R.id.expense_text);
                TextView remarkText = (TextView) cardView.findViewById(R.id.remark_text);
                amount.setText("***");
                income.setText("***");
                expense.setText("***");
                remark.setText("");
                date.setText("***");
                bill.setText("***");
                LogUtils2.i(TAG, "onQueryEncrypt end");
            }
        }
    };

    /**
     * Starts true so the constructor's first queryBillData call always launches a summary query.
     */
    private boolean needsRefresh = true;
    /**
     * Both stay null until the first property map arrives. Null means no previous state, so the
     * first map never triggers a refresh, and isBillShown returns false until is_encrypt has been
     * read as "false".
     */
    private String lastEncryptState = null;
    private String lastHiddenState = null;

    public BillViewHolder(View view) {
        super(view);

        AppSettingsUtils.switchNightmode(view, 0);
        cardView = view.findViewById(R.id.card_content);
        AppSettingsUtils.switchNightmode(cardView, 0);

        migrationView = view.findViewById(R.id.migration_container);
        // The migration card starts hidden; initBillMigrationLayout, queryBillData or
        // showBillMigrationSuccessCard decide later whether it appears.
        migrationCard = migrationView.findViewById(R.id.migrate_card);
        migrationCard.setVisibility(View.GONE);
        migrationSuccessCard = migrationView.findViewById(R.id.migrate_suc_card);

        isBillMigrated = BillStateUtils.isMigrated();
        LogUtils2.i(TAG, "<onCreateView> mIsBillMigrated: " + isBillMigrated + ", isBillExposed: " + BillStateUtils.isExposed());
        // The migration layout is set up only outside the export project, and only when the bill
        // is not migrated or its migration state is below 2. For example, migrated with state 2
        // hides the card, the migration view and the whole row, while state 1 goes on to show the
        // success card.
        if (!AppSettingsUtils.isExportProject() && (!isBillMigrated || BillStateUtils.getMigrationState(context) < 2)) {
            disableCardLongClick();
            initBillMigrationLayout();
        } else {
            cardView.setVisibility(View.GONE);
            migrationView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        // Must be assigned before the queries start below, because both callbacks of the summary
        // query set its visibility.
        animButton = view.findViewById(R.id.anim_button);
        animButton.setAllowAnim(true);

        // init bill buttons
        onThemeChanged();

        // query bill data
        queryBillData();
        queryBillProperties();
    }

    /**
     * Looks up and tints the three card icons with the current theme color and installs the
     * hide/show handlers. It runs again on every theme change, replacing the listeners each time.
     * For the export project or a migrated bill the button fields stay null.
     */
    private void initBillButtons() {
        if (AppSettingsUtils.isExportProject() || BillStateUtils.isMigrated()) {
            return;
        }
        hideButton = cardView.findViewById(R.id.hide_button);
        showButton = cardView.findViewById(R.id.show_button);
        encryptedButton = cardView.findViewById(R.id.encrypted_button);
        int theme = ThemeUtils.getThemeColor(context);
        StaticUtils.changeSVGColor(hideButton, R.drawable.hide_icon_cardbg, theme, context);
        StaticUtils.changeSVGColor(showButton, R.drawable.show_icon_cardbg, theme, context);
        StaticUtils.changeSVGColor(encryptedButton, R.drawable.encrypted_icon_cardbg, theme, context);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEncrypted = false, isHidden = true
                LogUtils2.i(TAG, "Hide Bill onClick");
                // Persists is_bill_hidden as "true" and swaps the buttons at once rather than
                // waiting for the property query, then forces a new summary query through
                // refreshBillData.
                PropertyUtils.setProperty(NotesDatabaseHelper.getInstance(context)
                        .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_bill_hidden", "true");
                setHideBillButtonVisible(false, true);
                Map<String, String> params = new HashMap<>();
                params.put("status", "0");
                NotesStatistics.report(context, "025|001|01|040", NotesStatistics.MODULE_CODE, params, null, false);
                refreshBillData();
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEncrypted = false, isHidden = false
                LogUtils2.i(TAG, "Show Bill onClick");
                // Mirror of the hide handler: persists "false", shows the hide button again and
                // forces a summary re-query.
                PropertyUtils.setProperty(NotesDatabaseHelper.getInstance(context)
                        .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_bill_hidden", "false");
                setHideBillButtonVisible(false, false);
                Map<String, String> params = new HashMap<>();
                params.put("status", "1");
                NotesStatistics.report(context, "025|001|01|040", NotesStatistics.MODULE_CODE, params, null, false);
                refreshBillData();
            }
        });
        // Registering any listener makes the icon clickable, so taps on the encrypted icon are
        // consumed here and produce no action.
        encryptedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    private void initBillMigrationLayout() {
        if (ExportStateUtils.isExporting()) {
            migrationCard.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            migrationView.setVisibility(View.GONE);
        }
        LogUtils2.i(TAG, "<initBillMigrationLayout>.");
        // Returning true consumes long presses on the migration view, so no further long-click
        // handling runs for them.
        migrationView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Migrated bills never show the migration prompt. A migration state below 2 brings up the
        // success card; otherwise the row is hidden.
        if (isBillMigrated) {
            migrationCard.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            if (BillStateUtils.getMigrationState(context) < 2) {
                showBillMigrationSuccessCard();
            } else {
                itemView.setVisibility(View.GONE);
            }
        } else {
            // A positive total means a known non-empty bill. A negative total means the count is
            // unknown and falls back to the cached summary cursor's row count. For example,
            // sTotalCount -1 with 3 summary rows shows the migration card, while sTotalCount 0
            // hides everything.
            long totalCount = BillSummaryCache.sTotalCount;
            if (totalCount > 0 || (totalCount < 0 && BillSummaryCache.getSummary().getCount() > 0)) {
                migrationCard.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.VISIBLE);
                showBillMigrationCard();
            } else {
                migrationCard.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                migrationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the encrypted icon when the bill is encrypted, otherwise the show button
     * when the bill is hidden and the hide button when it is not.
     *
     * @param isChangeToEncrypted whether the bill is encrypted
     * @param isChangeToHidden    whether the bill is hidden
     */
    private void setHideBillButtonVisible(boolean isChangeToEncrypted, boolean isChangeToHidden) {
        // Returns early once the bill is migrated, because initBillButtons never looks up the
        // buttons in that case.
        if (BillStateUtils.isMigrated()) {
            return;
        }
        LogUtils2.i(TAG, "setBtnHideBillVisible isChangeToEncrypted=" + isChangeToEncrypted + ", isChangeToHidden=" + isChangeToHidden);
        if (isChangeToEncrypted) {
            hideButton.setVisibility(View.GONE);
            showButton.setVisibility(View.GONE);
            encryptedButton.setVisibility(View.VISIBLE);
        } else {
            if (isChangeToHidden) {
                hideButton.setVisibility(View.GONE);
                showButton.setVisibility(View.VISIBLE);
            } else {
                hideButton.setVisibility(View.VISIBLE);
                showButton.setVisibility(View.GONE);
            }
            encryptedButton.setVisibility(View.GONE);
        }
    }

    private void showBillMigrationCard() {
        LogUtils2.w(TAG, "<showBillMigrationCard>");
        TextView content = migrationCard.findViewById(R.id.migrate_content);

        TextView title = migrationCard.findViewById(R.id.migrate_title);
        FontUtils.applyDefaultFontToTextView((title), FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        FontUtils.applyDefaultFontToTextView((TextView) migrationCard.findViewById(R.id.card_title), FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        String oldContent = context.getResources().getString(R.string.bill_migration_content);
        // The bold tip is appended only when the cached summary has at least 50 rows and the total
        // is unknown (negative) or at least 50. For example, sTotalCount -1 with 60 rows shows the
        // tip, while sTotalCount 30 shows only the base text.
        if ((BillSummaryCache.sTotalCount < 0 ||
                BillSummaryCache.sTotalCount >= 50) && BillSummaryCache.getSummary().getCount() >= 50) {
            String tip = context.getResources().getString(R.string.bill_migration_tip);
            content.setText(Html.fromHtml(oldContent + "<b>" + tip + "</b>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            content.setText(oldContent);
        }
        ImageButton closeBtn = migrationCard.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuriedPointReporter.report("004|020|01|040", true,
                        "card_type", "2",
                        "btn_name", "2_2");
                // Closing records the card state through BillStateUtils, hides the whole migration
                // view and forwards the click to cardClickListener so the host can react.
                BillStateUtils.setCardDismissed(context, false);
                migrationView.setVisibility(View.GONE);
                cardClickListener.onClick(view);
            }
        });
    }

    private void disableCardLongClick() {
        // The handler returns false, so the card becomes long-clickable but this listener never
        // consumes the press.
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    /**
     * Only marks the summary for re-query when the theme value changed; the query itself happens
     * on the next queryBillData call. The buttons are re-tinted on every call.
     */
    public void onThemeChanged() {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        int themeValue = ThemeUtils.getThemeValue(context);
        if (lastThemeValue != themeValue) {
            needsRefresh = true;
        }
        lastThemeValue = themeValue;
        initBillButtons();
    }

    /**
     * Returns true only outside the export project, with the row visible and the last property map
     * reporting is_encrypt as exactly "false". A missing key or a map not yet loaded gives false.
     */
    public boolean isBillShown() {
        if (ExportStateUtils.isExporting()) {
            return false;
        }
        return !AppSettingsUtils.isExportProject()
                && itemView.getVisibility() == View.VISIBLE
                && "false".equals(lastEncryptState);
    }

    /**
     * 首页加载界面时，决定账本卡片是否显示，需要时查询账本卡片内容。
     */
    public void queryBillData() {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        // bill data migrated
        if (BillStateUtils.isMigrated()) {
            migrationCard.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            if (BillStateUtils.getMigrationState(context) < 2) {
                showBillMigrationSuccessCard();
            } else {
                itemView.setVisibility(View.GONE);
            }
            return;
        }

        LogUtils2.i(TAG, "queryBillData");
        long totalCount = BillSummaryCache.sTotalCount;
        // An empty bill means a total of 0, or an unknown total with an empty cached summary. An
        // empty bill that is exposed and available still falls through and shows the card, which
        // the callback then fills with zeros.
        if (totalCount == 0 || (totalCount < 0 && BillSummaryCache.getSummary().getCount() <= 0)) {
            //帐本为空
            LogUtils2.e(TAG, "can't query bill data, pls check.");
            migrationView.setVisibility(View.GONE);
            if (!BillStateUtils.isExposed() || !BillStateUtils.isBillAvailable()) {
                //帐本为空且帐本未曝光或不可用时，不显示帐本界面
                cardView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                return;
            }
        } else {
            // no bill data available
            if (!BillStateUtils.isBillAvailable()) {
                migrationView.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                return;
            } else if (BillStateUtils.isMigrationNeeded(context)) {
                migrationView.setVisibility(View.VISIBLE);
            } else {
                migrationView.setVisibility(View.GONE);
            }
        }
        itemView.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.VISIBLE);

        // lazy query for card data
        if (needsRefresh) {
            // The flag is cleared before the task starts, so repeated calls while the card stays
            // visible reuse the data already displayed until something sets needsRefresh again.
            needsRefresh = false;
            LogUtils2.i(TAG, "queryBillData start queryTask");
            (cardQueryTask = new BillQueryTask(context, queryCallback, 0)).startQuery();
        }
    }

    /**
     * Used by the hide/show buttons and by property-change detection: it forces the flag,
     * re-evaluates every visibility rule and starts a new summary query.
     */
    public void refreshBillData() {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        LogUtils2.i(TAG, BillStateUtils.isMigrated() + "");
        LogUtils2.i(TAG, "refreshBillData");
        needsRefresh = true;
        queryBillData();
    }

    /**
     * Starts a type 6 property query; only onMapLoaded carries data, and the other callbacks are
     * empty. Each call starts a new task and replaces propQueryTask.
     */
    public void queryBillProperties() {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        if (!AppSettingsUtils.isExportProject()) {
            (propQueryTask = new BillQueryTask(context, new BillQueryListener() {
                @Override
                public void onCodeChanged(int type) {
                }

                @Override
                public void onCursorLoaded(Cursor cursor) {
                }

                @Override
                public void onMapLoaded(HashMap<String, String> propPairs) {
                    // Either key may be absent; "true".equals treats a missing value as false for
                    // the buttons, while the raw value, possibly null, is kept for change
                    // detection.
                    String encrypted = propPairs.get("is_encrypt");
                    String hidden = propPairs.get("is_bill_hidden");

                    boolean isChangeToEncrypted = "true".equals(encrypted);
                    boolean isChangeToHidden = "true".equals(hidden);
                    setHideBillButtonVisible(isChangeToEncrypted, isChangeToHidden);

                    // refresh Bill Data when encrypt state changed.
                    if (lastEncryptState != null && !lastEncryptState.equals(encrypted)) {
                        refreshBillData();
                    }
                    // refresh Bill Data when Hidden state changed.
                    else if (lastHiddenState != null && !lastHiddenState.equals(hidden)) {
                        refreshBillData();
                    }

                    // The new states are stored before blurIfEncrypted runs, because that method
                    // reads lastEncryptState through isBillShown.
                    lastEncryptState = encrypted;
                    lastHiddenState = hidden;
                    if (AppSettingsUtils.mWhichTab == 0) {
                        blurIfEncrypted();
                    }
                }

                @Override
                public void onFlagAndName(boolean isOpen, String bkTitle, long timestamp) {
                }
            }, 6)).startQuery();
        }

    }

    /**
     * The same listener is attached to the anim button, the summary card and both migration cards,
     * and is kept for the close buttons that forward their clicks to it.
     */
    public void setCardClickListener(View.OnClickListener onClickListener) {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        this.cardClickListener = onClickListener;
        animButton.setOnClickListener(onClickListener);
        cardView.setOnClickListener(cardClickListener);
        migrationCard.setOnClickListener(cardClickListener);
        migrationSuccessCard.setOnClickListener(cardClickListener);
    }

    public void setRefreshListener(BillRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Only sets the flag; it takes effect at the next queryBillData call.
     */
    public void setNeedsRefresh(boolean refresh) {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        this.needsRefresh = refresh;
    }

    // 弹出账本迁移成功卡片
    public void showBillMigrationSuccessCard() {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        LogUtils2.i(TAG, "<showBillMigrationSuccessCard>");
        cardView.setVisibility(View.GONE);
        migrationCard.setVisibility(View.GONE);
        migrationView.setVisibility(View.VISIBLE);
        migrationSuccessCard.setVisibility(View.VISIBLE);
        itemView.setVisibility(View.VISIBLE);

        TextView migrationTitle = migrationSuccessCard.findViewById(R.id.migrate_suc_title);
        TextView migrationContent = migrationSuccessCard.findViewById(R.id.migrate_suc_content);
        ImageButton closeButton = migrationSuccessCard.findViewById(R.id.migrate_suc_close_btn);
        LogUtils2.i(TAG, "<showBillMigrationSuccessCard> getBillMigrationSuccessState: " + BillStateUtils.getMigrationState(context));

        TextView title = migrationCard.findViewById(R.id.success_title);
        FontUtils.applyDefaultFontToTextView((title), FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        FontUtils.applyDefaultFontToTextView(migrationContent, FontUtils.FontWeight.LEGACY_TEXT_STYLE_BOLD);
        // 如果未进行过钱包迁移且迁移状态小于1:钱包已安装则显示账本迁移成功提示,否则显示卸载钱包提示
        if (!BillStateUtils.isWalletUser() && BillStateUtils.getMigrationState(context) < 1) {
            // 第一次弹窗展示
            BuriedPointReporter.report("004|022|02|040", true,
                    "card_type", "2");
            migrationSuccessCard.setVisibility(View.VISIBLE);
            // When the wallet package is not installed, the deinstall_wallet_title and
            // delete_wallet_tips strings are used; otherwise the migration-success strings are
            // used.
            if (!StaticUtils.isPackageInstalled("com.vivo.wallet")) {
                migrationTitle.setText(context.getString(R.string.deinstall_wallet_title));
                migrationContent.setText(context.getString(R.string.delete_wallet_tips));
            } else {
                migrationTitle.setText(context.getString(R.string.the_bill_of_notes_is_migration_success));
                migrationContent.setText(context.getString(R.string.the_bill_of_notes_is_migration_success_tip));
            }
            // 点击关闭button后,迁移状态为1
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    migrationSuccessCard.setVisibility(View.GONE);
                    BillStateUtils.setMigrationState(context, 1);
                    BuriedPointReporter.report("004|022|01|040", true,
                            "card_type", "2",
                            "module_name", "2");
                    itemView.setVisibility(View.GONE);
                    migrationView.setVisibility(View.GONE);
                    cardClickListener.onClick(view);
                }
            });

        }
        // Because displaying sets the state to 1, which is still below 2, the card reappears on
        // every call for a wallet user until its close button sets 2. After that, queryBillData
        // and initBillMigrationLayout hide the row.
        if (BillStateUtils.isWalletUser() && BillStateUtils.getMigrationState(context) < 2) {
            //如果添加了钱包
            BuriedPointReporter.report("004|022|02|040", true,
                    "card_type", "1");
            migrationSuccessCard.setVisibility(View.VISIBLE);
            migrationTitle.setText(context.getString(R.string.wellst_migration_tips1));
            migrationContent.setText(context.getString(R.string.wellst_migration_tips2));
            // 展示后迁移状态为1,点击关闭button后迁移状态为2,关闭账本提示弹窗
            BillStateUtils.setMigrationState(context, 1);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BuriedPointReporter.report("004|022|01|040", true,
                            "card_type", "1",
                            "module_name", "2");
                    migrationSuccessCard.setVisibility(View.GONE);
                    itemView.setVisibility(View.GONE);
                    migrationView.setVisibility(View.GONE);
                    BillStateUtils.setMigrationState(context, 2);
                    cardClickListener.onClick(view);
                }
            });
        }
    }

    // 取消查询任务
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        LogUtils2.i(TAG, "onDestroy() called");
        if (propQueryTask != null) {
            propQueryTask.cancel();
        }
        if (cardQueryTask != null) {
            cardQueryTask.cancel();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        LogUtils2.i(TAG, "onPause() called");
        isResumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        LogUtils2.i(TAG, "onResume() called");
        isResumed = true;
    }

    /**
     * Sends the blur broadcast only after a property map has been loaded and isBillShown reports
     * the card as visible and unencrypted.
     */
    public void blurIfEncrypted() {
        if (ExportStateUtils.isExporting()) {
            return;
        }
        if (lastEncryptState != null && context != null && isBillShown()) {
            StaticUtils.sendBlurEncryptedContent(context);
        }
    }

    public View getMigrationCard() {
        return migrationCard;
    }

    /**
     * Notified from onCursorLoaded whenever the summary query returns data or the bill has been
     * exposed.
     */
    public interface BillRefreshListener {
        void onBillChanged();
    }
}
