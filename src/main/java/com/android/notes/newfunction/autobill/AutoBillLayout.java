/*
 * A settings panel for automatic billing. After inflation it fills a list with three sources in a
 * fixed order, sizes the list to fit every row, binds the on/off switch to the stored setting and
 * wires a FAQ link. Tapping a row opens a dialog chosen by that row's position. The dialog's click
 * listeners receive this layout and the same id. setSourceEnabled writes per-source changes to
 * AutoBillSettings and the adapter. Only one dialog is kept on screen, through mDialog.
 */
package com.android.notes.newfunction.autobill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BbkMoveBoolButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.faq.FAQActivity;
import com.android.notes.faq.FaqBundleHelper;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoBillLayout extends RelativeLayout implements AdapterView.OnItemClickListener, BbkMoveBoolButton.OnCheckedChangeListener {
    private ListView mList;
    private BbkMoveBoolButton autoBillSwitch;
    private TextView faqText;

    /**
     * This adapter is created in onFinishInflate, so setSourceEnabled can only be used after
     * inflation has finished.
     */
    private AutoBillSourceAdapter sourceAdapter;

    /**
     * This is the pixel height assumed for every row. The list height is computed from it rather
     * than measured.
     */
    private int itemHeight;

    /**
     * Holds the last dialog built, so a new tap can cancel one that is still showing.
     */
    private AlertDialog mDialog;
    // selects which authorization tip is shown for source 1
    private int sourceState = 1;

    Context mContext;

    public AutoBillLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AutoBillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AutoBillLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public AutoBillLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        itemHeight = DensityUtils.dpToPx(mContext, 54);
        // The value is read once per instance, so later changes to the stored state are not seen
        // by an existing layout.
        sourceState = AutoBillSettings.getSourceState(mContext);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mList = (ListView) findViewById(R.id.auto_bill_sources_list);
        sourceAdapter = new AutoBillSourceAdapter(mContext);
        // The adapter must be filled and attached before updateListHeight, which sizes the list
        // from getCount().
        sourceAdapter.setSources(getAutoBillSources());
        mList.setAdapter(sourceAdapter);
        mList.setOnItemClickListener(this);
        updateListHeight();
        autoBillSwitch = (BbkMoveBoolButton) findViewById(R.id.auto_bill_switch);
        autoBillSwitch.setOnBBKCheckedChangeListener(this);
        autoBillSwitch.setChecked(AutoBillSettings.isAutoBillEnabled(mContext));

        faqText = (TextView) findViewById(R.id.auto_bill_sources_faq);
        faqText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoBillLayout.this.jumpToFaq(mContext);
            }
        });
    }

    /**
     * Builds the sources in positions 0, 1 and 2, which match the ids used by AutoBillSettings,
     * showSourceDialog and setSourceEnabled. The third source is always built as disabled, without
     * reading settings.
     */
    private List getAutoBillSources() {
        List sources = new ArrayList<AutoBillSource>();

        sources.add(new AutoBillSource(mContext.getDrawable(R.drawable.auto_bill_source_jd),
                mContext.getResources().getString(R.string.auto_bill_source_jd),
                AutoBillSettings.isSourceEnabled(mContext, 0)));

        sources.add(new AutoBillSource(mContext.getDrawable(R.drawable.auto_bill_source_seehi),
                mContext.getResources().getString(R.string.auto_bill_source_seehi),
                AutoBillSettings.isSourceEnabled(mContext, 1)));

        sources.add(new AutoBillSource(mContext.getDrawable(R.drawable.auto_bill_source_cash),
                mContext.getResources().getString(R.string.auto_bill_source_cash),
                false));

        return sources;
    }

    private void updateListHeight() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mList.getLayoutParams();
        // For example, 3 sources × 54 dp gives a list 162 dp tall.
        lp.height = sourceAdapter.getCount() * itemHeight;
        mList.setLayoutParams(lp);
    }

    public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isOpen) {
        LogUtils.d("AutoBillLayout", "onCheckedChanged isOpen:" + isOpen);
        AutoBillSettings.setAutoBillEnabled(mContext, isOpen);
        // Reports the new switch state as "1" for on and "0" for off.
        StatisticsUtils.reportEvent("002|005|01|040", true, "use_status", isOpen ? "1" : "0");
    }

    /**
     * Nothing happens unless the stored value differs from the requested one. Ids 0 and 1 report
     * their own statistics event, and any other id updates state without reporting.
     */
    final void setSourceEnabled(int sourceId, boolean enabled) {
        boolean oldValue = AutoBillSettings.isSourceEnabled(mContext, sourceId);
        if (oldValue != enabled) {
            // toggleSource flips the stored flag rather than setting it. The comparison above is
            // what makes the result equal enabled, and a repeated call with the same value does
            // nothing.
            AutoBillSettings.toggleSource(mContext, sourceId);
            sourceAdapter.updateSourceState(sourceId, enabled);

            switch (sourceId) {
                case 0:
                    StatisticsUtils.reportEvent("002|006|01|040", true, "use_status", enabled ? "1" : "0");
                    break;

                case 1:
                    StatisticsUtils.reportEvent("002|007|01|040", true, "use_status", enabled ? "1" : "0");
                    break;

                default:
                    break;
            }
        }
    }

    public void showSourceDialog(int sourceId) {
        LogUtils.d("AutoBillLayout", "popUpAutoBillSource sourceId:" + sourceId);

        // A dialog needs a live activity window, so non-Activity contexts and finishing activities
        // get no dialog.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }

        // Cancels an earlier dialog still showing before mDialog is replaced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }

        String title = mContext.getResources().getString(R.string.auto_bill_source_jd);
        String message = mContext.getResources().getString(R.string.auto_bill_auth_tip_on);
        switch (sourceId) {
            case 0:
                title = mContext.getResources().getString(R.string.auto_bill_source_jd);
                message = mContext.getResources().getString(R.string.auto_bill_auth_tip_on);
                break;

            case 1:
                title = mContext.getResources().getString(R.string.auto_bill_source_seehi);
                // A sourceState of 1 selects the first tip; any other value selects the second.
                if (sourceState == 1) {
                    message = mContext.getResources().getString(R.string.auto_bill_auth_tip_seehi_on1);
                } else {
                    message = mContext.getResources().getString(R.string.auto_bill_auth_tip_seehi_on2);
                }
                break;

            case 2:
                title = mContext.getResources().getString(R.string.auto_bill_source_cash);
                message = mContext.getResources().getString(R.string.auto_bill_cash_tip);
                break;

            default:
                break;
        }

        switch (sourceId) {
            // Sources 0 and 1 get an authorize/cancel dialog that also closes on an outside touch.
            // Id 2 gets a single confirm button and ignores outside touches. Any other id shows
            // nothing.
            case 0:
            case 1:
                mDialog = new AlertDialog.Builder(mContext, R.style.Dialog_Theme_Light)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(mContext.getString(R.string.auto_bill_auth), new PositiveClickListener(this, sourceId))
                        .setNegativeButton(mContext.getString(R.string.cancle), new NegativeClickListener(this, sourceId)).create();
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
                break;

            case 2:
                mDialog = new AlertDialog.Builder(mContext, R.style.Dialog_Theme_Light)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(mContext.getString(R.string.auto_bill_cash_ok), new ConfirmClickListener(this, sourceId))
                        .create();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Opens FAQActivity with a bundle naming the caller, asking for cookies and giving the page to
     * load.
     */
    final void jumpToFaq(Context context) {
        Intent intent = new Intent(context, FAQActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("source_id", "notes");
        bundle.putBoolean("needCookie", true);
        bundle.putString("loadUrl",
                "https://faq.example/faqstatic/index.html?appCode=notes#/");

        // The helper must add its extras before putExtras, which copies the bundle's contents into
        // the intent at that moment.
        FaqBundleHelper.addExtras(bundle);
        intent.putExtras(bundle);

        try {
            // A failed launch, such as a missing activity, is caught and logged so the tap does
            // not crash the screen.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("AutoBillLayout", "---jump to FAQ FAILED---" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position serves directly as the source id, because getAutoBillSources builds the
        // list in id order.
        showSourceDialog(position);
    }
}
