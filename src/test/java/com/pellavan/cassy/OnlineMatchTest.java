/*
 * Plays two players through one online match in a single process, one at a time: each test signs a
 * player in with as(), acts on that player's screens, signs out, and then signs the other player
 * in to see what the app reads back. The tests check each step (challenge, acceptance, turns,
 * chat, a turn made offline, and a decline) against both the in-memory game and the stored paths
 * under matches/ and players/. The helpers must run in order: annChallengesBea leaves the wager
 * dialog open, bet presses its buttons, and match() works only while the signed-in player still
 * holds the match in memory.
 */
package com.pellavan.cassy;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Online matches between two players: challenge, answer, turns and chat. */
public class OnlineMatchTest extends OnlineTest {

    /**
     * Each test fills these with new accounts, because the Player constructor calls newAccount, so
     * no test sees another test's players.
     */
    private Player ann, bea;

    /** Bea signs up; Ann, her Facebook friend, signs in and opens the wager dialog for Bea. */
    private void annChallengesBea() {
        // Bea is signed in and out first so that she exists in the database when Ann's app looks
        // up Ann's Facebook friends.
        bea = register("Bea Bee");
        ann = new Player("Ann Aye");
        as(ann, bea);
        // Bea is Ann's only friend, so the first row of the friends list is Bea.
        challengeFromFriends();
    }

    @Test
    public void challengeWritesTheInvitationForBothPlayersAndOpensTheGame() {
        annChallengesBea();
        // The dialog opens at $2,000 and one plus press raises it, so the stored wager below is
        // 3000; Ann's cash stays at the starting 10000 until Bea accepts.
        assertEquals("$2,000", wager());
        bet(1);

        FirebaseMatch match = match();
        assertTrue(game().isMatchValidated());
        assertTrue(game().isMyTurn());
        // A fresh game deals six cards to the hand.
        assertEquals(6, game().getHandView().getChildCount());
        assertEquals(true, gameData(match, "invitation"));
        assertEquals(3000L, gameData(match, "wager"));
        assertEquals(0L, gameData(match, "turnCounter"));
        assertEquals(true, read("players/" + ann.id() + "/activeMatches/" + match.getMatchId()));
        assertEquals(true, read("players/" + bea.id() + "/activeMatches/" + match.getMatchId()));
        assertEquals(10000L, profile(ann, "cash"));
    }

    @Test
    public void acceptingTakesBothWagersAndOpensTheGame() {
        annChallengesBea();
        // bet(0) keeps the default $2,000 wager; Ann signs out so that Bea can sign in on the same
        // phone.
        bet(0);
        signOut();

        as(bea);
        MatchView invitation = row(R.id.invitationsLayout);
        assertEquals("sent you a challenge!", text(invitation, R.id.scoreTextView));
        open(invitation);
        assertEquals("Ann A. challenged you!", text(dialog().getWindow().getDecorView(), R.id.textView));
        assertEquals("$2,000", wager());
        click(dialog().findViewById(R.id.yesButton));
        // Accepting takes the wager from both players: 10000 - 2000 = 8000 each, and the
        // invitation flag is removed from gameData.
        settle(12000);

        FirebaseMatch match = match();
        assertNull(gameData(match, "invitation"));
        assertEquals(8000L, profile(ann, "cash"));
        assertEquals(8000L, profile(bea, "cash"));
        assertEquals(match.getMatchId(), game().getMatchId());
        assertTrue(game().isMatchValidated());
    }

    @Test
    public void aTurnIsWrittenReplayedByTheOpponentAndMovesTheMatchBetweenLists() {
        annChallengesBea();
        bet(0);
        // The played card is kept so that Bea's replayed board can be compared with it.
        SinoCard played = playFirstCard();
        FirebaseMatch match = match();
        assertEquals(1L, gameData(match, "turnCounter"));
        assertFalse(game().isMyTurn());
        // After Ann's turn the menu lists the match under their turn and no longer under my turn.
        back();
        assertNotNull(row(R.id.theirTurnLayout));
        assertNull(row(R.id.myTurnLayout));
        signOut();

        as(bea);
        // Bea has not yet answered the challenge, so it is still an invitation, and accepting it
        // opens a board that already holds Ann's move.
        accept();
        assertTrue(game().isMyTurn());
        assertEquals(GameFragment.TurnState.PREMOVE, game().getTurnState());
        PileView pile = game().getPileViews()[0];
        // Ann's card went to the first empty pile; the test relies on that being pile 0 on a fresh
        // board.
        assertEquals(1, pile.size());
        assertEquals(played.getCardNumber(), pile.getCards().get(0).getCardNumber());
        playFirstCard();
        // Each turn adds one to turnCounter: 1 after Ann, 2 after Bea.
        assertEquals(2L, gameData(match, "turnCounter"));
        back();
        assertNotNull(row(R.id.theirTurnLayout));
        signOut();

        // When Ann signs back in, the match has moved to her my-turn list.
        as(ann);
        assertNotNull(row(R.id.myTurnLayout));
        assertNull(row(R.id.theirTurnLayout));
    }

