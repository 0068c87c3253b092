/*
 * Maps a bill's stored type key, a "vnd.android.cursor.dir/..." string read from the database, to
 * a display name, an icon resource, a palette colour and a palette index. It also holds the shared
 * number formats and the expense/income mode flag. The fifteen expense keys index typeIconIds and
 * typeColors, and the six income keys index incomeIconIds and incomeColors, so each pair of arrays
 * must keep the order of the switch cases. Every lookup treats a null or empty key as consumption.
 * Resources come from the application singleton, so callers pass no Context.
 */
package com.android.notes.bill;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.NoteLog;

import java.text.DecimalFormat;

public class BillUtils {
    /**
     * Global mutable mode shared across the bill code: MonthlyClassBean sends "0" as the query
     * argument when it is true and "1" when it is false.
     */
    public static boolean expenseMode = true;

    /**
     * Public and replaced by refreshFormats, so read the field at each use instead of keeping a
     * reference; DecimalFormat takes its grouping and decimal symbols from the default locale when
     * it is built.
     */
    public static DecimalFormat amountFormat = new DecimalFormat("#,##0.00");
    /**
     * Two fixed decimals without grouping, e.g. 0.456 formats as "0.46" and 1234.5 as "1234.50".
     */
    public static DecimalFormat ratioFormat = new DecimalFormat("0.00");
    /**
     * One fixed decimal, e.g. 12.34 formats as "12.3" and 5 as "5.0".
     */
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    /**
     * Expense icons in the order getTypeIndex gives the expense keys, so
     * typeIconIds[getTypeIndex(key)] equals getTypeIconRes(key) for every expense key; entry 0 is
     * also the fallback for empty or unknown keys.
     */
    private static final int[] typeIconIds = {
            R.drawable.vd_bill_type_consumption,
            R.drawable.vd_bill_type_catering,
            R.drawable.vd_bill_type_shopping,
            R.drawable.vd_bill_type_housing,
            R.drawable.vd_bill_type_traffic,
            R.drawable.vd_bill_type_communication,
            R.drawable.vd_bill_type_entertainment,
            R.drawable.vd_bill_type_medical,
            R.drawable.vd_bill_type_education,
            R.drawable.vd_bill_type_red_envelope,
            R.drawable.vd_bill_type_travel,
            R.drawable.vd_bill_type_investment,
            R.drawable.vd_bill_type_loan,
            R.drawable.vd_bill_type_repayment,
            R.drawable.vd_bill_type_other,
    };
    
    /**
     * Income icons indexed by getTypeIndex for the six income keys, from salary at 0 to other_ve
     * at 5; the red-envelope and other drawables also appear in the expense array.
     */
    private static final int[] incomeIconIds = {
            R.drawable.vd_bill_type_salary,
            R.drawable.vd_bill_type_wealth_management,
            R.drawable.vd_bill_type_red_envelope,
            R.drawable.vd_bill_type_borrowing,
            R.drawable.vd_bill_type_debt_collection,
            R.drawable.vd_bill_type_other,
    };

    /**
     * Expense palette parallel to typeIconIds with 15 entries, parsed once when the class loads;
     * the last entry uses the eight-digit form, whose first two digits are alpha.
     */
    public static final int[] typeColors = {
            Color.parseColor("#FBE36B"),
            Color.parseColor("#FFB173"),
            Color.parseColor("#7CA3FF"),
            Color.parseColor("#FD9DAA"),
            Color.parseColor("#CCA4EF"),
            Color.parseColor("#65E0A0"),
            Color.parseColor("#61DDDD"),
            Color.parseColor("#75ACFC"),
            Color.parseColor("#7CA3FF"),
            Color.parseColor("#FE6F7B"),
            Color.parseColor("#67C4FB"),
            Color.parseColor("#FBE36B"),
            Color.parseColor("#FBE36B"),
            Color.parseColor("#65E0A0"),
            Color.parseColor("#CCA6B0D5"),
    };
    
