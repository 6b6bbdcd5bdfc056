/*
 * Static helpers shared across the game: vibration that respects the user's setting, name
 * shortening, trick scoring, account checks, a checked long-to-int cast, match titles, cash
 * formatting, and a comparator that orders leaderboard players best first. Scoring adds up card
 * point values, with bonuses for high card and spade counts. The comparator ranks by a win rate
 * adjusted for games played, then falls back to the current user and then to display names.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

public class SinoUtils {

    /**
     * Durations are in milliseconds, as Vibrator.vibrate expects.
     */
    public static final int STANDARD_VIBRATION_LENGTH = 500;
    public static final int HALF_NOTIFICATION_LENGTH = 650;


    public static final String FIREBASE_URL = "https://game-project.example/";



    interface LeaderboardListener {
        void completeRecord(FirebasePlayer fbp, boolean returnEveryone);
    }

    public static void vibrate(Context context, int length) {
        if (SharedPrefs.isVibrateOn(context)) {
            final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(length);
        }
    }

    public static void performNotificationVibration(final Context context) {
        vibrate(context, HALF_NOTIFICATION_LENGTH);

        // The second 650 ms pulse is posted 200 ms after the first begins, so it starts while the
        // first is still running. new Handler() binds to the calling thread's looper, so callers
        // need a looper thread such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SinoUtils.vibrate(context, HALF_NOTIFICATION_LENGTH);
            }
        }, 200);
    }

    /**
     * Keeps the first word and the first letter of the second, e.g. "Ann Lee" gives "Ann L.". A
     * single word such as "Ann" makes names[1] throw; that is caught, so "Ann" is returned. A null
     * or blank name gives "".
     */
    public static String getLastNameAbbreviated(String fullName) {
        String result = "";
        if (fullName != null && fullName.trim().length() > 0) {
            String[] names = fullName.split(" ");
            result = names[0];

            try {
                String abbreviation = " " + names[1].substring(0,1) + ".";
                result += abbreviation;
            } catch (Exception e) {
                /* ignore */
            }
        }

        return result;
    }

    /**
     * Adds each card's point value, then 3 points for more than 26 cards and 1 for more than 6
     * spades; e.g. 27 cards holding 7 spades and 4 card points score 8.
     */
    public static int getPoints(ArrayList<SinoCard> tricks) {
        int points = 0;
        int spades = 0;

        for (SinoCard pc : tricks) {
            points += pc.getPointValue();
            // suit 3 is spades
            if (pc.getSuit() == 3) {
                spades++;
            }
        }
        if (tricks.size() > 26) {
            points += 3;
        }
        if (spades > 6) {
            points += 1;
        }

        return points;
    }

    /**
     * Decodes the encoded tricks and adds the earlier score, the same sum SinoPlayer.getScore
     * produces.
     */
    public static int getPoints(String tricksString, int oldScore) {
        ArrayList<SinoCard> tricksCards = new ArrayList<SinoCard>();
        GoogleMatchUtils.decodeCards(tricksCards, tricksString);
        return getPoints(tricksCards) + oldScore;
    }

    public static boolean hasFacebookId(FirebasePlayer fbp) {
        if (fbp != null) {
            String fbId = fbp.getFacebookId();
            if (fbId != null && fbId.length() > 4) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdminUser(Context context) {
        String myId = SharedPrefs.getMyId(context);
        // Ids shorter than four characters never match; otherwise the id must exactly equal an
        // entry in Globals.admins.
        if (myId.length() < 4) {
            return false;
        }
        for (String id : Globals.admins) {
            if (id.equals(myId)) {
                return true;
            }
        }
        return false;
    }

    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    public static String createMatchTitle(String from, String to) {
        // Two titles for the same pair of players differ only when they are created in different
        // milliseconds.
        return from + "-" + to + "-" + Long.toString(Calendar.getInstance().getTimeInMillis());
    }

    public static String formatCash(long cash) {
        String cashString = Long.toString(cash);
        int l = cashString.length();
        // Inserts a comma before each group of three digits, counting from the right: 1234567
        // becomes 1234,567, then 1,234,567, and is returned as "$1,234,567".
        while (l > 3) {
            l -= 3;
            cashString = cashString.substring(0, l) + "," + cashString.substring(l);
        }
        return "$" + cashString;
    }

    public static String formatCash(String cashString) {
        int l = cashString.length();
        while (l > 3) {
            l -= 3;
            cashString = cashString.substring(0, l) + "," + cashString.substring(l);
        }
        return "$" + cashString;
    }

    public static class LeaderComparator implements Comparator<FirebasePlayer> {
        /**
         * The first three types rank by win-loss record and CASH by cash alone. Any other type
         * leaves both records at zero, so compareMe decides.
         */
        public static final int THIS_WEEK = 0, THIS_MONTH = 1, ALL_TIME = 2, CASH = 3;

        private int type;
        private String myId;

        public LeaderComparator(int type, String myId) {
            this.type = type;
            this.myId = myId;
        }

        @Override
        public int compare(FirebasePlayer lhs, FirebasePlayer rhs) {
            long[] lhsRecord = new long[2];
            long[] rhsRecord = new long[2];

            int result = 0;
            String[] lhsArr, rhsArr;

            switch (type) {
                case THIS_WEEK:
                    // Records are "wins-losses" strings. A missing one is written back to the
                    // player as "0-0", so the comparison changes the player object.
                    if (lhs.getWeekRecord() == null) {
                        lhs.setWeekRecord("0-0");
                    }
                    if (rhs.getWeekRecord() == null) {
                        rhs.setWeekRecord("0-0");
                    }
                    lhsArr = lhs.getWeekRecord().split("-");
                    rhsArr = rhs.getWeekRecord().split("-");

                    long lhsWW = Long.parseLong(lhsArr[0]);
                    long rhsWW = Long.parseLong(rhsArr[0]);
                    long lhsWL = Long.parseLong(lhsArr[1]);
                    long rhsWL = Long.parseLong(rhsArr[1]);

                    lhsRecord = new long[]{lhsWW, lhsWL};
                    rhsRecord = new long[]{rhsWW, rhsWL};
                    break;
                case THIS_MONTH:
                    if (lhs.getMonthRecord() == null) {
                        lhs.setMonthRecord("0-0");
                    }
                    if (rhs.getMonthRecord() == null) {
                        rhs.setMonthRecord("0-0");
                    }
                    lhsArr = lhs.getMonthRecord().split("-");
                    rhsArr = rhs.getMonthRecord().split("-");

                    long lhsMW = Long.parseLong(lhsArr[0]);
                    long rhsMW = Long.parseLong(rhsArr[0]);
                    long lhsML = Long.parseLong(lhsArr[1]);
                    long rhsML = Long.parseLong(rhsArr[1]);

                    lhsRecord = new long[]{lhsMW, lhsML};
                    rhsRecord = new long[]{rhsMW, rhsML};
                    break;
                case ALL_TIME:
                    lhsRecord = new long[]{lhs.getWins(), lhs.getLosses()};
                    rhsRecord = new long[]{rhs.getWins(), rhs.getLosses()};
                    break;
                case CASH:
                    if (lhs.getCash() != rhs.getCash()) {
                        return lhs.getCash() > rhs.getCash() ? -1 : 1;
                    } else {
                        return compareMe(lhs, rhs);
                    }
            }

            // A player with no games sorts after one with any games; when neither has played,
            // compareMe decides.
            if (lhsRecord[0] == 0 && lhsRecord[1] == 0 && (rhsRecord[0] != 0 || rhsRecord[1] != 0)) {
                result = 1;
            } else if (rhsRecord[0] == 0 && rhsRecord[1] == 0 && (lhsRecord[0] != 0 || lhsRecord[1] != 0)) {
                result = -1;
            } else if (lhsRecord[0] == 0 && lhsRecord[1] == 0) {
                result = compareMe(lhs, rhs);
            } else {
                long lhsGames = lhsRecord[0] + lhsRecord[1];
                long rhsGames = rhsRecord[0] + rhsRecord[1];

                // the player with fewer games gets extra losses to balance the comparison
                long gameIncrementer = (lhsGames - rhsGames) / 3;
                // e.g. 10-2 against 3-0 gives (12 - 3) / 3 = 3 extra losses, so the second player
                // becomes 3-3 at 50% and 10-2 at 83% ranks first. Gaps under three games add
                // nothing because the division truncates.
                if (gameIncrementer < 0) {
                    lhsRecord[1] = lhsRecord[1] + ((-1) * gameIncrementer);
                }
                if (gameIncrementer > 0) {
                    rhsRecord[1] = rhsRecord[1] + gameIncrementer;
                }

                double gamesPlayed = (double) lhsRecord[0] + lhsRecord[1];
                double lhsWinPercentage = (((double) lhsRecord[0]) / gamesPlayed);

                gamesPlayed = (double) rhsRecord[0] + rhsRecord[1];
                double rhsWinPercentage = (((double) rhsRecord[0]) / gamesPlayed);

                if (lhsWinPercentage > rhsWinPercentage) {
                    result = -1;
                } else if (rhsWinPercentage > lhsWinPercentage) {
                    result = 1;
                } else if (rhsRecord[0] == lhsRecord[0]) {
                    result = compareMe(lhs, rhs);
                } else {
                    result = safeLongToInt(rhsRecord[0] - lhsRecord[0]);
                }
            }

            return result;
        }

        /**
         * The comparator's own user always ranks first; other ties are ordered by display name
         * using case-sensitive String.compareTo.
         */
        public int compareMe(FirebasePlayer lhs, FirebasePlayer rhs) {
            if (lhs.getPlayerId().equals(myId)) {
                return -1;
            } else if (rhs.getPlayerId().equals(myId)) {
                return 1;
            }

            return lhs.getDisplayName().compareTo(rhs.getDisplayName());
        }


    }
}
