/*
 * Grants keyword allowances and matches incoming text against keywords. Invite bonuses and promo
 * codes insert keyword rows through DbHandler's sent-list table and record a start timestamp in
 * SettingsHandler; getStopPeriodTime computes an end one month after such a start. A promo code
 * carries its allowance in two fixed character positions, and each applied code is appended to a
 * comma-separated used list that isPromoCodeUsed reads back. isKeywordStatusMatch decides whether
 * a message triggers a keyword-type Status.
 */
package com.zalneren.callsautoresponder.files;

import android.content.Context;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class KeywordUtils {

    /**
     * Inserts keywords under the fixed billing id 3, then stores the current time as the start of
     * the bonus period.
     */
    public static void insertSentInviteBonusKeywords(Context context) {
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "insertSentInviteBonusKeywords");
        }
        DbHandler dbHandler = DbHandler.getInstance(context);
        dbHandler.getSentListTable().insertKeywordsForBilling(3);

        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        settingsHandler.saveLong("invite_send_bonus_keywords_start_time", System.currentTimeMillis(), true);
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "save INVITE_SENT_BONUS_KEYWORDS_START_TIME=" + (new Date(System.currentTimeMillis())).toString());
        }
    }

    /**
     * Adds one calendar month to startTime in the default time zone. Calendar clamps the day, so a
     * January 31 start ends on the last day of February.
     */
    public static long getStopPeriodTime(long startTime, int keywordsValidityInMonth){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        cal.add(Calendar.MONTH, 1);
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "getStopPeriodTime cal=" + cal.toString());
        }
        return cal.getTimeInMillis();
    }

    /**
     * Same steps as the sent-invite bonus, but with billing id 4 and its own start-time key.
     */
    public static void insertReceiveInviteBonusKeywords(Context context) {
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "insertReceiveInviteBonusKeywords");
        }
        DbHandler dbHandler = DbHandler.getInstance(context);
        dbHandler.getSentListTable().insertKeywordsForBilling(4);

        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        settingsHandler.saveLong("invite_receive_bonus_keywords_start_time", System.currentTimeMillis(), true);
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "save INVITE_RECEIVE_BONUS_KEYWORDS_START_TIME=" + (new Date(System.currentTimeMillis())).toString());
        }
    }

    public static boolean isPromoCodeUsed(Context context, String promoCode) {
        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        // The list is built by insertPromoCode with a leading comma. The match is exact and
        // case-sensitive, so "abcDefgW" and "ABCDEFGW" count as different codes.
        String[] promoCodes = settingsHandler.getString("promo_code_used", "").split(",");
        for (String code : promoCodes) {
            if (code.equals(promoCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Insert promo code to db and return Integer[]{keywordNumber, monthCount}
     */
    public static Integer[] insertPromoCode(Context context, String promoCode) {
        // Does not check isPromoCodeUsed itself. Returns null when the code fails to parse or when
        // the billing insert gives a non-positive id; in either case nothing is saved to settings.
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "insertPromoCode promoCode=" + promoCode);
        }
        Integer[] keywordNumberAndMonthCount = parsePromoCode(promoCode);
        if (keywordNumberAndMonthCount == null) {
            return null;
        }

        DbHandler dbHandler = DbHandler.getInstance(context);
        // The billing row's id is narrowed to int and then passed as the billing id for the
        // sent-list keyword insert.
        int keywordId = (int) dbHandler.getKeywordTable().insertBilling(keywordNumberAndMonthCount[0], keywordNumberAndMonthCount[1]);

        if (keywordId > 0) {
            dbHandler.getSentListTable().insertKeywordsForBilling(keywordId);
            SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
            // Start time and billing id are saved with false; only the final used-code write
            // passes true, to saveString.
            settingsHandler.saveLong("promo_code_keywords_start_time", System.currentTimeMillis(), false);
            settingsHandler.saveInt("promo_code_keywords_billing_id", keywordId, false);

            String promocodeUsed = settingsHandler.getString("promo_code_used", "");
            // Appends with a leading comma, so an empty list plus "xxxBxxxW" becomes ",xxxBxxxW".
            promocodeUsed += "," + promoCode;
            settingsHandler.saveString("promo_code_used", promocodeUsed, true);

            if (Logger.DEBUG) {
                Logger.log("KeywordUtils", "save PROMOCODE_KEYWORDS_START_TIME=" + System.currentTimeMillis());
            }

            return keywordNumberAndMonthCount;
        } else {
            return null;
        }
    }

    /**
     * return Integer[]{keywordNumber, monthCount}
     */
    private static Integer[] parsePromoCode(String promoCode) {
        // Only the 4th and 8th characters matter; all others, and anything past the 8th, are
        // ignored. Example: "xxxBxxxW" maps B to 2 keywords and W to 12 months, giving {2, 12}.
        if (TextUtils.isEmpty(promoCode) || promoCode.length() < 8) {
            return null;
        }

        // keywords number is encoded in the 4th character
        Integer keywordsNumber = extractKeywordNumber(promoCode.charAt(3));
        // The Integer is unboxed before comparing with -1, so this is a value check, not a
        // reference check.
        if (keywordsNumber == -1) {
            if (Logger.DEBUG) {
                Logger.log("KeywordUtils", "encriptPromocode keyword number error");
            }
            return null;
        }

        // months count is encoded in the 8th character
        Integer monthsCount = extractMonthsCount(promoCode.charAt(7));

        if (monthsCount == -1) {
            if (Logger.DEBUG) {
                Logger.log("KeywordUtils", "encript Promocode months count error");
            }
            return null;
        }

        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "encriptPromocode keywordsNumber=" + keywordsNumber + " monthsCount=" + monthsCount);
        }

        return new Integer[]{keywordsNumber, monthsCount};
    }

    /**
     * Case-insensitive letter map: A=1, B=2, C=3, D=4, F=5, J=10, R=50, U=Integer.MAX_VALUE. Any
     * other character, such as E or a digit, gives -1.
     */
    private static Integer extractKeywordNumber(char keywordNumberChar) {
        Integer keywordNumber = -1;

        switch (keywordNumberChar) {
            case 'A':
            case 'a': keywordNumber = 1; break;
            case 'B':
            case 'b': keywordNumber = 2; break;
            case 'C':
            case 'c': keywordNumber = 3; break;
            case 'd':
            case 'D': keywordNumber = 4; break;
            case 'f':
            case 'F': keywordNumber = 5; break;
            case 'J':
            case 'j': keywordNumber = 10; break;
            case 'R':
            case 'r': keywordNumber = 50; break;
            case 'u':
            case 'U': keywordNumber = Integer.MAX_VALUE; break;
        }

        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "extract Keyword Number=" + keywordNumber);
        }

        return keywordNumber;
    }

    /**
     * Case-insensitive map: P=1, R=3, W=12, Z=Integer.MAX_VALUE; anything else gives -1. R means 3
     * here but 50 in the keyword position.
     */
    private static Integer extractMonthsCount(char monthsCountChar) {
        Integer billingsCount = -1;

        switch (monthsCountChar) {
            case 'p':
            case 'P': billingsCount = 1; break;
            case 'r':
            case 'R': billingsCount = 3; break;
            case 'W':
            case 'w': billingsCount = 12; break;
            case 'Z':
            case 'z': billingsCount = Integer.MAX_VALUE; break;
        }

        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "extract Months Count="+ billingsCount);
        }

        return billingsCount;
    }

    /**
     * return true if keywordString contain words in message.
     * @param keyStatus - object with keywordstring
     * @param message - incoming message text
     */
    public static boolean isKeywordStatusMatch(Status keyStatus, String message){

        // Only statuses with type 3 and with non-empty keywords and message are considered;
        // everything else returns false.
        if (keyStatus == null || keyStatus.getType() != 3 || TextUtils.isEmpty(keyStatus.getKeyWords()) || TextUtils.isEmpty(message)) {
            if (Logger.DEBUG) {
                Logger.log("KeywordUtils", "isKeywordStatusMatch FALSE.");
            }
            return false;
        }

        // Keywords are comma-separated and each is trimmed before use, so "stop, quit" tests stop
        // and quit.
        String[] keywords = keyStatus.getKeyWords().split(",");

        for (String word : keywords) {
            if (Logger.DEBUG) {
                Logger.log("KeywordUtils", "isKeywordStatusMatch key=" + word + " text="+ message + " isKeywordCanBePart=" +keyStatus.isKeywordCanBePart());
            }

            // exact match
            if (word.trim().equalsIgnoreCase(message.trim())) {
                if (Logger.DEBUG) {
                    Logger.log("KeywordUtils", "isKeywordStatusMatch TRUE. text exactly match.");
                }
                return true;
            }
            // match word inside sentence
            if (keyStatus.isKeywordCanBePart()) {
                String keywordInMiddle =" "+word.trim()+" ";
                // Message and keyword are both lowercased, so every partial check ignores case.
                if (message.toLowerCase().indexOf(keywordInMiddle.toLowerCase()) >= 0){
                    if (Logger.DEBUG) {
                        Logger.log("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the middle of text");
                    }
                    return true;
                }

                String keywordFirst = word.trim().toLowerCase()+" ";
                if (message.toLowerCase().startsWith(keywordFirst)) {
                    if (Logger.DEBUG) {
                        Logger.log("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the start of text");
                    }
                    return true;
                }

                String keywordEnd = " " + word.trim().toLowerCase();
                if (message.toLowerCase().endsWith(keywordEnd)) {
                    if (Logger.DEBUG) {
                        Logger.log("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the end of text");
                    }
                    return true;
                }

                // word after whitespace, then optional whitespace and one punct symbol
                String regexNotFirst =".*[\\s\\n]+"+Pattern.quote(word.trim().toLowerCase())+"[\\s\\n]*[\\p{Punct}].*";
                // Pattern.quote makes a keyword like c++ literal. Trace: keyword stop with message
                // "Please stop!" fails the three space checks because of the "!", but here
                // whitespace, stop, then "!" is found, so it matches.
                if (Pattern.compile(regexNotFirst).matcher(message.toLowerCase()).find()){
                    if (Logger.DEBUG) {
                        Logger.log("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the regex not in the start");
                    }
                    return true;
                }

                // word at the start, then optional whitespace and one punct symbol
                String regexInFirst = Pattern.quote(word.trim().toLowerCase())+"[\\s\\n]*[\\p{Punct}].*";
                // matches() must cover the whole message, so the keyword has to start it, as in
                // "Stop." or "stop,please".
                if (Pattern.compile(regexInFirst).matcher(message.toLowerCase()).matches()) {
                    if (Logger.DEBUG) {
                        Logger.log("KeywordUtils", "isKeywordStatusMatch TRUE. keyword in the regex in the start");
                    }
                    return true;
                }

            }
        }

        // Reached only when no keyword matched in any of the enabled ways.
        if (Logger.DEBUG) {
            Logger.log("KeywordUtils", "isKeywordStatusMatch FALSE. Not found.");
        }
        return false;

    }

}