    /**
     * Income palette parallel to incomeIconIds with 6 entries, read by getTypeColor for the income
     * keys.
     */
    public static final int[] incomeColors = {
            Color.parseColor("#EC6065"),
            Color.parseColor("#EDCD37"),
            Color.parseColor("#FE6F7B"),
            Color.parseColor("#00c777"),
            Color.parseColor("#00c777"),
            Color.parseColor("#CCA6B0D5"),
    };
    /**
     * Resolves the localized label by matching the exact key; a null, empty or unmatched key logs
     * an error and yields the consumption label. "evelope" and "evelope_ve" share the red-envelope
     * label, and "other" and "other_ve" share the other label, so a label alone does not tell
     * expense from income.
     */
    public static String getTypeName(String eventName) {
        String name = "";
        if (TextUtils.isEmpty(eventName)) {
            NoteLog.error("Bills", "eventName from database is empty");
            name = getResources().getString(R.string.bill_consumption);
            return name;
        }

        // String switch matching is exact and case-sensitive, so a key without the full
        // "vnd.android.cursor.dir/" prefix falls to the default.
        switch (eventName) {
            case "vnd.android.cursor.dir/consumption":
                name = getResources().getString(R.string.bill_consumption);
                break;
            case "vnd.android.cursor.dir/food":
                name = getResources().getString(R.string.bill_catering);
                break;
            case "vnd.android.cursor.dir/shop":
                name = getResources().getString(R.string.bill_shopping);
                break;
            case "vnd.android.cursor.dir/house":
                name = getResources().getString(R.string.bill_housing);
                break;
            case "vnd.android.cursor.dir/traffic":
                name = getResources().getString(R.string.bill_traffic);
                break;
            case "vnd.android.cursor.dir/communication":
                name = getResources().getString(R.string.bill_communication);
                break;
            case "vnd.android.cursor.dir/entertainment":
                name = getResources().getString(R.string.bill_entertainment);
                break;
            case "vnd.android.cursor.dir/medical":
                name = getResources().getString(R.string.bill_medical);
                break;
            case "vnd.android.cursor.dir/education":
                name = getResources().getString(R.string.bill_education);
                break;
            case "vnd.android.cursor.dir/evelope":
                name = getResources().getString(R.string.bill_red_envelope);
                break;
            case "vnd.android.cursor.dir/travel":
                name = getResources().getString(R.string.bill_travel);
                break;
            case "vnd.android.cursor.dir/investment":
                name = getResources().getString(R.string.bill_investment);
                break;
            case "vnd.android.cursor.dir/lend":
                name = getResources().getString(R.string.bill_loan);
                break;
            case "vnd.android.cursor.dir/repayment":
                name = getResources().getString(R.string.bill_repayment);
                break;
            case "vnd.android.cursor.dir/other":
                name = getResources().getString(R.string.bill_other);
                break;
            case "vnd.android.cursor.dir/salary":
                name = getResources().getString(R.string.bill_salary);
                break;
            case "vnd.android.cursor.dir/financial":
                name = getResources().getString(R.string.bill_wealth_management);
                break;
            case "vnd.android.cursor.dir/evelope_ve":
                name = getResources().getString(R.string.bill_red_envelope);
                break;
            case "vnd.android.cursor.dir/borrow":
                name = getResources().getString(R.string.bill_borrowing);
                break;
            case "vnd.android.cursor.dir/debt":
                name = getResources().getString(R.string.bill_debt_collection);
                break;
            case "vnd.android.cursor.dir/other_ve":
                name = getResources().getString(R.string.bill_other);
                break;
            // The raw stored value is appended to the message so an unexpected key can be traced.
            default:
                NoteLog.error("Bills", " unknow eventName from database" + eventName);
                name = getResources().getString(R.string.bill_consumption);
                break;
        }
        return name;
    }
    
    /**
     * Returns a drawable id from typeIconIds for expense keys and from incomeIconIds for income
     * keys; for example "vnd.android.cursor.dir/borrow" yields incomeIconIds[3]. A null or empty
     * key logs and returns the consumption icon.
     */
    public static int getTypeIconRes(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            NoteLog.error("Bills", "eventName from database is empty");
            return typeIconIds[0];
        }