    @Test
    public void chatMessagesAreSentReceivedAndMarkedRead() {
        annChallengesBea();
        bet(0);
        FirebaseMatch match = match();
        click(gameView(R.id.chatButton));
        idleFor(1000);
        TextView send = (TextView) activity.findViewById(R.id.sendButton);
        TextView edit = (TextView) activity.findViewById(R.id.editText);
        // Send stays disabled while the text is empty or only spaces.
        assertFalse(send.isEnabled());
        edit.setText("   ");
        assertFalse(send.isEnabled());
        edit.setText("Good luck!");
        assertTrue(send.isEnabled());
        click(send);
        idleFor(1000);
        // Sending clears the box, which disables Send again; the stored message has read set to
        // false.
        assertEquals("", edit.getText().toString());
        assertFalse(send.isEnabled());
        Map<?, ?> chats = (Map<?, ?>) read("matches/" + match.getMatchId() + "/chats");
        assertEquals(1, chats.size());
        Map<?, ?> chat = (Map<?, ?>) chats.values().iterator().next();
        assertEquals("Good luck!", chat.get("message"));
        assertEquals(ann.id(), chat.get("fromPlayer"));
        assertEquals(false, chat.get("read"));
        // The first back closes the chat and the second closes the game, which leaves Ann on the
        // menu.
        back();
        back();
        signOut();

        as(bea);
        // Bea's unanswered invitation row carries a badge with the unread count, here 1.
        View badge = row(R.id.invitationsLayout).findViewById(R.id.matchChatBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());
        accept();
        assertEquals(View.VISIBLE, gameView(R.id.chatText).getVisibility());
        click(gameView(R.id.chatButton));
        idleFor(1000);
        ListView messages = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Good luck!", ((ChatMessage) messages.getAdapter().getItem(0)).getMessage());
        // Opening the chat marks the message read in the database, and closing it hides the unread
        // marker on the game screen.
        assertEquals(true, read("matches/" + match.getMatchId() + "/chats/" + chats.keySet().iterator().next() + "/read"));
        back();
        assertEquals(View.INVISIBLE, gameView(R.id.chatText).getVisibility());
    }

    /**
     * Ann plays on her own phone: her app writes the challenge and, while Bea has the chat open, a
     * message. Bea signs in only once, as the app's listeners outlive a sign-out on the same phone.
     */
    @Test
    public void aChatMessageReachesTheOtherPlayersOpenChat() {
        // Bea is only constructed here; she signs in once, at as(bea) below.
        bea = new Player("Bea Bee");
        String annId = otherPlayer(newAccount(), "Ann Aye", null, 0);
        String matchId = FirebaseMatch.createMatchId(annId, bea.id());
        // The match is written directly, as Ann's app would write it, as an invitation with a 1000
        // wager.
        FirebaseHelper.createMatch(annId, bea.id(), matchId, FirebaseMatch.TYPE_NORMAL, true, 1000, null);
        idle();

        as(bea);
        accept();
        click(gameView(R.id.chatButton));
        idleFor(1000);
        // The message arrives while Bea's chat is already open, so her app lists it and marks it
        // read straight away.
        FirebaseHelper.sendChat(matchId, new ChatMessage(matchId, System.currentTimeMillis(), annId, "Your move!", false));
        idleFor(1000);

        ListView messages = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Your move!", ((ChatMessage) messages.getAdapter().getItem(0)).getMessage());
        Map<?, ?> chats = (Map<?, ?>) read("matches/" + matchId + "/chats");
        assertEquals(true, ((Map<?, ?>) chats.values().iterator().next()).get("read"));
    }

    @Test
    public void aTurnWithoutNetworkIsRefusedAndTheBoardReset() {
        annChallengesBea();
        bet(0);
        FirebaseMatch match = match();
        // Dragging a card onto a pile takes it out of the hand, which leaves 5 cards, before PLAY
        // is pressed.
        dragFirstCardToEmptyPile();
        assertEquals(5, game().getHandView().getChildCount());
        // The network is cut only for the PLAY press and is restored once the refusal has settled.
        offline();
        click(gameView(R.id.playButton));
        settle(3000);
        online();

        assertEquals(activity.getString(R.string.no_network_connection),
                text(dialog().getWindow().getDecorView(), R.id.textView));
        // The refused turn writes nothing: turnCounter stays 0, the card returns to the hand (6
        // cards) and every pile is empty again.
        assertEquals(0L, gameData(match, "turnCounter"));
        assertTrue(game().isMyTurn());
        assertEquals(6, game().getHandView().getChildCount());
        for (PileView pile : game().getPileViews()) assertEquals(0, pile.size());
    }

    @Test
    public void aDeclinedInvitationCompletesTheMatchForBothPlayers() {
        annChallengesBea();
        bet(0);
        String matchId = match().getMatchId();
        back();
        signOut();

        as(bea);
        open(row(R.id.invitationsLayout));
        // Bea declines with the dialog's no button.
        click(dialog().findViewById(R.id.noButton));
        idleFor(2000);
        // Declining sets the match status to 2 and moves the match from activeMatches to
        // completedMatches for both players.
        assertEquals(2L, read("matches/" + matchId + "/gameData/status"));
        for (Player player : new Player[]{ann, bea}) {
            assertNull(read("players/" + player.id() + "/activeMatches/" + matchId));
            assertNotNull(read("players/" + player.id() + "/completedMatches/" + matchId));
        }
        assertNull(row(R.id.invitationsLayout));
        assertEquals("You declined.", text(row(R.id.completedLayout), R.id.scoreTextView));
        // Bea never accepted, so her cash stays at the starting 10000.
        assertEquals(10000L, profile(bea, "cash"));
        signOut();

        as(ann);
        assertEquals("They declined.", text(row(R.id.completedLayout), R.id.scoreTextView));
    }
}
