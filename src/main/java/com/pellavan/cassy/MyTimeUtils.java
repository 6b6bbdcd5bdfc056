/*
 * Converts between epoch milliseconds and the strings the app shows or reads: 12-hour clock entry,
 * relative list timestamps and elapsed-time labels. Typed clock text is checked by validateTime
 * and applied to a Calendar by setTimeFromEditText with an AM flag. isAM can derive that flag from
 * a stored time, and appFieldFormat gives the matching h:mm text. Durations go through
 * elapsedTime, which splits them into a four-slot array, and then formatElapsedTime, which renders
 * that array in one of two styles.
 */
package com.pellavan.cassy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyTimeUtils {

    public static final int MILLIS = 0;
    public static final int SECONDS = 1;
    public static final int MINUTE = 2;
    public static final int HOUR = 3;
    /**
     * The unit codes are not in declaration order: DAY_OF_THE_WEEK is 4 and DAY_OF_THE_MONTH is 5.
     */
    public static final int DAY_OF_THE_MONTH = 5;
    public static final int DAY_OF_THE_WEEK = 4;
    public static final int DAY_OF_THE_YEAR = 6;
    public static final int WEEK_OF_THE_MONTH = 7;
    public static final int WEEK_OF_THE_YEAR = 8;
    public static final int MONTH = 9;
    public static final int YEAR = 10;

    /**
     * Style selectors for formatElapsedTime: 1 lists every nonzero unit in words, and 2 shows only
     * the largest nonzero unit with a one-letter suffix.
     */
    public static final int ELAPSED_TIME_FORMAT_FULL_SINGLE_LINE = 1;
    public static final int ELAPSED_TIME_FORMAT_MATCHVIEW = 2;


    /**
     * Unit lengths used by elapsedTime's repeated subtraction; each is the previous one times 60,
     * 60, 24 and 7.
     */
    public static final long MINUTE_IN_MILLIS = 60000;
    public static final long HOUR_IN_MILLIS = 3600000;
    public static final long DAY_IN_MILLIS = 86400000;
    public static final long WEEK_IN_MILLIS = 604800000;

    public static final SimpleDateFormat monthDayAbbreviatedFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
    public static final SimpleDateFormat hourMinuteAMPMFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * The embedded newline puts the date and the time on separate lines; waitingListFormat uses it
     * for dates older than yesterday.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d\nh:mm a", Locale.getDefault());
    public static final SimpleDateFormat dateTimeSingleLineFormat = new SimpleDateFormat("MMM d h:mm a", Locale.getDefault());
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    public static final SimpleDateFormat monthYear = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

    //Returns current time in milliseconds from epoch
    public static long getTimeInMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String stringTimeInMilli() {
        return Long.toString(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Sets only HOUR_OF_DAY and MINUTE from 12-hour text, leaving date, seconds and milliseconds
     * as they were. Text length picks the shape: 1 or 2 is an hour alone, 4 is h:mm and 5 is
     * hh:mm. PM adds 12 except to 12, which stays 12, and AM turns 12 into 0. For example, "7:30"
     * PM gives 19:30 and "12:05" AM gives 00:05. Other lengths set 00:00, and non-digit text makes
     * parseInt throw NumberFormatException.
     */
    public static void setTimeFromEditText(Calendar calendar, boolean am, String timeText){
        int hours = 0;
        int minutes = 0;


        switch (timeText.length()){
            case 1:
                if(am){
                    hours = Integer.parseInt(timeText);}
                else hours = Integer.parseInt(timeText) + 12;
                minutes = 0;
                break;
            case 2:
                //simply check for 12
                if(Integer.parseInt(timeText) == 12){
                    if(am)hours = 0;
                    else if(!am) hours = 12;
                }else if(am){
                    hours = Integer.parseInt(timeText);
                }else if(!am){
                    hours = Integer.parseInt(timeText) + 12;
                }
                minutes = 0;
                break;
            case 4:
                // A one-digit hour can never be 12, so this branch needs no special case; minutes
                // are everything after the colon at index 1.
                if(am)hours = Integer.parseInt(timeText.substring(0,1));
                else if(!am) hours = Integer.parseInt(timeText.substring(0,1)) + 12;
                minutes = Integer.parseInt(timeText.substring(2));
                break;
            case 5:
                //simply check for 12
                if(Integer.parseInt(timeText.substring(0,2)) == 12){
                    if(am)hours = 0;
                    else if(!am) hours = 12;
                }else if(am){
                    hours = Integer.parseInt(timeText.substring(0,2));
                }else if(!am){
                    hours = Integer.parseInt(timeText.substring(0,2)) + 12;
                }
                minutes = Integer.parseInt(timeText.substring(3));
                break;
        }

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

    }


    /*
    acceptEmpty lets the function be reused for validation
    even if the field is left blank
     */

    public static boolean validateTime(String timeString, boolean acceptEmpty){
        // Starts false, so every shape or parse failure not explicitly accepted returns invalid.
        boolean isValid = false;
        // Length 3 and lengths over 5 are always rejected; empty text passes only when acceptEmpty
        // is set.
        switch(timeString.length()){
            case 0:
                if(acceptEmpty) isValid = true;
                break;
            case 1:
                //valid if 1-9
                try{
                    // A lone "0" fails the >= 1 test, and a non-digit makes parseInt throw,
                    // leaving isValid false.
                    if(Integer.parseInt(timeString) >= 1 )isValid = true;
                }  catch(Exception e){
                    break;
                }
                break;
            case 2:
                //valid if 10-12;
                try{
                    int hours = Integer.parseInt(timeString);

                    // Leading-zero hours such as "09" fail, because only 10, 11 and 12 pass.
                    if(hours >= 10 && hours <=12 ) isValid = true;
                }  catch(Exception e){
                    isValid = false;
                    break;
                }
                break;
            case 3:
                break;
            case 4:
                //valid if h:mm
                int hours;
                try{
                    hours = Integer.parseInt(timeString.substring(0,1));
                } catch (Exception e){
                    isValid = false;
                    break;
                }

                // The colon must sit at index 1, so "12:3" is rejected: it has four characters but
                // its colon is at index 2. Hour 0 is rejected too.
                if(timeString.indexOf(":") != 1 || hours < 1 ) isValid = false;
                else {
                    try{
                        // Minutes must parse to 0–59: "1:75" fails the range, and "1:5a" throws
                        // and is rejected.
                        if(!(Integer.parseInt(timeString.substring(2)) < 0) && !(Integer.parseInt(timeString.substring(2)) > 59))isValid = true;
                    }catch(Exception e){
                        break;
                    }
                }

                break;
            case 5:
                //valid if hh:mm
                try{
                    hours = Integer.parseInt(timeString.substring(0,2));
                } catch (Exception e){
                    isValid = false;
                    break;
                }
                // hh:mm needs the colon at index 2 and an hour of 1–12, so "13:00" and "00:30"
                // fail here.
                if(timeString.indexOf(":") != 2 || hours < 1 || hours > 12 )isValid = false;
                else {
                    try{
                        if(!(Integer.parseInt(timeString.substring(3)) < 0) && !(Integer.parseInt(timeString.substring(3)) > 59))isValid = true;
                    } catch (Exception e){
                        break;
                    }
                }



                break;
            default:
                isValid = false;
        }

        return isValid;
    }
    /*
    Handles all the logic of formatting date in the main waiting list of pending matches.
     */
    public static String waitingListFormat(Long millis){
        String format;

        // Zero marks an unset time and renders as "--".
        if(millis == 0) format = "--";
        else{
            Calendar compareDate = Calendar.getInstance();
            compareDate.setTimeInMillis(millis);

            Calendar currentDate = Calendar.getInstance();

            //same day as today
            if(compareDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
                    compareDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
                    compareDate.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH)  ){
                format = hourMinuteAMPMFormat.format(millis);
            }else{
                //find out if same day as yesterday
                compareDate.add(Calendar.DATE, 1);

                // The stored date was moved forward one day above, so a match with today means it
                // was yesterday. For example, 23:00 on the 4th viewed on the 5th shows "Yesterday"
                // over the time. Calendar.add rolls over months and years, so Dec 31 viewed on Jan
                // 1 also counts.
                if(compareDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
                        compareDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
                        compareDate.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH)){
                    //Make format yesterday 1200 pm
                    format =  "Yesterday\n" + hourMinuteAMPMFormat.format(millis);
                }else{
                    //Make format Oct 31 12:00pm
                    format = dateTimeFormat.format(millis);
                }
            }
        }

        return format;
    }
    /*
    Given time in millis, convert to string but keep hours and minute in clock format, ex 12:00
     */
    public static String appFieldFormat(Long millis){
        String format;
        // Zero means no stored time and gives an empty field.
        if(millis == 0) format = "";
        else{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // Calendar.HOUR runs 0–11, so midnight and noon read 0 and are shown as 12: 13:07
            // gives "1:07" and 00:05 gives "12:05". The AM/PM half is dropped here and comes from
            // isAM.
            int hour = calendar.get(Calendar.HOUR);
            String hours = Integer.toString(hour == 0 ? 12 : hour);
            // Locale.US keeps the zero-padded minutes in ASCII digits whatever the device locale,
            // so validateTime and setTimeFromEditText can still parse them.
            String minutes = String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE));
            format = hours + ":" + minutes;
        }
        return format;
    }

    public static String formatElapsedTime(long ms){
        // For example, 5,400,000 ms splits into {0, 0, 1, 30} and renders as "1hr 30min".
        return formatElapsedTime(elapsedTime(ms), ELAPSED_TIME_FORMAT_FULL_SINGLE_LINE);
    }

    /*
    Given elapsed time as weeks, days, hours, minutes, format it to string for display purposes
     */
    public static String formatElapsedTime(int[] elapsedTime, int format){
        String timeFormat = "";
        // A format code other than the two constants matches no case and returns an empty string.
        switch(format){
            case ELAPSED_TIME_FORMAT_FULL_SINGLE_LINE:
                // Slots are weeks, days, hours, minutes, and zero units are left out: {1, 0, 2, 5}
                // gives "1 weeks 2hr 5min". Indices past 3 add nothing.
                for(int i = 0; i < elapsedTime.length; i++){
                    switch(i){
                        case 0: timeFormat += elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + " weeks ";
                            break;
                        case 1: timeFormat += elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + " days ";
                            break;
                        case 2: timeFormat += elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + "hr ";
                            break;
                        case 3: timeFormat += elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + "min";
                            break;
                    }
                }

                // All-zero input, meaning under a minute, or an empty array yields "< 1min".
                if(timeFormat.equals(""))timeFormat = "< 1min";
                break;
            case ELAPSED_TIME_FORMAT_MATCHVIEW:

                // Once timeFormat is non-empty the guard skips the rest, so only the largest
                // nonzero unit shows: {0, 2, 5, 0} gives "2d".
                for(int i = 0; i < elapsedTime.length; i++){
                    if (timeFormat.equals("")){
                        switch(i){
                            case 0: timeFormat = elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + "w";
                                break;
                            case 1: timeFormat = elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + "d";
                                break;
                            case 2: timeFormat = elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + "h";
                                break;
                            case 3: timeFormat = elapsedTime[i] == 0? "" : Long.toString(elapsedTime[i]) + "m";
                                break;
                        }
                    }
                }
                if(timeFormat.equals(""))timeFormat = "Just now";
                break;

        }

        return timeFormat;
    }

    public static boolean isAM(Long millis){
        boolean isAM;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        // Reads the half-day in the same default time zone that appFieldFormat uses.
        if(calendar.get(Calendar.AM_PM) == Calendar.AM) isAM = true;
        else isAM = false;

        return isAM;
    }

    //returns the conversion of milli time to weeks, days, hours, minutes as an array of ints
    public static int[] elapsedTime(long ms){
        int[] elapsedTime = new int[4];      //weeks, days, hours, minutes
        int weeks = 0, days = 0, hours = 0, minutes = 0;

        // Repeated subtraction takes the largest unit first: 694,800,000 ms gives one week
        // (90,000,000 left), one day (3,600,000 left) and one hour, so {1, 1, 1, 0}. Leftover
        // seconds are dropped, and zero or negative input gives all zeros.
        while(ms >= WEEK_IN_MILLIS){
            ms-=WEEK_IN_MILLIS;
            weeks++;
        }
        while(ms>= DAY_IN_MILLIS){
            ms-=DAY_IN_MILLIS;
            days++;
        }
        while(ms>=HOUR_IN_MILLIS){
            ms-=HOUR_IN_MILLIS;
            hours++;
        }
        while(ms>=MINUTE_IN_MILLIS){
            ms-=MINUTE_IN_MILLIS;
            minutes++;
        }

        elapsedTime[0] = weeks;
        elapsedTime[1] = days;
        elapsedTime[2] = hours;
        elapsedTime[3] = minutes;

        return elapsedTime;

    }

    public static String getStringWeek(){
        // The week number follows the default locale's week rules.
        return Integer.toString(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }
    public static String getStringMonth(){
        // Calendar.MONTH is zero-based, so January gives "0" and December gives "11".
        return Integer.toString(Calendar.getInstance().get(Calendar.MONTH));
    }


}
