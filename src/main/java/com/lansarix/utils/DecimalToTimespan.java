/*
 * Turns a shift's start and end times plus a day factor into a start and end pair in HH:mm:ss
 * form. getValues measures the shift with getTotalTimeInOut and converts that to decimal hours. It
 * then scales the figure by nod, turns the product back into hours and minutes, and adds it to the
 * shift start with getSumOfTime; sums past 24 hours are wrapped through getDateTimeDiff. The list
 * and date formatters are static and shared by every call, so getValues clears the list before
 * filling it.
 */
package com.lansarix.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DecimalToTimespan {
    /**
     * Reassigned on every getTotalTimeInOut call.
     */
    private static SimpleDateFormat formatter = null;

    private static ArrayList<String> sumTimes = new ArrayList<>();

    /**
     * Lenient by default, so "24:00:00" parses as midnight of the following day, which
     * getDateTimeDiff relies on for wrapping.
     */
    private static SimpleDateFormat formatDateTime = new SimpleDateFormat("HH:mm:ss");

    /**
     * Example: nod 0.5 with "08:00:00" to "17:00:00" gives a 9.00-hour shift and 4.5 scaled hours,
     * which becomes "04:30:00"; added to the start, that returns ("08:00:00", "12:30:00").
     */
    public static DTRCollections getValues(final double nod, final String shiftIn, final String shiftOut) {
        double decHhValue = 0;
        double totalShiftHours = 0.00;
        int intHhValue = 0;

        sumTimes.clear();

        totalShiftHours = nod * convertTimeToDec(getTotalTimeInOut(shiftIn, shiftOut));

        // Building from the decimal string keeps the fraction exact, so 1.1 splits into 1 and 0.1,
        // which is 6 minutes.
        final BigDecimal bigDecimal = new BigDecimal(String.valueOf(totalShiftHours));
        intHhValue = bigDecimal.intValue();
        decHhValue = Double.parseDouble(bigDecimal.subtract(new BigDecimal(intHhValue)).toPlainString()) * 60;

        // Minutes are rounded HALF_EVEN, so a fraction near a whole hour can give "xx:60:00";
        // getSumOfTime carries that into the hour.
        sumTimes.addAll(Arrays.asList(shiftIn, String.format("%02d", intHhValue) + ":" + String.format("%02d", (int) roundDecimal(decHhValue)) + ":00"));

        // When nod is exactly 2, both values are the shift start.
        return new DTRCollections(shiftIn, (nod == 2) ? shiftIn : getSumOfTime(sumTimes));
    }

    /**
     * Returns "" when either bound is null or unparseable; hours are not reduced modulo 24.
     */
    private static String getDateTimeDiff(final String start, final String end) {

        String totalHrs = "";

        Date d1 = null;
        Date d2 = null;

        try {

            if (start != null && end != null) {
                d1 = formatDateTime.parse(start);
                d2 = formatDateTime.parse(end);

                //in milliseconds
                final long diff = d2.getTime() - d1.getTime();

                final long diffSeconds = diff / 1000 % 60;
                final long diffMinutes = diff / (60 * 1000) % 60;
                final long diffHours = diff / (60 * 60 * 1000);
                final long diffDays = diff / (24 * 60 * 60 * 1000);

                totalHrs = format(diffHours) + ":" + format(diffMinutes) + ":" + format(diffSeconds);
            }

        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return totalHrs;

    }

    /**
     * Every entry must have three colon-separated integer fields; all are summed as seconds and
     * then split back into hours, minutes and seconds.
     */
    private static String getSumOfTime(final ArrayList<String> timestampsList) {
        long tm = 0;
        for (final String tmp : timestampsList) {
            final String[] arr = tmp.split(":");
            tm += Integer.parseInt(arr[2]);
            tm += 60 * (Integer.parseInt(arr[1]));
            tm += 60 * 60 * (Integer.parseInt(arr[0]));
        }

        final long hh = tm / 3600;
        tm %= 3600;
        final long mm = tm / 60;
        tm %= 60;
        final long ss = tm;

        // A total of 26:15:00 becomes the difference from 24:00:00, which is "02:15:00"; only one
        // day is subtracted.
        return (hh >= 24) ? getDateTimeDiff("24:00:00", format(hh) + ":" + format(mm) + ":" + format(ss)) : format(hh) + ":" + format(mm) + ":" + format(ss);
    }

    private static String format(final long s) {
        if (s < 10) {
            return "0" + s;
        } else {
            return "" + s;
        }
    }

    /**
     * Returns "00:00:00" if either time lacks a colon. For "08:00:00" to "17:00:00" the difference
     * is 9 hours.
     */
    private static String getTotalTimeInOut(final String in, final String out) {
        long diffHours = 0;
        long diffMinutes = 0;
        long diffSeconds = 0;
        String totalHours = "";

        try {
            if (in.contains(":") && out.contains(":")) {
                formatter = new SimpleDateFormat("HH:mm:ss");
                final Date tin = formatter.parse(in);
                final Date tout = formatter.parse(out);
                final long timeDiff = tout.getTime() - tin.getTime();
                diffSeconds = timeDiff / 1000 % 60;
                diffHours = timeDiff / (60 * 60 * 1000) % 24;
                diffMinutes = timeDiff / (60 * 1000) % 60;

                // Reparsing and formatting zero-pads the fields, turning "9:0:0" into "09:00:00".
                totalHours = new SimpleDateFormat("HH:mm:ss").format(formatter.parse(diffHours + ":" + diffMinutes + ":" + diffSeconds));
            } else {
                totalHours = "00:00:00";
            }

        } catch (final ParseException ex) {
            Logger.getLogger(DecimalToTimespan.class.getName()).log(Level.SEVERE, null, ex);
        }

        return totalHours;
    }

    /**
     * Uses DecimalFormat's default HALF_EVEN rounding, so 29.5 rounds to 30 and 30.5 rounds to 30.
     */
    private static double roundDecimal(final double value) {
        return Double.parseDouble(new DecimalFormat("###0").format(value));
    }

    private static double roundTwoDecimal(final double value) {
        return Double.parseDouble(new DecimalFormat("###0.00").format(value));
    }

    /**
     * Convert Timespan to Decimal
     */
    private static double convertTimeToDec(final String totalTime) {
        double hh = 0;
        double mm = 0;
        double ss = 0;
        // "08:20:00" becomes 8 + 20/60 = 8.333…, which is rounded to 8.33.
        final String[] arr = totalTime.split(":");

        hh = Double.parseDouble(arr[0]);
        mm = Double.parseDouble(arr[1]);
        ss = Double.parseDouble(arr[2]);
        return roundTwoDecimal((hh + ((mm * 1.00) / 60) + ((ss * 1.00) / 3600)));
    }

    /**
     * Convert Timespan (HH:mm:ss) to decimal hours
     */
    private static double convertDecToTime(final String totalTime) {
        double hh = 0;
        double mm = 0;
        double ss = 0;
        // Same arithmetic as convertTimeToDec: "09:30:00" yields 9.5.
        final String[] arr = totalTime.split(":");

        hh = Double.parseDouble(arr[0]);
        mm = Double.parseDouble(arr[1]);
        ss = Double.parseDouble(arr[2]);

        return roundTwoDecimal((hh + ((mm * 1.00) / 60) + ((ss * 1.00) / 3600)));
    }
}
