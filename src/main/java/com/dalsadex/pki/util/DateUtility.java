package com.dalsadex.pki.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date conversions for the server date passed to the component.
 */
public class DateUtility {

    /**
     * Longest form first: parse(String) accepts a matching prefix and ignores the rest, so trying
     * "dd/MM/yyyy" first would drop any time.
     */
    private static final String[] PATTERNS = {"dd/MM/yyyy HH:mm Z", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"};

    public static String getDateStringFromDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @param date in "dd/MM/yyyy HH:mm Z", "dd/MM/yyyy HH:mm" or "dd/MM/yyyy"
     * @return Date
     * @throws ParseException when no form matches
     */
    public static Date getDateFromString(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("Date is null", 0);
        }
        for (int i = 0; i < PATTERNS.length; i++) {
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERNS[i]);
            // Non-lenient parsing rejects out-of-range fields such as day 31 of month 02.
            sdf.setLenient(false);
            try {
                return sdf.parse(date.trim());
            } catch (ParseException ex) {
                // try the next form
            }
        }
        throw new ParseException("Unparseable date: " + date, 0);
    }
}
