/*
 * String-based money and rate helpers that parse with BigDecimal and format with DecimalFormat,
 * converting between yuan and fen (1 yuan = 100 fen), formatting amounts and yields, and
 * validating input. Most methods catch any parse failure, log it and return a fallback string
 * instead of throwing.
 */
package com.mivaro.mobile.epa.kits.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 移动收银台金额工具
 */
public class AmountUtils {

    /**
     * 将元为单位转换为分 （乘100）
     */
    public static String convertY2F(String amount) {
        String currency = "";
        try {
            if (TextUtils.isEmpty(amount)) {
                return "";
            }
            BigDecimal HUNDRED = BigDecimal.valueOf(100);
            // DecimalFormat rounds half-even, so '0.125' yuan becomes 12.500 and formats as '12',
            // while '12.346' becomes 1234.6 and formats as '1235'.
            BigDecimal bigDecimal = HUNDRED.multiply(new BigDecimal(amount));
            DecimalFormat format = new DecimalFormat("#0");
            currency = format.format(bigDecimal);
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
        return currency;
    }

    /**
     * 将分为单位的转换为元 （除100 并保留两位小数）
     */
    public static String convertF2Y(String amount) {
        String currency = "";
        try {
            if (!TextUtils.isEmpty(amount)) {
                BigDecimal bigDecimal = new BigDecimal(amount);
                BigDecimal HUNDRED = BigDecimal.valueOf(100);
                // Dividing by 100 always terminates, so divide without a scale cannot throw here;
                // '12345' fen gives '123.45' and '5' gives '0.05'.
                BigDecimal bigDecimal1 = bigDecimal.divide(HUNDRED);
                DecimalFormat format = new DecimalFormat("#0.00");
                currency = format.format(bigDecimal1);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
        return currency;
    }

    /**
     * BigDecimal方式比较
     *
     * @return 负数 base<value   0  相等  正数 base>value
     */
    public static int compare(String base, String value) {
        BigDecimal baseBigDecimal;
        BigDecimal valueBigDecimal;
        try {
            baseBigDecimal = new BigDecimal(base);
            valueBigDecimal = new BigDecimal(value);
        } catch (Exception e) {
            LogUtils.logException(e);
            // Null or non-numeric input also returns -1, the same result as base being smaller.
            return -1;
        }
        return baseBigDecimal.compareTo(valueBigDecimal);
    }

    /**
     * BigDecimal加法
     */
    public static String addAmount(String sourceA, String sourceB) {
        String result = "";
        try {
            // Both inputs are in fen and the sum is in yuan: '150' and '275' give 1.50 + 2.75 =
            // '4.25'; an empty input becomes '' and makes the whole result ''.
            BigDecimal resultBigDecimal = new BigDecimal(AmountUtils.convertF2Y(sourceA)).add(new BigDecimal(AmountUtils.convertF2Y(sourceB)));
            DecimalFormat format = new DecimalFormat("#0.00");
            result = format.format(resultBigDecimal);
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
        return result;
    }

    /**
     * 对金额进行格式化
     * 1000 -> 1,000.00
     */
    public static String amountFormat(String amount) {
        String currency = "";
        try {
            if (TextUtils.isEmpty(amount)) {
                return "";
            }
            BigDecimal bigDecimal = new BigDecimal(amount);
            // Groups of three digits with two decimals, e.g. 1234567.8 gives '1,234,567.80'.
            DecimalFormat format = new DecimalFormat("##,##0.00");
            currency = format.format(bigDecimal);
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
        return currency;
    }

    /**
     * 对金额进行格式化
     * 1000 -> 1000.00
     */
    public static String amountFormatString(String amount) {
        String currency = "";
        try {
            if (TextUtils.isEmpty(amount)) {
                return "";
            }
            BigDecimal bigDecimal = new BigDecimal(amount);
            DecimalFormat format = new DecimalFormat("#0.00");
            currency = format.format(bigDecimal);
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
        return currency;
    }

    /**
     * 七日年化加%
     * 0.03 -> 3.0000%
     */
    public static String sevenDayBenefitFormat(String income) {
        String yearBenefit = "";
        try {
            LogUtils.d("income:" + income);
            BigDecimal bigDecimal = new BigDecimal(income);
            // The % suffix multiplies by 100 before rounding to four places; unparsable or null
            // input yields '0.0000%'.
            DecimalFormat format = new DecimalFormat("#0.0000%");
            yearBenefit = format.format(bigDecimal);
        } catch (Exception e) {
            LogUtils.logException(e);
            yearBenefit = "0.0000%";
        }
        return yearBenefit;
    }

    /**
     * 万份收益不加%
     * 0.8341601 -> 0.8342
     */
    public static String tenThousandBenefitFormat(String income) {
        String tenThousandBenefit = "";
        try {
            LogUtils.d("income:" + income);
            BigDecimal bigDecimal = new BigDecimal(income);
            // Unparsable or null input falls back to '0.0000' rather than an empty string.
            DecimalFormat format = new DecimalFormat("#0.0000");
            tenThousandBenefit = format.format(bigDecimal);
        } catch (Exception e) {
            LogUtils.logException(e);
            tenThousandBenefit = "0.0000";
        }
        return tenThousandBenefit;
    }

    /**
     * 判断是否是合法的字符串数字
     */
    public static boolean isNumber(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return false;
        }
        // Accepts a non-negative integer with no leading zero, or 0, optionally followed by a
        // point and up to two decimals: '12', '0.5', '12.' and '12.34' match, while '012', '1.234'
        // and '-1' do not.
        Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"); // 判断输入的数字
        Matcher matcher = pattern.matcher(amount);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }


}
