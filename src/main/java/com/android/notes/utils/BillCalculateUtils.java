/*
 * Evaluates a calculator-style expression holding at most one addition or subtraction of two
 * decimal numbers, using exact BigDecimal arithmetic. calculateResult checks isPureNumber first,
 * drops a dangling trailing operator, and otherwise splits at the operator, parses both sides and
 * passes the sum or difference through isOverTheLimit. calculateResultToSave only tidies the text
 * for storing. In every method a leading "-" is taken as the sign of the first number, not as an
 * operator.
 */
package com.android.notes.utils;

import java.math.BigDecimal;

/**
 * 计算结果
 * 可以计算：整数，小数，两个数相加相减
 */
public class BillCalculateUtils {
    private static final String TAG = "BillCalculateUtils";
    /**
     * Returned instead of a number when the result's integer part is longer than OVERLIMIT digits,
     * so callers must check for this marker before treating the result as numeric.
     */
    private static final String OVER_THE_LIMIT = "over_the_limit";
    private static final String ZERO = "0";
    private static final String PLUS = "+";
    private static final String SUB = "-";
    private static final String POINT = ".";
    private static final int OVERLIMIT = 8;//超过8位

    public static String calculateResult(String mExpress) {
        String result = mExpress;
        // e.g. "9.2" or "-3" is returned exactly as typed, with no parsing or normalisation.
        if(isPureNumber(mExpress)) {//纯数字，不包含"+"或"-"
            Logger.debug(TAG, "calculateResult, the equation is pure num, not contains + or - !");
            return result;
        }

        // A trailing operator is dropped without evaluating anything: "3+" gives "3" and "-3-"
        // gives "-3".
        if(mExpress.endsWith(PLUS) || mExpress.endsWith(SUB)) {
            Logger.debug(TAG, "calculateResult end with + or - , delete + or -.");
            result = mExpress.substring(0, mExpress.length() - 1);
        } else {
            BigDecimal num1; // 被操作数
            BigDecimal num2; // 操作数
            BigDecimal resDecimal = new BigDecimal(0); // 返回结果
            String operation = "";
            String operNum1 = "";
            String operNum2 = "";
            int operIndex = -1;
            String temp = mExpress; // 临时表达式
            if(mExpress.startsWith(SUB)) {
                Logger.debug(TAG, "calculateResult start with -, first num a negative number.");
                temp = mExpress.substring(1);
            }
            if(temp.contains(PLUS)) { // 包含+号，单独获取加号，保证后面的-号为负号
                operation = PLUS;
            } else if(temp.contains(SUB)) { // 包含-号
                operation = SUB;
            }
            // Splitting at the first operator after any leading sign keeps the sign on each
            // number. "-3-2" splits into "-3" and "2", giving -5. "3+-2" splits into "3" and "-2",
            // giving 1.
            operIndex = temp.indexOf(operation) + (mExpress.length() - temp.length());
            // The offset added to operIndex is 1 when a leading "-" was removed and 0 otherwise,
            // so the index points into mExpress. For "-3-2", temp is "3-2", indexOf gives 1 and
            // operIndex becomes 2.
            if(operIndex >= 0 && operIndex < mExpress.length()) {
                operNum1 = mExpress.substring(0, operIndex);

                // A lone "." on either side counts as 0, so ".+5" gives 5.
                if(POINT.equals(operNum1)) {
                    operNum1 = ZERO;
                }
                operNum2 = mExpress.substring(operIndex + 1);
                if(POINT.equals(operNum2)) {//例如3+.，此时第二个数认为是0
                    operNum2 = ZERO;
                }
                // Text that BigDecimal cannot parse makes the whole result "0". An example is
                // "--3", whose first part is just "-".
                try {
                    num1 = new BigDecimal(operNum1);
                    num2 = new BigDecimal(operNum2);
                } catch (NumberFormatException e) {
                    Logger.errorWithTrace(TAG, "---calculateResult NumberFormatException FAILED---", e);
                    return ZERO;
                }

                if(PLUS.equals(operation)) {
                    resDecimal = num1.add(num2);
                } else if(SUB.equals(operation)){
                    resDecimal = num1.subtract(num2);
                }
                // BigDecimal keeps the larger scale of the two operands, so "1.5+2.50" gives
                // "4.00".
                result = resDecimal.toString();
                // e.g. "99999999+1" gives 100000000, whose nine integer digits exceed OVERLIMIT.
                if (isOverTheLimit(result)) {
                    Logger.error(TAG,"calculateResult result over the " + OVERLIMIT + " limit !");
                    result = OVER_THE_LIMIT;
                }
            } else {
                // Falls back to "0" whenever the computed operator position lies outside the
                // expression.
                result = ZERO;
                Logger.error(TAG,"calculateResult operIndex IndexOutOfBounds error, operation: " + operation
                        + ", operIndex: " + operIndex + ", return 0!");
            }
        }

        return result;
    }