        switch (eventName) {
            case "vnd.android.cursor.dir/consumption":
                return typeIconIds[0];
            case "vnd.android.cursor.dir/food":
                return typeIconIds[1];
            case "vnd.android.cursor.dir/shop":
                return typeIconIds[2];
            case "vnd.android.cursor.dir/house":
                return typeIconIds[3];
            case "vnd.android.cursor.dir/traffic":
                return typeIconIds[4];
            case "vnd.android.cursor.dir/communication":
                return typeIconIds[5];
            case "vnd.android.cursor.dir/entertainment":
                return typeIconIds[6];
            case "vnd.android.cursor.dir/medical":
                return typeIconIds[7];
            case "vnd.android.cursor.dir/education":
                return typeIconIds[8];
            case "vnd.android.cursor.dir/evelope":
                return typeIconIds[9];
            case "vnd.android.cursor.dir/travel":
                return typeIconIds[10];
            case "vnd.android.cursor.dir/investment":
                return typeIconIds[11];
            case "vnd.android.cursor.dir/lend":
                return typeIconIds[12];
            case "vnd.android.cursor.dir/repayment":
                return typeIconIds[13];
            case "vnd.android.cursor.dir/other":
                return typeIconIds[14];
            case "vnd.android.cursor.dir/salary":
                return incomeIconIds[0];
            case "vnd.android.cursor.dir/financial":
                return incomeIconIds[1];
            case "vnd.android.cursor.dir/evelope_ve":
                return incomeIconIds[2];
            case "vnd.android.cursor.dir/borrow":
                return incomeIconIds[3];
            case "vnd.android.cursor.dir/debt":
                return incomeIconIds[4];
            case "vnd.android.cursor.dir/other_ve":
                return incomeIconIds[5];
            // Unlike the other lookups, an unknown key falls back to the consumption icon without
            // logging.
            default:
                return typeIconIds[0];
        }
    }

    /**
     * Returns a position within the key's own group, 0 to 14 for expense and 0 to 5 for income, so
     * the numbers overlap: "vnd.android.cursor.dir/borrow" and "vnd.android.cursor.dir/house" both
     * give 3. A caller must already know the mode, for example from expenseMode, to pick the
     * expense arrays or the income arrays; null, empty and unknown keys give 0.
     */
    public static int getTypeIndex(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            NoteLog.error("Bills", "eventName from database is empty");
            return 0;
        }

        switch (eventName) {
            case "vnd.android.cursor.dir/consumption":
                return 0;
            case "vnd.android.cursor.dir/food":
                return 1;
            case "vnd.android.cursor.dir/shop":
                return 2;
            case "vnd.android.cursor.dir/house":
                return 3;
            case "vnd.android.cursor.dir/traffic":
                return 4;
            case "vnd.android.cursor.dir/communication":
                return 5;
            case "vnd.android.cursor.dir/entertainment":
                return 6;
            case "vnd.android.cursor.dir/medical":
                return 7;
            case "vnd.android.cursor.dir/education":
                return 8;
            case "vnd.android.cursor.dir/evelope":
                return 9;
            case "vnd.android.cursor.dir/travel":
                return 10;
            case "vnd.android.cursor.dir/investment":
                return 11;
            case "vnd.android.cursor.dir/lend":
                return 12;
            case "vnd.android.cursor.dir/repayment":
                return 13;
            case "vnd.android.cursor.dir/other":
                return 14;
            case "vnd.android.cursor.dir/salary":
                return 0;
            case "vnd.android.cursor.dir/financial":
                return 1;
            case "vnd.android.cursor.dir/evelope_ve":
                return 2;
            case "vnd.android.cursor.dir/borrow":
                return 3;
            case "vnd.android.cursor.dir/debt":
                return 4;
            case "vnd.android.cursor.dir/other_ve":
                return 5;
            default:
                NoteLog.error("Bills", " unknow eventName from database" + eventName);
                return 0;
        }
    }

    /**
     * Same key-to-slot mapping as getTypeIconRes, but into the colour arrays, returning an ARGB
     * int; for example "vnd.android.cursor.dir/debt" gives incomeColors[4]. Null, empty and
     * unknown keys log and return typeColors[0].
     */
    public static int getTypeColor(String eventName){
        if (TextUtils.isEmpty(eventName)) {
            NoteLog.error("Bills", "eventName from database is empty");
            return typeColors[0];
        }

        switch (eventName) {
            case "vnd.android.cursor.dir/consumption":
                return typeColors[0];
            case "vnd.android.cursor.dir/food":
                return typeColors[1];
            case "vnd.android.cursor.dir/shop":
                return typeColors[2];
            case "vnd.android.cursor.dir/house":
                return typeColors[3];
            case "vnd.android.cursor.dir/traffic":
                return typeColors[4];
            case "vnd.android.cursor.dir/communication":
                return typeColors[5];
            case "vnd.android.cursor.dir/entertainment":
                return typeColors[6];
            case "vnd.android.cursor.dir/medical":
                return typeColors[7];
            case "vnd.android.cursor.dir/education":
                return typeColors[8];
            case "vnd.android.cursor.dir/evelope":
                return typeColors[9];
            case "vnd.android.cursor.dir/travel":
                return typeColors[10];
            case "vnd.android.cursor.dir/investment":
                return typeColors[11];
            case "vnd.android.cursor.dir/lend":
                return typeColors[12];
            case "vnd.android.cursor.dir/repayment":
                return typeColors[13];
            case "vnd.android.cursor.dir/other":
                return typeColors[14];
            case "vnd.android.cursor.dir/salary":
                return incomeColors[0];
            case "vnd.android.cursor.dir/financial":
                return incomeColors[1];
            case "vnd.android.cursor.dir/evelope_ve":
                return incomeColors[2];
            case "vnd.android.cursor.dir/borrow":
                return incomeColors[3];
            case "vnd.android.cursor.dir/debt":
                return incomeColors[4];
            case "vnd.android.cursor.dir/other_ve":
                return incomeColors[5];
            default:
                NoteLog.error("Bills", " unknow eventName from database" + eventName);
                return typeColors[0];
        }
    }

    /**
     * Goes through NotesApplication.getInstance(), so that instance must exist before any name
     * lookup; labels follow the application context's configuration at each call.
     */
    private static Resources getResources() {
        Context baseContext = NotesApplication.getInstance().getApplicationContext();
        return baseContext.getResources();
    }

    /**
     * Rebuilds the shared formats so the default locale's separators apply again. For example,
     * 1234.5 prints as "1,234.50" with amountFormat in an English locale. amountFormat, ratioFormat
     * and oneDecimalFormat are replaced.
     */
    public static void refreshFormats() {
        NoteLog.debug("Bills", "--updateFormat--");
        amountFormat = null;
        oneDecimalFormat = null;
        amountFormat = new DecimalFormat("#,##0.00");
        ratioFormat = new DecimalFormat("0.00");
        oneDecimalFormat = new DecimalFormat("0.0");
    }
}
