/*
 * Robolectric tests of how an online match ends: resignation, a last turn that ends the match in a
 * shutout with an achievement, rematch wagers capped by the poorer player's cash, and nudges. Each
 * test builds its match through acceptedMatch and then switches between the two players with
 * signOut and as. Some tests write match data straight into the database under the v1 root to
 * stage a position or an outside action. Assertions read database paths and profile values and
 * check the game screen's cover layout and the rows of the match list.
 */
package com.pellavan.cassy;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.Calendar;

import static com.pellavan.cassy.GoogleMatchUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The end of an online match, rematch, nudge and the achievements earned on the way. */
public class MatchEndTest extends OnlineTest {

    /**
     * Set by acceptedMatch and shared by each test's setup and assertions.
     */
    private Player ann, bea;
    private String matchId;

    /** Ann challenges her friend Bea for 2000 plus the pluses, and Bea accepts: Ann's turn. */
    private void acceptedMatch(int pluses) {
        // Bea registers before Ann exists, so Ann can be created with Bea as a friend.
        bea = register("Bea Bee");
        ann = new Player("Ann Aye");
        as(ann, bea);
        challengeFromFriends();
        bet(pluses);
        // The id is taken while the match is still open, before back leaves it.
        matchId = match().getMatchId();
        back();
        signOut();
        as(bea);
        accept();
    }

    private static void write(String path, Object value) {
        // Paths are relative to the v1 child of the database root. idle lets the write and the
        // listeners it triggers run before the test continues.
        FirebaseDatabase.getInstance().getReference().child("v1").child(path).setValue(value);
        idle();
    }

    private String coverText(int id) {
        return ((TextView) game().getCoverLayout().findViewById(id)).getText().toString();
    }

    @Test
    public void aResignationIsSeenByBothPlayers() {
        acceptedMatch(0);
        resign();

        // The loser is stored as Bea's id with an asterisk appended.
        assertEquals(bea.id() + "*", read("matches/" + matchId + "/gameData/loser"));
        assertEquals(View.VISIBLE, game().getCoverLayout().findViewById(R.id.oppCrown).getVisibility());
        assertEquals("0", coverText(R.id.cashTextView));
        assertEquals(1L, profile(bea, "losses"));
        assertEquals(0L, profile(bea, "streak"));
        // Both start at 10,000 and the wager is 2,000, so Bea falls to 8,000 and Ann rises to
        // 12,000.
        assertEquals(8000L, profile(bea, "cash"));
        back();
        assertEquals("You resigned!", text(row(R.id.completedLayout), R.id.scoreTextView));
        signOut();

        as(ann);
        open(row(R.id.gameOverLayout));
        assertEquals(View.VISIBLE, game().getCoverLayout().findViewById(R.id.myCrown).getVisibility());
        assertEquals(ann.id(), read("matches/" + matchId + "/gameData/winner"));
        assertEquals(12000L, profile(ann, "cash"));
        assertEquals(1L, profile(ann, "wins"));
        assertEquals(1L, profile(ann, "streak"));
        assertEquals(1L, profile(ann, "longestStreak"));
        Calendar now = Calendar.getInstance();
        // Board keys use the current week of the year and Calendar.MONTH, which is zero-based, so
        // January is 0.
        for (String board : new String[] {"week/" + now.get(Calendar.WEEK_OF_YEAR), "month/" + now.get(Calendar.MONTH)}) {
            assertEquals("1-0", read("leaderboards/" + board + "/" + ann.id()));
            assertEquals("0-1", read("leaderboards/" + board + "/" + bea.id()));
        }
        for (Player player : new Player[] {ann, bea}) {
            assertNotNull(read("players/" + player.id() + "/completedMatches/" + matchId));
        }
        back();
        assertEquals("They resigned!", text(row(R.id.completedLayout), R.id.scoreTextView));
    }