    /**
     * 保存时表达式转为结果，去除末尾的运算符，末尾的小数点要补0
     * @param mExpress 表达式
     * @return 计算结果
     */
    public static String calculateResultToSave(String mExpress) {
        String result = mExpress;

        // Only one trailing character is handled and nothing is evaluated: "3+" becomes "3", "3."
        // becomes "3.00", and "3+2" is returned unchanged.
        if(mExpress.endsWith(PLUS) || mExpress.endsWith(SUB)) {
            Logger.debug(TAG, "calculateResultToSave end with + or -, delete + or -");
            result = mExpress.substring(0, mExpress.length() - 1);
        } else if(mExpress.endsWith(POINT)) {
            Logger.debug(TAG, "calculateResultToSave end with . , add 00");
            result = mExpress + "00";
        }
        return result;
    }

    /**
     * 判断最后一个数是否为小数
     * @param mExpress 表达式
     * @return true 为整数; false 为小数
     */
    public static boolean isLastNumberInteger(String mExpress) {
        // Only the text after the first "+" (or, without one, after the first "-" past any
        // leading sign) is checked for a point. For "3+-2.5" it checks "-2.5" and returns false.
        String temp = mExpress;
        if(temp.startsWith(SUB)) {
            temp = temp.substring(1);
        }
        if(temp.contains(PLUS)) { // 包含+号，单独获取加号，保证后面的-号为负号
            temp = temp.substring(temp.indexOf(PLUS) + 1);
        } else if(temp.contains(SUB)) { // 包含-号
            temp = temp.substring(temp.indexOf(SUB) + 1);
        }
        return !temp.contains(POINT);
    }

    /**
     * 判断是否为纯数字，例如 9.2 或 -3
     * @param mExpress 表达式
     * @return true 是纯数字； false 不是纯数字
     */
    public static boolean isPureNumber(String mExpress) {
        String temp = mExpress;
        if(temp.startsWith(SUB)) {
            temp = temp.substring(1);
        }
        // A leading "-" alone does not make the text an expression: "-3" is pure, while "3-2" and
        // "-3+2" are not.
        return !(temp.contains(PLUS) || temp.contains(SUB));
    }

    /**
     * 计算结果是否超过8位
     * @param result 计算结果
     * @return true: 超过8位 false: 未超过8位
     */
    private static boolean isOverTheLimit(String result) {
        boolean isOverLimit = false;
        String temp = result;
        if(temp.startsWith(SUB)) {
            temp = temp.substring(1);
        }
        // Only digits before the point count and the sign is ignored. "-123456789.5" checks
        // "123456789", which has nine digits, so it is over the limit.
        int index = temp.indexOf(POINT);
        if(index >= 0) {
            temp = temp.substring(0, index);
        }
        if (temp.length() > OVERLIMIT) {
            isOverLimit = true;
        }
        Logger.debug(TAG, "isOverTheLimit isOverTheLimit: " + isOverLimit);
        return isOverLimit;
    }
}