    /** Bea's last collect of round 3 leaves Ann without a point: a shutout, and No Mercy for Bea. */
    @Test
    public void theLastTurnEndsTheMatchWithAShutoutAndAnAchievement() {
        acceptedMatch(0);
        back();
        signOut();
        String[] data = matchData();
        pile(data, 0, 13);
        data[MATCH_DATA_P2_HAND] = cards(39);
        data[MATCH_DATA_P2_TRICKS] = cards(0, 26, 3, 7, 11, 15, 19, 23, 27, 31, 35, 43, 47, 51);
        data[MATCH_DATA_P1_TRICKS] = cards(4);
        data[MATCH_DATA_P1_SCORE] = "5";
        data[MATCH_DATA_P2_SCORE] = "8";
        opponentPlayed(data, 25, 8);
        // The staged position and turn counter are written while nobody is signed in, so Bea's app
        // loads them when she opens the match.
        write("matches/" + matchId + "/gameData/matchData", encodedMatchData(data));
        write("matches/" + matchId + "/gameData/turnCounter", 157);

        as(bea);
        open(row(R.id.myTurnLayout));
        // Bea's hand holds a single card; dropping it on the first pile and collecting plays the
        // last turn of round 3.
        drag(game().getHandView().getChildAt(0), game().getPileViews()[0]);
        click(gameView(R.id.collectButton));
        // Twelve seconds lets the end-of-round animations and writes finish.
        settle(12000);

        assertEquals("Round 3\nResults", coverText(R.id.resultRoundText));
        assertEquals(View.VISIBLE, game().getCoverLayout().findViewById(R.id.myCrown).getVisibility());
        assertEquals(bea.id() + "*", read("matches/" + matchId + "/gameData/winner"));
        assertEquals(1L, profile(bea, "shutouts"));
        assertEquals(1L, profile(bea, "wins"));
        assertEquals(true, read("players/" + bea.id() + "/achievements/No Mercy"));
        assertTrue((Long) profile(bea, "points") >= 300);
        // Bea's contact entry for Ann counts the shutout as well.
        assertEquals(1L, (long) (Long) read("players/" + bea.id() + "/contacts/" + ann.id() + "/yourShutouts"));
        signOut();

        as(ann);
        open(row(R.id.gameOverLayout));
        assertEquals(1L, profile(ann, "losses"));
        back();
        assertEquals("You lost!", text(row(R.id.completedLayout), R.id.scoreTextView));
    }

    @Test
    public void aRematchIsOfferedWithinThePoorerPlayersCash() {
        acceptedMatch(7);
        resign();
        back();
        signOut();

        as(ann);
        open(row(R.id.gameOverLayout));
        // Ann ends at 19,000, so the wager was 9,000: 2,000 plus seven pluses of 1,000. Bea is
        // left with 1,000.
        assertEquals(19000L, profile(ann, "cash"));
        back();
        click(row(R.id.completedLayout).findViewById(R.id.rematchButton));
        // The rematch wager starts at Bea's 1,000, and a plus does not raise it.
        assertEquals("$1,000", wager());
        click(dialog().findViewById(R.id.plusTV));
        assertEquals("$1,000", wager());
        bet(0);

        // The old match is flagged as rematched, and the new one goes out as an invitation.
        assertEquals(true, read("matches/" + matchId + "/gameData/rematched"));
        FirebaseMatch rematch = match();
        assertNotEquals(matchId, rematch.getMatchId());
        assertEquals(true, gameData(rematch, "invitation"));
        assertEquals(1000L, gameData(rematch, "wager"));
        assertEquals(true, read("players/" + bea.id() + "/activeMatches/" + rematch.getMatchId()));
    }

    /** Ann played her turn half an hour ago and signs in: the button of Bea's row, a nudge. */
    private TextView nudgeButton() {
        acceptedMatch(0);
        back();
        signOut();
        as(ann);
        open(row(R.id.myTurnLayout));
        playFirstCard();
        back();
        signOut();
        // Backdating the last move by half an hour makes Ann's next sign-in offer a nudge in Bea's
        // row.
        write("matches/" + matchId + "/gameData/timestamp", System.currentTimeMillis() - 30 * 60 * 1000);

        as(ann);
        // The nudge is shown in the button with the rematch id.
        return (TextView) row(R.id.theirTurnLayout).findViewById(R.id.rematchButton);
    }

    @Test
    public void aNudgeReachesTheOpponent() {
        TextView button = nudgeButton();
        assertEquals("Nudge", button.getText().toString());
        click(button);
        assertNotNull(read("matches/" + matchId + "/gameData/nudged"));
        assertEquals("Nudged", button.getText().toString());
        // After a nudge, the button reads Nudged and is disabled.
        assertFalse(button.isEnabled());
        signOut();

        // Bea's app has cleared the nudge.
        as(bea);
        assertEquals("nudged you!", text(row(R.id.myTurnLayout), R.id.scoreTextView));
        assertEquals(false, read("matches/" + matchId + "/gameData/nudged"));
    }

    @Test
    public void aMatchFinishedAfterANudgeOffersARematchWithinThePoorerPlayersCash() {
        click(nudgeButton());
        // Bea resigns on her phone
        write("matches/" + matchId + "/gameData/loser", bea.id() + "*");
        write("matches/" + matchId + "/gameData/status", FirebaseMatch.MATCH_STATUS_COMPLETED);
        // Opening the finished match settles it on Ann's side before the row is checked.
        open(row(R.id.gameOverLayout));
        back();

        TextView button = (TextView) row(R.id.completedLayout).findViewById(R.id.rematchButton);
        assertEquals("Rematch", button.getText().toString());
        assertTrue(button.isEnabled());
        click(button);
        // Seven pluses ask for far more than Bea holds, yet the wager stops at her 8,000, with Ann
        // at 12,000.
        for (int i = 0; i < 7; i++) click(dialog().findViewById(R.id.plusTV));
        assertEquals(12000L, profile(ann, "cash"));
        assertEquals("$8,000", wager());
    }
}
