/*
 * Plays one side of the card game for the computer. The constructor starts a background thread
 * that runs decidePlay(true), which copies the nine board piles with their parent/child links, the
 * hand and all known cards into this object's fields. decidePlay then fills potentialMoves with
 * PotentialMove candidates, and each candidate applies placements and collections to its own copy
 * of the piles and hand, logging them as "card:pile," entries. When a must-collect pile is held,
 * the checkPreturnMustCollect, checkNonMustCollect and checkMustCollect chain builds the
 * candidates; otherwise checkHandForMatchOnly and checkBestPlay do. takeTurn waits two seconds on
 * the game handler, sorts the candidates with PotentialMove.compareTo and passes the first to
 * setPlay, which writes hand, piles, tricks and must-collect back to the game and then either ends
 * the turn or saves the match.
 */
package com.pellavan.cassy;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Brain
{

	public static final String TAG = "Brain";
	GameFragment gameFragment;
	SinoPlayer me;
	SinoPlayer opponent;
	/**
	 * Working copy of the player's hand cast to SinoCard, rebuilt at each new turn and replaced by
	 * the chosen move's hand in setPlay.
	 */
	ArrayList<SinoCard> hand;
	/**
	 * Points into this object's pileViews copy, looked up by pile number, so candidates never
	 * reach the board's own piles through it.
	 */
	PileView mustCollect;
	int newLastCardPlayed;
	/**
	 * Accumulates the chosen move's log; reset to empty at each new turn before setPlay appends
	 * finalMove's entries.
	 */
	String turnLog;
	boolean emptyDeck;
	boolean spadesNeeded;
	boolean cardsNeeded;
	boolean spades2played;
	boolean diamonds10played;
	/**
	 * The candidate at index 0 after sorting, which is the one compareTo ranks first.
	 */
	PotentialMove finalMove;
	/**
	 * Nine-pile working copy of the board taken at turn start; each PotentialMove() copies from
	 * this array, and setPlay replaces it with the chosen move's piles.
	 */
	PileView[] pileViews;
	/**
	 * Value of the must-collect pile read at turn start; it is only refreshed when the player
	 * holds a must-collect pile, so code that reads it either tests mustCollect first or runs only
	 * when mustCollect is set.
	 */
	int mustCollectValue;
	/**
	 * Candidate moves for this turn; PotentialMove methods add their branch copies here too, so
	 * one top-level call can add many entries.
	 */
	ArrayList<PotentialMove> potentialMoves;
	/**
	 * Cards taken this turn; performSino adds to it, and setPlay replaces it with the chosen
	 * move's collections before adding them to the player's tricks.
	 */
	ArrayList<SinoCard> collectedCards;

	/**
	 * Compared by PotentialMove.compareTo, where a larger value sorts earlier; a move whose
	 * priority is never set keeps 0.
	 */
	static final int LOW_PRIORITY = 1;
	static final int MEDIUM_PRORITY = 2;
	static final int HIGH_PRIORITY = 3;
	/**
	 * Four minus the aces found among knownCards; for example, two known aces give 2.
	 */
	int unPlayedAces;

	/**
	 * Every card whose place is known at turn start: both players' tricks, the hand and the cards
	 * on the nine copied piles.
	 */
	ArrayList<SinoCard> knownCards;

	/**
	 * Picks the opponent as whichever player is not me. When the game's current player is me, it
	 * asks the game for the opponent; otherwise the current player is the opponent. Analysis then
	 * starts at once on a new thread, so candidates are built away from the caller's thread, and
	 * takeTurn later hands the pick to the game handler.
	 */
	public Brain(GameFragment gameFragment, SinoPlayer me)
	{
		this.gameFragment = gameFragment;
		this.me = me;
		if(gameFragment.getCurrentSinoPlayer().equals(me))
		{
			opponent = gameFragment.getOpponent();
		}
		else
		{
			opponent = gameFragment.getCurrentSinoPlayer();
		}

		Thread t = new Thread()
		{
			public void run()
			{
				decidePlay(true);
			}
		};
		t.start();

	}

	/**
	 * Delays the pick by 2000 ms on MainMenuActivity.gameHandler. With no candidates a default
	 * move is built; otherwise the list is sorted, which finalizes any unfinalized moves through
	 * compareTo, and index 0 is applied through setPlay.
	 */
	public void takeTurn()
	{
		MainMenuActivity.gameHandler.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					if(potentialMoves.isEmpty())
					{
						createDefaultMove();
					}
					else
					{
						Collections.sort(potentialMoves);
					}
					finalMove = potentialMoves.get(0);
					setPlay();
				}
				catch(Exception e)
				{
					Log.d(TAG, "failed to create play.. restarting brain");
				}
			}
		},2000);
	}

	/**
	 * Sets up potential new pile/children links based on the link values from an original set of piles
	 *
	 * @param newSet      the potential move's newly created set of piles
	 * @param originalSet the original move's set of piles from which the links need to be created
	 */
	private void createLinks(PileView[] newSet, PileView[] originalSet)
	{
		// Rebuilds each pile's parent and children by pile number. Targets are looked up in the
		// field pileViews rather than in newSet, so decidePlay, which passes that same array as
		// newSet, ends up with copies linked to each other.
		for(PileView pileView : originalSet)
		{
			if(pileView.getParentPileView() != null)
			{
				newSet[pileView.getPileNumber()].setParentPileView(pileViews[pileView.getParentPileView().getPileNumber()]);
			}
			for(PileView p : pileView.getChildren())
			{
				newSet[pileView.getPileNumber()].getChildren().add(pileViews[p.getPileNumber()]);
			}
		}
	}

	/**
	 * On a new turn it asks the deck to deal with a count of 5 when my hand is empty, then
	 * snapshots the piles, hand, must-collect pile and known cards. Every later step reads these
	 * snapshots, so they must exist before any candidate is built.
	 */
	public void decidePlay(boolean newTurn)
	{
		if(newTurn)
		{
			if(me.getHand().isEmpty())
			{
				gameFragment.deck.deal(me, opponent, 5);
			}
			turnLog = "";
			collectedCards = new ArrayList<>();
			potentialMoves = new ArrayList<>();
			// Always nine piles; PotentialMove builds arrays of the same size and indexes them by
			// pile number.
			pileViews = new PileView[9];
			for(int i = 0; i < pileViews.length; i++)
			{
				// The PileView copy constructor gives each pile a separate object, and createLinks
				// then reproduces the links among the copies.
				pileViews[i] = new PileView(gameFragment.getPileViews()[i]);
			}
			createLinks(pileViews,gameFragment.getPileViews());
			hand = new ArrayList<>();
			for(PlayingCard card : me.getHand())
			{
				hand.add((SinoCard)card);
			}
			// Taken from the copy by pile number, so candidates work on the snapshot.
			if(me.getMustCollect() != null)
			{
				mustCollect = pileViews[me.getMustCollect().getPileNumber()];
				mustCollectValue = mustCollect.getValue();
			}
			knownCards = new ArrayList<>();
			knownCards.addAll(me.getTricks());
			knownCards.addAll(opponent.getTricks());
			knownCards.addAll(hand);
			for(PileView pileView : pileViews)
			{
				knownCards.addAll(pileView.getCards());
			}
			int playedAces = 0;
			// The spades two and the diamonds ten are matched first, so the ace count only sees
			// other cards; with two aces known, unPlayedAces becomes 2.
			for(SinoCard card : knownCards)
			{
				if(card.getCardNumber() == SinoCard.CARD_NUMBER_SPADES_2)
				{
					spades2played = true;
				}
				else if(card.getCardNumber() == SinoCard.CARD_NUMBER_DIAMONDS_10)
				{
					diamonds10played = true;
				}
				else if(card.isAce())
				{
					playedAces++;
				}
			}
			unPlayedAces = 4 - playedAces;

			// Both flags compare the player's spade count: spadesNeeded below 7, cardsNeeded below
			// 26.
			spadesNeeded = me.getSpadesCount() < 7;
			cardsNeeded = me.getSpadesCount() < 26;
			// True when the deck holds no cards or all 52.
			emptyDeck = gameFragment.getDeck().size() == 0 || gameFragment.getDeck().size() == 52;
		}
		// A pile left to collect holds the bot to the rule the user is held to: board cards are
		// added to it, other cards are played while one of its value stays in hand, or a card of
		// its value goes onto it.
		if(mustCollect != null)
		{
			checkPreturnMustCollect();
			takeTurn();
			return;
		}
		// Without a must-collect pile, matches are gathered first; checkBestPlay then adds
		// stacking candidates and calls takeTurn itself.
		checkHandForMatchOnly();
		checkBestPlay();
	}

	/**
	 * Fallback used when no candidate was found. It sorts the hand with BestPlayComparator, so the
	 * lowest-point card comes first, and plays that card onto the first empty pile. If no pile is
	 * empty, pileNumber stays 0 and the card goes onto pile 0.
	 */
	public void createDefaultMove()
	{
		Collections.sort(hand,new BestPlayComparator());
		int pileNumber = 0;
		for(PileView pileView : pileViews)
		{
			if(pileView.size() == 0)
			{
				pileNumber = pileView.getPileNumber();
				break;
			}
		}
		PotentialMove potentialMove = new PotentialMove();
		potentialMove.performHandMove(hand.get(0),pileNumber);
		potentialMoves.add(potentialMove);
	}

	/**
	 * Builds one candidate for each hand card and each pile whose value equals the card's add
	 * value. When the card can be held back, it places the lowest-ranked copy and counts the other
	 * copies plus the pile as future collections; otherwise it places a card and collects the pile
	 * now.
	 */
	public void checkHandForMatchOnly()
	{
		for(SinoCard card : hand)
		{
			int cardValue = card.getAddValue();
			for(PileView pileView : pileViews)
			{
				if(pileView.getValue() == cardValue)
				{
					PotentialMove potentialMove = new PotentialMove();
					ArrayList<SinoCard> cards = new ArrayList<>();
					cards.add(card);
					// Gathers every hand card of the same value, but only for values below 11 and
					// hands of two or more cards. Higher values always end with one card and so
					// take the collect-now branch.
					if(cardValue < 11 && hand.size() > 1)
					{
						for(SinoCard c : hand)
						{
							if(!c.equals(card) && c.getAddValue() == cardValue)
							{
								cards.add(c);
							}
						}
					}
					if(cards.size() > 1)
					{
						// Ascending order puts the lowest-ranked card, judged by points, spade,
						// unplayed count and then value, at index 0.
						Collections.sort(cards,new LeastRiskComparator());
					}
					// Holds the value back only when the card is not an at-risk point card, the
					// opponent's must-collect value differs, any own must-collect pile shares the
					// value, and at least two cards of that value are in hand.
					if(
							!atRiskPointCard(card.getCardNumber()) &&
									(opponent.getMustCollect() == null || opponent.getMustCollect().getValue() != cardValue) &&
									(mustCollect == null || cardValue == mustCollectValue) &&
									cards.size() != 1)
					{
						potentialMove.performHandMove(cards.get(0),pileView.getPileNumber());
						potentialMove.addToMustCollect(pileView.getPileNumber());
						if(cards.size() > 1)
						{
							for(int i = 0; i < cards.size(); i++)
							{
								potentialMove.futureCardsCollected.add(cards.get(i));
							}
							for(SinoCard sinoCard : pileView.getCards())
							{
								potentialMove.futureCardsCollected.add(sinoCard);
								// Priority rises to medium when the pile holds the card last
								// played.
								if(sinoCard.getCardNumber() == gameFragment.lastCardPlayed)
								{
									potentialMove.priority = MEDIUM_PRORITY;
								}
							}
						}
					}
					else
					{
						// With one card this plays it; with several, it plays the last one after
						// sorting, which is the highest-ranked.
						potentialMove.performHandMove(cards.get(cards.size() - 1),pileView.getPileNumber());
						potentialMove.addToMustCollect(pileView.getPileNumber());
						// Collects from the move's own copy of the pile, so the board snapshot
						// stays intact.
						potentialMove.collect(potentialMove.pileViews[pileView.getPileNumber()]);
						// Because && binds tighter than ||, this reads: an at-risk card, or an
						// opponent must-collect value equal to the card's, or an own must-collect
						// pile of a different value. Any one of these makes the move high
						// priority, so compareTo sorts it ahead of the others.
						if(
								atRiskPointCard(card.getCardNumber()) ||
										(opponent.getMustCollect() != null) &&
												opponent.getMustCollect().getValue() == cardValue ||
										(mustCollect != null) &&
												(cardValue != mustCollectValue))
						{
							potentialMove.priority = HIGH_PRIORITY;
						}
					}
					potentialMoves.add(potentialMove);
				}
			}
		}
	}

	/**
	 * Returns true for an ace while aces remain unplayed. It also returns true for an add value of
	 * 10 while no card equal to the diamonds ten is in knownCards, and for an add value of 2 while
	 * no card equal to the spades two is. The card number is turned into a SinoCard only to read
	 * these properties.
	 */
	public boolean atRiskPointCard(int cardNumber)
	{
		SinoCard card = new SinoCard(cardNumber);
		return card.isAce() && unPlayedAces > 0 ||
				card.getAddValue() == 10 && !knownCards.contains(new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10)) ||
				card.getAddValue() == 2 && !knownCards.contains(new SinoCard(SinoCard.CARD_NUMBER_SPADES_2));
	}

	/**
	 * Runs only when the board has an empty pile. For each ordered pair of hand cards it adds
	 * candidates that place the lower-ranked card on that pile and count, as future collections,
	 * the pair plus the other hand cards that match it. Both orders of a pair are visited, so each
	 * combination is added once per order. It ends by scheduling the pick with takeTurn.
	 */
	public void checkBestPlay()
	{
		for(SinoCard card : hand)
		{
			int bestEmptySlot = findEmptySlot();
			if(bestEmptySlot > -1)
			{
				int cardValue = card.getAddValue();
				for(SinoCard c : hand)
				{
					if(!c.equals(card))
					{
						if(c.getAddValue() == cardValue)
						{
							PotentialMove potentialMove = new PotentialMove();
							if(evaluateLeastRisk(card,c) > 0)
							{
								potentialMove.performHandMove(c,bestEmptySlot);
							}
							else
							{
								potentialMove.performHandMove(card,bestEmptySlot);
							}
							potentialMove.futureCardsCollected.add(card);
							potentialMove.futureCardsCollected.add(c);
							// When the value is below 11, up to two more cards of the same value
							// join the future collections.
							if(cardValue < 11)
							{
								for(SinoCard c2 : hand)
								{
									if( ! c2.equals(card) && ! c2.equals(c) && c2.getAddValue() == cardValue && ! potentialMove.futureCardsCollected.contains(c2))
									{
										potentialMove.futureCardsCollected.add(c2);
										for(SinoCard c3 : hand)
										{
											if( ! c3.equals(card) && ! c3.equals(c) && ! c3.equals(c2) && c3.getAddValue() == cardValue && ! potentialMove.futureCardsCollected.contains(c3))
											{
												potentialMove.futureCardsCollected.add(c3);
											}
										}
									}
								}
							}
							potentialMoves.add(potentialMove);
						}
						// Example: a 3 and a 4 with a 7 in hand give a candidate that places the 3
						// or the 4 and counts 3, 4 and 7 as future cards.
						if(c.getAddValue() + cardValue < 11)
						{
							int doubleSum = (cardValue + c.getAddValue());
							for(SinoCard c2 : hand)
							{
								if( ! c2.equals(card) && ! c2.equals(c))
								{
									if(c2.getAddValue() == doubleSum)
									{
										PotentialMove potentialMove = new PotentialMove();
										if(evaluateLeastRisk(card,c) > 0)
										{
											potentialMove.performHandMove(c,bestEmptySlot);
										}
										else
										{
											potentialMove.performHandMove(card,bestEmptySlot);
										}
										potentialMove.futureCardsCollected.add(card);
										potentialMove.futureCardsCollected.add(c);
										potentialMove.futureCardsCollected.add(c2);
										for(SinoCard c3 : hand)
										{
											if( ! c3.equals(card) && ! c3.equals(c) && ! c3.equals(c2) && c3.getAddValue() == doubleSum)
											{
												potentialMove.futureCardsCollected.add(c3);
											}
										}
										potentialMoves.add(potentialMove);
									}
									// A third card is tried only when c or c2 carries points and
									// the three values still sum to less than 11.
									if((c2.getPointValue() > 0 || c.getPointValue() > 0) && c2.getAddValue() + doubleSum < 11)
									{
										int tripleSum = (doubleSum + c2.getAddValue());
										for(SinoCard c3 : hand)
										{
											if( ! c3.equals(card) && ! c3.equals(c) && ! c3.equals(c2) && c3.getAddValue() == tripleSum)
											{

												PotentialMove potentialMove = new PotentialMove();
												// Keeps whichever of c, c2 and card ranks lowest
												// under evaluateLeastRisk, and places that one.
												SinoCard leastRiskyCard = evaluateLeastRisk(c,c2) > 0 ? c2 : c;
												leastRiskyCard = evaluateLeastRisk(leastRiskyCard,card) > 0 ? card : leastRiskyCard;
												potentialMove.performHandMove(leastRiskyCard,bestEmptySlot);
												potentialMove.futureCardsCollected.add(card);
												potentialMove.futureCardsCollected.add(c);
												potentialMove.futureCardsCollected.add(c2);
												potentialMove.futureCardsCollected.add(c3);
												potentialMoves.add(potentialMove);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		takeTurn();
	}

	/**
	 * Returns the number of the first empty pile in array order, or -1 when every pile holds
	 * cards.
	 */
	public int findEmptySlot()
	{
		int bestEmptySlot = -1;
		for(PileView pileView : pileViews)
		{
			if(pileView.size() == 0)
			{
				bestEmptySlot = pileView.getPileNumber();
				break;
			}
		}
		return bestEmptySlot;
	}

	/**
	 * Four minus the known cards with this add value; two known 5s give 2.
	 */
	public int getUnplayedCards(int cardValue)
	{
		int playedCards = 0;
		for (SinoCard card : knownCards)
		{
			if(card.getAddValue() == cardValue)
			{
				playedCards++;
			}
		}
		return 4 - playedCards;
	}

	/**
	 * Returns a positive value when a ranks above b and a negative one when it ranks below. More
	 * points rank higher, then a spade over a non-spade, then more unplayed cards of its value,
	 * and finally the larger add value, whose difference is returned. Callers place the
	 * lower-ranked card; for example, a with 1 point against b with none gives 1, so b is placed.
	 */
	public int evaluateLeastRisk(SinoCard a, SinoCard b)
	{
		int x = 1;
		if (a.getPointValue() > b.getPointValue())
		{
			x = 1;
		}
		else if (a.getPointValue() < b.getPointValue())
		{
			x = -1;
		}
		else if (a.isSpade() && ! b.isSpade())
		{
			x = 1;
		}
		else if ( ! a.isSpade() && b.isSpade())
		{
			x = -1;
		}
		else
		{
			int aUnplayedCards = getUnplayedCards(a.getAddValue());
			int bUnplayedCards = getUnplayedCards(b.getAddValue());

			if (aUnplayedCards > bUnplayedCards)
			{
				x = 1;
			}
			else if (aUnplayedCards < bUnplayedCards)
			{
				x = -1;
			}
			else
			{
				x = a.getAddValue() - b.getAddValue();
			}
		}
		return x;
	}

	/**
	 * Applies finalMove to the game. The move's hand, piles, collections, last card and
	 * must-collect replace this object's fields and are written to gameFragment and the player;
	 * collecting any card makes me the last collector.
	 */
	public void setPlay()
	{
		turnLog += finalMove.turnLog;
		hand = finalMove.myHand;
		// Read before setPileViews replaces the board array, so the round-end branch still holds
		// the board's own views.
		PileView[] boardPiles = gameFragment.getPileViews();
		pileViews = finalMove.pileViews;
		collectedCards = finalMove.collectedCards;
		newLastCardPlayed = finalMove.newlastCardPlayed;
		mustCollect =finalMove.mustCollect;
		gameFragment.setTurnLog(turnLog);
		me.setHand(hand);
		gameFragment.setPileViews(pileViews);
		me.getTricks().addAll(collectedCards);
		if(!collectedCards.isEmpty()) gameFragment.setLastCollect(me);
		gameFragment.lastCardPlayed = newLastCardPlayed;
		me.setMustCollect(mustCollect);

		// A turn that ends a round is ended like the user's: the board takes the chosen piles, so
		// endRound can give what is left on it to the last collector.
		if(gameFragment.turnCounter == 51 || gameFragment.turnCounter == 104 || gameFragment.turnCounter == 157)
		{
			// Each board view is cleared and refilled from the encoded form of the chosen pile
			// with the same number. The counter is not advanced on this path, and endTurn takes
			// over.
			for(PileView pileView : boardPiles)
			{
				pileView.removeAllViews();
				GoogleMatchUtils.decodePile(pileView, GoogleMatchUtils.encodePile(pileViews[pileView.getPileNumber()]), boardPiles);
			}
			gameFragment.setPileViews(boardPiles);
			gameFragment.endTurn();
			return;
		}

		// On other turns the counter advances, and the match data is re-encoded from the updated
		// fragment before the match record is saved with DatabaseHelper.
		gameFragment.turnCounter++;
		gameFragment.matchData = GoogleMatchUtils.encodeMatch(gameFragment);
		FirebaseMatch firebaseMatch = gameFragment.firebaseMatch;
		firebaseMatch.setMatchData(gameFragment.matchData);
		firebaseMatch.setTurnCounter(gameFragment.turnCounter);
		DatabaseHelper.updateMatch(gameFragment.mainMenuActivity,firebaseMatch);
		// The cast requires gameFragment to be a SinglePlayerFragment at run time; any other type
		// throws ClassCastException here.
		GoogleMatchUtils.setGameFragment((SinglePlayerFragment)gameFragment,firebaseMatch);
	}

	/**
	 * Orders hand cards lowest first for createDefaultMove. Fewer points come first. At equal
	 * points, a 10 sorts last while the diamonds ten is still in the deck, and a 2 does the same
	 * while the spades two is. After that, cards above 10 come before cards of 10 or less, and
	 * remaining ties fall to add value, ascending.
	 */
	public class BestPlayComparator implements Comparator<SinoCard>{
		@Override
		public int compare(SinoCard lhs, SinoCard rhs)
		{
			//if not equal, check point value
			int x = 1;
			if (lhs.getPointValue() != rhs.getPointValue())
			{
				x = lhs.getPointValue() - rhs.getPointValue();
			}

			else if(lhs.getAddValue() == 10  && gameFragment.deck.contains(new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10)))
			{
				x = 1;
			}
			else if(rhs.getAddValue() == 10  && gameFragment.deck.contains(new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10)))
			{
				x = -1;
			}
			else if(lhs.getAddValue() == 2 && gameFragment.deck.contains(new SinoCard(SinoCard.CARD_NUMBER_SPADES_2)))
			{
				x = 1;
			}
			else if(rhs.getAddValue() == 2 && gameFragment.deck.contains(new SinoCard(SinoCard.CARD_NUMBER_SPADES_2)))
			{
				x = -1;
			}
			else if((lhs.getAddValue() > 10 && rhs.getAddValue() < 11))
			{
				x = -1;
			}
			else if((lhs.getAddValue() < 11 && rhs.getAddValue() > 10))
			{
				x = 1;
			}
			else if(lhs.getAddValue() > 10 && rhs.getAddValue() > 10)
			{
				x = lhs.getAddValue() - rhs.getAddValue();
			}
			else
			{
				x = lhs.getAddValue() - rhs.getAddValue();
			}
			return x;
		}
	}

	/**
	 * Applies the same ranking as evaluateLeastRisk as a Comparator, so an ascending sort puts the
	 * lowest-ranked card first.
	 */
	public class LeastRiskComparator implements Comparator<SinoCard>{
		@Override
		public int compare(SinoCard a, SinoCard b)
		{
			int x = 1;
			if (a.getPointValue() > b.getPointValue())
			{
				x = 1;
			}
			else if (a.getPointValue() < b.getPointValue())
			{
				x = -1;
			}
			else if (a.isSpade() && ! b.isSpade())
			{
				x = 1;
			}
			else if ( ! a.isSpade() && b.isSpade())
			{
				x = -1;
			}
			else
			{
				int aUnplayedCards = getUnplayedCards(a.getAddValue());
				int bUnplayedCards = getUnplayedCards(b.getAddValue());
				if (aUnplayedCards > bUnplayedCards)
				{
					x = 1;
				}
				else if (aUnplayedCards < bUnplayedCards)
				{
					x = -1;
				}
				else
				{
					x = a.getAddValue() - b.getAddValue();
				}
			}
			return x;
		}
	}

	/**
	 * One candidate turn with its own nine piles, hand and log. Placements and collections change
	 * only these copies, and compareTo ranks candidates once finalizeMove has summed points,
	 * spades and the opponent's last card.
	 */
	public class PotentialMove implements Comparable<PotentialMove>
	{
		/**
		 * Uses the same entry format as Brain.turnLog; setPlay appends it there.
		 */
		private String turnLog;
		private ArrayList<SinoCard> collectedCards;
		/**
		 * Cards expected to be taken on a later turn; they count in compareTo but stay on the
		 * piles.
		 */
		private ArrayList<SinoCard> futureCardsCollected;
		/**
		 * Set by finalizeMove; compareTo finalizes any move that is not yet finalized.
		 */
		private boolean finalized;
		private PileView[] pileViews;
		private ArrayList<SinoCard> myHand;
		private PileView mustCollect;
		int newlastCardPlayed;
		int priority;
		private boolean oppsLastCardCollected;
		int risk;
		private int pointsCollected;
		private int spadesCollected;

		private int futurePointsCollected;
		private int futureSpadesCollected;

		/**
		 * A negative result means this move sorts first. The order is: higher priority, more total
		 * points including future ones, more points now, more spades (only while the player has
		 * fewer than 7), more cards including future ones, more cards now, taking the opponent's
		 * last card, then higher risk. Example: priority 3 against 1 gives 1 - 3 = -2, so this
		 * move comes first.
		 */
		@Override
		public int compareTo(@NonNull PotentialMove that)
		{
			if( ! finalized)
			{
				finalizeMove();
			}
			if( ! that.finalized)
			{
				that.finalizeMove();
			}
			//Ascending order
			int x = 0;
			//priority
			if(this.priority != that.priority)
			{
				x = that.priority - this.priority;
			}
			//total points including future collections
			else if(this.pointsCollected + this.futurePointsCollected != that.pointsCollected + that.futurePointsCollected)
			{
				x = (that.pointsCollected + that.futurePointsCollected) - (this.pointsCollected + this.futurePointsCollected);
			}
			//already collected points
			else if (this.pointsCollected != that.pointsCollected)
			{
				x = that.pointsCollected - this.pointsCollected;
			}
			//makes sure you don't list spades that aren't needed
			else if(this.spadesCollected != that.spadesCollected && me.getSpadesCount() < 7)
			{
				x = that.spadesCollected - this.spadesCollected;
			}
			//will collect the most cards including cards in future piles
			else if((this.collectedCards.size() + this.futureCardsCollected.size()) != (that.futureCardsCollected.size() + that.collectedCards.size()))
			{
				x = (that.collectedCards.size() + that.futureCardsCollected.size()) - (this.futureCardsCollected.size() + this.collectedCards.size());
			}
			//will actually collect the most cards
			else if(this.collectedCards.size() != that.collectedCards.size())
			{
				x = that.collectedCards.size() - this.collectedCards.size();
			}
			//opp's last card
			else if(this.oppsLastCardCollected && !that.oppsLastCardCollected)
			{
				x = -1;
			}
			else if (that.oppsLastCardCollected && !this.oppsLastCardCollected)
			{
				x = 1;
			}
			//risk
			else if(this.risk != that.risk)
			{
				x = that.risk - this.risk;
			}
			return x;
		}

		/**
		 * Starts from Brain's current snapshot: the piles are copied and linked, the hand is
		 * rebuilt as fresh SinoCards from the player's card numbers, and the must-collect pile is
		 * mapped into the copy by number.
		 */
		public PotentialMove()
		{
			turnLog = "";
			collectedCards = new ArrayList<>();
			futureCardsCollected = new ArrayList<>();
			pileViews = new PileView[9];
			for(int i = 0; i < pileViews.length; i++)
			{
				pileViews[i] = new PileView(Brain.this.pileViews[i]);
			}
			createLinks(pileViews,Brain.this.pileViews);
			myHand = new ArrayList<>();
			for(PlayingCard card : me.getHand())
			{
				myHand.add(new SinoCard(card.getCardNumber()));
			}
			if(Brain.this.mustCollect != null)
			{
				mustCollect = pileViews[Brain.this.mustCollect.getPileNumber()];
			}
		}

		/**
		 * Sets up potential new pile/children links based on the link values from an original set of piles
		 * @param newSet the potential move's newly created set of piles
		 * @param originalSet the original move's set of piles from which the links need to be created
		 *
		 */

		private void createLinks(PileView[] newSet, PileView[] originalSet)
		{
			// Here pileViews is this move's own array, so links resolve among the move's copies
			// when newSet is that same array, as both constructors pass it.
			for(PileView pileView : originalSet)
			{
				if(pileView.getParentPileView() != null)
				{
					newSet[pileView.getPileNumber()].setParentPileView(pileViews[pileView.getParentPileView().getPileNumber()]);
				}
				for(PileView p : pileView.getChildren())
				{
					newSet[pileView.getPileNumber()].getChildren().add(pileViews[p.getPileNumber()]);
				}
			}
		}

		/**
		 * Branches from an existing move. The log, collections, linked piles and hand are copied;
		 * other fields start at their defaults, so newlastCardPlayed and priority are 0 and
		 * finalized is false.
		 */
		public PotentialMove(PotentialMove potentialMove)
		{
			this.turnLog = potentialMove.turnLog;
			collectedCards = new ArrayList<>(potentialMove.collectedCards);
			futureCardsCollected = new ArrayList<>(potentialMove.futureCardsCollected);
			pileViews = new PileView[9];
			for(int i = 0; i < pileViews.length; i++)
			{
				pileViews[i] = new PileView(potentialMove.pileViews[i]);
			}
			createLinks(pileViews,potentialMove.pileViews);
			myHand = new ArrayList<>(potentialMove.myHand);
			// mustCollect is still null at this point, so this test is true exactly when the
			// source has a must-collect pile, which is then mapped by pile number into the new
			// copy.
			if(potentialMove.mustCollect != mustCollect)
			{
				mustCollect = pileViews[potentialMove.mustCollect.getPileNumber()];
			}
		}

		/**
		 * Moves the first card of fromPile onto toPile and logs it; fromPile must hold at least
		 * one card.
		 */
		public void performMove(int fromPile, int toPile)
		{
			turnLog += Integer.toString(pileViews[fromPile].get(0).getCardNumber()) + ":" + Integer.toString(toPile) + ",";
			pileViews[toPile].getCards().add(pileViews[fromPile].get(0));
			pileViews[fromPile].getCards().remove(0);
		}

		/**
		 * Logs and places the card, then records it as the last card played.
		 * ArrayList.remove(Object) uses equals, and myHand may hold fresh SinoCard objects, so the
		 * card leaves the hand only if SinoCard equality matches it.
		 */
		public void performHandMove(SinoCard sinoCard, int toPile)
		{
			turnLog += Integer.toString(sinoCard.getCardNumber()) + ":" + Integer.toString(toPile) + ",";
			pileViews[toPile].getCards().add(sinoCard);
			myHand.remove(sinoCard);
			newlastCardPlayed = sinoCard.getCardNumber();
		}

		/**
		 * The first pile marked becomes the must-collect pile; later ones become its children,
		 * with the parent link set both ways. Example: marking pile 3 and then pile 5 leaves pile
		 * 5 as a child of pile 3.
		 */
		public void addToMustCollect(int pileNumber)
		{
			if(mustCollect == null)
			{
				mustCollect = pileViews[pileNumber];
			}
			else
			{
				mustCollect.getChildren().add(pileViews[pileNumber]);
				pileViews[pileNumber].setParentPileView(mustCollect);
			}
		}

		public void collect(PileView pileView)
		{
			// Collections are logged as "-1:pile;," and placements as "card:pile,", so each is its own entry.
			turnLog += "-1:" + Integer.toString(pileView.getPileNumber()) + ";,";
			// Cards move into collectedCards before the pile is cleared, and breakTies then runs
			// with the game's players.
			collectedCards.addAll(pileView.getCards());
			pileView.getCards().clear();
			pileView.breakTies(gameFragment.getSinoPlayers());
		}

		/**
		 * Records the pile's cards without removing them.
		 */
		public void futureCollect(PileView pileView)
		{
			futureCardsCollected.addAll(pileView.getCards());
		}

		/**
		 * Explores board stacking from the pile a hand card went onto. A single card of the same
		 * value moves onto that pile; two single cards summing to its value are stacked and
		 * marked; or three single cards, the last one with points, are stacked. Each branch copies
		 * this move, recurses and joins potentialMoves, and this move then ends with
		 * collectNonmustCollect. Example: on a 9, singles of 4 and 5 are stacked into one pile of
		 * value 9.
		 */
		public void checkPostNonMustCollect(int originalPileNumber)
		{
			int originalPileValue = pileViews[originalPileNumber].getValue();
			for (PileView pileView : pileViews)
			{
				if (pileView.size() == 1)
				{
					if (pileView.getValue() == originalPileValue)
					{
						PotentialMove potentialMove = new PotentialMove(this);
						potentialMove.performMove(pileView.getPileNumber(),originalPileNumber);
						potentialMove.checkPostNonMustCollect(originalPileNumber);
						potentialMoves.add(potentialMove);
					}
					if (pileView.getValue() < originalPileValue)
					{
						for (PileView pv : pileViews)
						{
							if (pv.size() == 1 && (! pv.equals(pileView)) && pv.getValue() + pileView.getValue() == originalPileValue)
							{
								PotentialMove potentialMove = new PotentialMove(this);
								potentialMove.performMove(pv.getPileNumber(), pileView.getPileNumber());
								potentialMove.addToMustCollect(pileView.getPileNumber());
								potentialMove.checkPostNonMustCollect(originalPileNumber);
								potentialMoves.add(potentialMove);
							}
							else if (pv.size() == 1 && (! pv.equals(pileView)) && pv.getValue() + pileView.getValue() < originalPileValue)
							{
								for (PileView pv2 : pileViews)
								{
									if (pv2.size() == 1 && pv2.get(0).getPointValue() > 0 && pv2.getValue() + pv.getValue() + pileView.getValue() == originalPileValue)
									{
										PotentialMove potentialMove = new PotentialMove(this);
										potentialMove.performMove(pv.getPileNumber(),pileView.getPileNumber());
										potentialMove.performMove(pv2.getPileNumber(),pileView.getPileNumber());
										potentialMove.addToMustCollect(pileView.getPileNumber());
										potentialMove.checkPostNonMustCollect(originalPileNumber);
										potentialMoves.add(potentialMove);
									}
								}
							}
						}
					}
				}
			}
			collectNonmustCollect();
		}

		/**
		 * Called after a card of mustCollectValue has been placed. If another card of that value
		 * stays in hand, the must-collect pile and its children count as future collections;
		 * otherwise they are collected, children first. The move is finalized in both cases.
		 */
		public void checkCanStack(int mustCollectValue)
		{
			for(SinoCard card : myHand)
			{
				if(card.getAddValue() == mustCollectValue)
				{
					for(PileView pileView : mustCollect.getChildren())
					{
						futureCardsCollected.addAll(pileView.getCards());
					}
					futureCardsCollected.addAll(mustCollect.getCards());
					finalizeMove();
					return;
				}
			}
			// Iterates over a copy of the children, so the loop is unaffected if collecting alters
			// the links.
			for(PileView pileView : new ArrayList<>(mustCollect.getChildren()))
			{
				this.collect(pileView);
			}
			this.collect(mustCollect);
			finalizeMove();
		}
		/**
		 * Collects now those children of the must-collect pile whose value differs from Brain's
		 * mustCollectValue, and keeps those that match it as future collections. The must-collect
		 * pile itself stays on the board.
		 */
		public void collectNonmustCollect()
		{
			for(PileView pileView : new ArrayList<>(mustCollect.getChildren()))
			{
				if(pileView.getValue() != mustCollectValue)
				{
					this.collect(pileView);
				}
				else
				{
					this.futureCollect(pileView);
				}

			}
			finalizeMove();
		}
		/**
		 * Must run before compareTo reads the totals; compareTo calls it for any move not yet
		 * finalized.
		 */
		public void finalizeMove()
		{
			this.setOpponentLastCardCollected();
			this.getPointsSpadesCollected();
			this.getFuturePointsSpadesCollected();
			finalized = true;
		}
		/**
		 * Set when the card the game last recorded as played is among the cards collected now or
		 * later.
		 */
		public void setOpponentLastCardCollected()
		{
			if(collectedCards.contains(new SinoCard(gameFragment.getLastCardPlayed())))
			{
				oppsLastCardCollected = true;
			}
			else if(futureCardsCollected.contains(new SinoCard(gameFragment.getLastCardPlayed())))
			{
				oppsLastCardCollected = true;
			}
		}
		public void getPointsSpadesCollected()
		{
			int points = 0;
			int spades = 0;
			for(SinoCard card : collectedCards)
			{
				points += card.getPointValue();
				// Cards of suit 3 are counted into spadesCollected.
				if(card.getSuit() == 3)
				{
					spades++;
				}
			}
			pointsCollected = points;
			spadesCollected = spades;
		}
		public void getFuturePointsSpadesCollected()
		{
			int points = 0;
			int spades = 0;
			for(SinoCard card : futureCardsCollected)
			{
				points += card.getPointValue();
				if(card.getSuit() == 3)
				{
					spades++;
				}
			}
			futurePointsCollected = points;
			futureSpadesCollected = spades;
		}

		/**
		 * Branching counterpart of Brain.checkPreturnMustCollect, working from this move. A single
		 * card of mustCollectValue moves onto the must-collect pile. A single point card below
		 * that value stacks with one pile, or with two piles, to reach it. A single non-point card
		 * below it stacks with one or two single cards, the added third card carrying points. Each
		 * branch copies this move and recurses, and this move then tries hand plays through
		 * checkNonMustCollect.
		 */
		public void checkPreturnMustCollect()
		{
			for (PileView pileView : pileViews)
			{
				// check for mustCollect values
				// find pile with 1 card with same value as mustCollectValue
				if (pileView.size() == 1 && pileView.getValue() == mustCollectValue)
				{
					PotentialMove potentialMove = new PotentialMove(this);
					potentialMove.performMove(pileView.getPileNumber(),mustCollect.getPileNumber());
					potentialMove.checkPreturnMustCollect();
					potentialMoves.add(potentialMove);
				}
				if (pileView.size() == 1 && pileView.getValue() < mustCollectValue && pileView.get(0).getPointValue() > 0)
				{
					for (PileView pv : pileViews)
					{
						// pv need not be a single card here; it only has to be outside the
						// MATCH_ONLY state.
						if (pv.getPileState() != PileView.MATCH_ONLY && pileView.getValue() + pv.getValue() == mustCollectValue)
						{
							PotentialMove potentialMove = new PotentialMove(this);
							potentialMove.performMove(pileView.getPileNumber(),pv.getPileNumber());
							potentialMove.addToMustCollect(pv.getPileNumber());
							potentialMove.checkPreturnMustCollect();
							potentialMoves.add(potentialMove);
						}
						if(pileView.getPileState() != PileView.MATCH_ONLY && pileView.getValue() + pv.getValue() < mustCollectValue)
						{
							for (PileView pv2 : pileViews)
							{
								if (!pv2.equals(pileView) && !pv2.equals(pv) && pv2.size() == 1 && pileView.get(0).getPointValue() > 0 &&
										pv2.getValue() + pileView.getValue() + pv.getValue() == mustCollectValue)
								{
									PotentialMove potentialMove = new PotentialMove(this);
									potentialMove.performMove(pileView.getPileNumber(),pv.getPileNumber());
									potentialMove.performMove(pv2.getPileNumber(),pv.getPileNumber());
									potentialMove.addToMustCollect(pv.getPileNumber());
									potentialMove.checkPreturnMustCollect();
									potentialMoves.add(potentialMove);
								}
							}
						}
					}
				}
				else if (pileView.size() == 1 && pileView.getValue() < mustCollectValue)
				{
					for (PileView pv : pileViews)
					{
						if (pv.size() == 1 && (!pv.equals(pileView)) && pv.getValue() + pileView.getValue() == mustCollectValue)
						{
							PotentialMove potentialMove = new PotentialMove(this);
							potentialMove.performMove(pv.getPileNumber(),pileView.getPileNumber());
							potentialMove.addToMustCollect(pileView.getPileNumber());
							potentialMove.checkPreturnMustCollect();
							potentialMoves.add(potentialMove);
						}
						if (pv.size() == 1 && (!pv.equals(pileView)) && pv.getValue() + pileView.getValue() <
								mustCollectValue)
						{
							for (PileView pv2 : pileViews)
							{
								if (!pv2.equals(pileView) && !pv2.equals(pv) && pv2.size() == 1 && pv2.get(0).getPointValue() > 0 &&
										pv2.getValue() + pileView.getValue() + pv.getValue() == mustCollectValue)
								{
									PotentialMove potentialMove = new PotentialMove(this);
									potentialMove.performMove(pv.getPileNumber(),pileView.getPileNumber());
									potentialMove.performMove(pv2.getPileNumber(),pileView.getPileNumber());
									potentialMove.addToMustCollect(pileView.getPileNumber());
									potentialMove.checkPreturnMustCollect();
									potentialMoves.add(potentialMove);
								}
							}
						}
					}
				}
			}
			checkNonMustCollect();
		}

		/**
		 * For each hand card whose value differs from mustCollectValue, adds finalized copies that
		 * place the card on a pile of equal value, or on a pile that one added single card brings
		 * to that value, and collect it. checkMustCollect then plays a card of the must-collect
		 * value.
		 */
		private void checkNonMustCollect()
		{
			//check for match/add/bank/settle moves
			for (PlayingCard card : myHand)
			{
				int cardValue = ((SinoCard) card).getAddValue();
				if (cardValue != mustCollectValue)
				{
					for (PileView pileView : pileViews)
					{
						if (pileView.getValue() == cardValue)
						{
							PotentialMove potentialMove = new PotentialMove(this);
							potentialMove.performHandMove((SinoCard)card, pileView.getPileNumber());
							potentialMove.addToMustCollect(pileView.getPileNumber());

							potentialMove.collect(pileView);
							potentialMove.finalizeMove();
							potentialMoves.add(potentialMove);
						}
						if (pileView.size() == 1 && pileView.getValue() < cardValue)
						{
							for (PileView pv : pileViews)
							{
								if (!pv.equals(pileView))
								{
									// Both branches build the same candidate; the first needs a
									// POINT_CARD_ONLY pile and a moved point card, while the
									// second admits any pile state except MATCH_ONLY.
									if (pv.getPileState() == PileView.POINT_CARD_ONLY && pileView.get(0).getPointValue() > 0 && pileView.getValue() + pv.getValue() == cardValue)
									{
										PotentialMove potentialMove = new PotentialMove(this);
										potentialMove.performMove(pileView.getPileNumber(),pv.getPileNumber());
										potentialMove.performHandMove((SinoCard)card,pv.getPileNumber());
										potentialMove.addToMustCollect(pv.getPileNumber());

										potentialMove.collect(pv);
										potentialMove.finalizeMove();
										potentialMoves.add(potentialMove);
									}
									else if (pv.getPileState() != PileView.MATCH_ONLY && pileView.getValue() + pv.getValue() == cardValue)
									{
										PotentialMove potentialMove = new PotentialMove(this);
										potentialMove.performMove(pileView.getPileNumber(),pv.getPileNumber());
										potentialMove.performHandMove((SinoCard)card,pv.getPileNumber());
										potentialMove.addToMustCollect(pv.getPileNumber());

										potentialMove.collect(pv);
										potentialMove.finalizeMove();
										potentialMoves.add(potentialMove);
									}
								}
							}
						}
					}
				}
			}
			checkMustCollect();
		}

		public void checkMustCollect()
		{
			for(PlayingCard card : myHand)
			{
				int cardValue = ((SinoCard) card).getAddValue();
				if (cardValue == mustCollectValue)
				{
					// Plays onto this move itself rather than onto a copy. A turn plays one card
					// from the hand, so the first matching card goes onto the must-collect pile.
					performHandMove((SinoCard)card,mustCollect.getPileNumber());
					checkCanStack(mustCollectValue);
					break;
				}
			}
		}

		/**
		 * Returns the move log, or an empty string if the log is null.
		 */
		@Override
		public String toString()
		{
			return turnLog == null ? "" : turnLog;
		}

	}

	/**
	 * Starts the must-collect search from the snapshot. It builds fresh moves for each way to
	 * bring single board cards onto the must-collect pile or to stack them up to its value, lets
	 * each branch recurse, then calls checkNonMustCollect. Example: with a must-collect value of 8
	 * and single cards 3 and 5, it adds moves that stack one of them onto the other and mark that
	 * pile.
	 */
	public void checkPreturnMustCollect()
	{
		for (PileView pileView : pileViews)
		{
			// check for mustCollect values
			// find pile with 1 card with same value as mustCollectValue
			if (pileView.size() == 1 && pileView.getValue() == mustCollectValue)
			{
				PotentialMove potentialMove = new PotentialMove();
				potentialMove.performMove(pileView.getPileNumber(),mustCollect.getPileNumber());
				potentialMove.checkPreturnMustCollect();
				potentialMoves.add(potentialMove);
			}
			if (pileView.size() == 1 && pileView.getValue() < mustCollectValue && pileView.get(0).getPointValue() > 0)
			{
				for (PileView pv : pileViews)
				{
					// As in the copy's version, pv here is not required to be a single card.
					if (pv.getPileState() != PileView.MATCH_ONLY && pileView.getValue() + pv.getValue() == mustCollectValue)
					{
						PotentialMove potentialMove = new PotentialMove();
						potentialMove.performMove(pileView.getPileNumber(),pv.getPileNumber());
						potentialMove.addToMustCollect(pv.getPileNumber());
						potentialMove.checkPreturnMustCollect();
						potentialMoves.add(potentialMove);
					}
					if(pileView.getPileState() != PileView.MATCH_ONLY && pileView.getValue() + pv.getValue() < mustCollectValue)
					{
						for (PileView pv2 : pileViews)
						{
							if (!pv2.equals(pileView) && !pv2.equals(pv) && pv2.size() == 1 && pileView.get(0).getPointValue() > 0 &&
									pv2.getValue() + pileView.getValue() + pv.getValue() == mustCollectValue)
							{
								PotentialMove potentialMove = new PotentialMove();
								potentialMove.performMove(pileView.getPileNumber(),pv.getPileNumber());
								potentialMove.performMove(pv2.getPileNumber(),pv.getPileNumber());
								potentialMove.addToMustCollect(pv.getPileNumber());
								potentialMove.checkPreturnMustCollect();
								potentialMoves.add(potentialMove);
							}
						}
					}
				}
			}
			else if (pileView.size() == 1 && pileView.getValue() < mustCollectValue)
			{
				for (PileView pv : pileViews)
				{
					if (pv.size() == 1 && (!pv.equals(pileView)) && pv.getValue() + pileView.getValue() == mustCollectValue)
					{
						PotentialMove potentialMove = new PotentialMove();
						potentialMove.performMove(pv.getPileNumber(),pileView.getPileNumber());
						potentialMove.addToMustCollect(pileView.getPileNumber());
						potentialMove.checkPreturnMustCollect();
						potentialMoves.add(potentialMove);
					}
					if (pv.size() == 1 && (!pv.equals(pileView)) && pv.getValue() + pileView.getValue() <
							mustCollectValue)
					{
						for (PileView pv2 : pileViews)
						{
							if (!pv2.equals(pileView) && !pv2.equals(pv) && pv2.size() == 1 && pv2.get(0).getPointValue() > 0 &&
									pv2.getValue() + pileView.getValue() + pv.getValue() == mustCollectValue)
							{
								PotentialMove potentialMove = new PotentialMove();
								potentialMove.performMove(pv.getPileNumber(),pileView.getPileNumber());
								potentialMove.performMove(pv2.getPileNumber(),pileView.getPileNumber());
								potentialMove.addToMustCollect(pileView.getPileNumber());
								potentialMove.checkPreturnMustCollect();
								potentialMoves.add(potentialMove);
							}
						}
					}
				}
			}
		}
		checkNonMustCollect();
	}

	/**
	 * Uses the player's live hand rather than the copy. For each card whose value differs from
	 * mustCollectValue and each pile of equal value, a fresh move places the card, marks the pile
	 * as a child of the must-collect pile and explores further stacking.
	 */
	public void checkNonMustCollect()
	{
		//check for match/add/bank/settle moves
		for (PlayingCard card : me.getHand())
		{
			int cardValue = ((SinoCard) card).getAddValue();
			if (cardValue != mustCollectValue)
			{
				for (PileView pileView : pileViews)
				{
					if (pileView.getValue() == cardValue)
					{
						PotentialMove potentialMove = new PotentialMove();
						potentialMove.performHandMove((SinoCard)card,pileView.getPileNumber());
						potentialMove.addToMustCollect(pileView.getPileNumber());
						// checkPostNonMustCollect ends through collectNonmustCollect, so this move
						// is already finalized when it is added.
						potentialMove.checkPostNonMustCollect(pileView.getPileNumber());

						potentialMoves.add(potentialMove);
					}
				}
			}
		}
		checkMustCollect();
	}

	/**
	 * Adds one candidate for every hand card of the must-collect value, each placed on the
	 * must-collect pile and passed to checkCanStack, which collects or defers the pile.
	 */
	public void checkMustCollect()
	{
		for(PlayingCard card : me.getHand())
		{
			int cardValue = ((SinoCard) card).getAddValue();
			if (cardValue == mustCollectValue)
			{
				PotentialMove potentialMove = new PotentialMove();
				potentialMove.performHandMove((SinoCard)card,mustCollect.getPileNumber());
				potentialMove.checkCanStack(mustCollectValue);
				potentialMoves.add(potentialMove);
			}
		}
	}

	/**
	 * Same as PotentialMove.performMove, but on this object's snapshot and log.
	 */
	public void performMove(int fromPile, int toPile)
	{
		turnLog += Integer.toString(pileViews[fromPile].get(0).getCardNumber()) + ":" + Integer.toString(toPile) + ",";
		pileViews[toPile].getCards().add(pileViews[fromPile].get(0));
		pileViews[fromPile].getCards().remove(0);
	}

	/**
	 * Logs the collection as "-2:pile;", then takes the pile's cards into collectedCards.
	 */
	public void performSino(PileView pileView)
	{
		turnLog += "-2:" + Integer.toString(pileView.getPileNumber()) + ";";
		collectedCards.addAll(pileView.getCards());
		pileView.getCards().clear();
		pileView.breakTies(gameFragment.getSinoPlayers());
	}

	/**
	 * Tries three searches in order and collects from the first pile found. The searches perform
	 * any stacking moves before returning a pile number, so a found pile already holds its stacked
	 * cards.
	 */
	public boolean checkSino()
	{
		boolean sinoFound = true;
		int pileNumber = checkOldSino();
		//check for sino
		if (pileNumber > -1)
		{
			performSino(pileViews[pileNumber]);
		}
		//check the last collected value, then the opponent's must-collect value
		else
		{
			pileNumber = checkLastCollectedSino();
			if (pileNumber > -1)
			{
				performSino(pileViews[pileNumber]);
			}
			else
			{
				pileNumber = checkMustCollectSino();
				if (pileNumber > -1)
				{
					performSino(pileViews[pileNumber]);
				}
				else
				{
					sinoFound = false;
				}
			}
		}
		return sinoFound;
	}

	/**
	 * Finds two different single-card piles of equal value, moves the other one's card onto the
	 * first in array order and returns that first pile's number. Example: singles of value 4 on
	 * piles 2 and 6 move pile 6's card onto pile 2 and return 2.
	 */
	public int checkOldSino()
	{
		for (PileView pileView : pileViews)
		{
			if (pileView.size() == 1)
			{
				for (PileView pv : pileViews)
				{
					if (pv != pileView && pv.size() == 1 && pv.getValue() == pileView.getValue())
					{
						performMove(pv.getPileNumber(), pileView.getPileNumber());
						return pileView.getPileNumber();
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Works only for last collected values from 1 to 10. A pile already of that value is returned
	 * without moving anything; otherwise single cards are stacked in twos, threes or fours to
	 * reach it, with each extra card needing points. Example: with 9 last collected, a single 4 on
	 * pile 0 and a single 5 on pile 3, pile 3's card moves onto pile 0 and 0 is returned.
	 */
	public int checkLastCollectedSino()
	{
		int lastCollectedValue = gameFragment.getLastCollectedValue();
		if (lastCollectedValue > 0 && lastCollectedValue < 11)
		{
			for (PileView pileView : pileViews)
			{
				if (pileView.getValue() == lastCollectedValue)
				{
					return pileView.getPileNumber();
				}
			}
			for (PileView pileView : pileViews)
			{
				if (pileView.size() == 1 && pileView.getValue() < lastCollectedValue)
				{
					int pileValue = pileView.getValue();
					for (PileView pv : pileViews)
					{
						if (pv != pileView && pv.size() == 1 && pv.getValue() + pileValue == lastCollectedValue)
						{
							performMove(pv.getPileNumber(), pileView.getPileNumber());
							return pileView.getPileNumber();
						}
						if (pv != pileView && pv.size() == 1 && pv.getValue() + pileValue < lastCollectedValue)
						{
							for (PileView pv2 : pileViews)
							{
								if (pv2 != pv && pv2 != pileView && pv2.size() == 1 && pv2.get(0).getPointValue() > 0 &&
										pv2.getValue() + pv.getValue() + pileValue == lastCollectedValue)
								{
									performMove(pv.getPileNumber(), pileView.getPileNumber());
									performMove(pv2.getPileNumber(), pileView.getPileNumber());
									return pileView.getPileNumber();
								}
								// A fourth card is sought only when the three values so far stay
								// below the target and the third card carries points.
								if (pv2  != pv && pv2 != pileView && pv2.size() == 1 && pv2.get(0).getPointValue() > 0 &&
										pv2.getValue() + pv.getValue() + pileValue < lastCollectedValue && pv != pileView && pv.size() == 1 && pv.getValue() + pileValue < lastCollectedValue)
								{
									for (PileView pv3 : pileViews)
									{
										if (pv3 != pv && pv3 != pileView && pv3 != pv2 && pv3.size() == 1 && pv3.get(0).getPointValue() > 0 &&
												pv3.getValue() + pv2.getValue() + pv.getValue() + pileValue == lastCollectedValue)
										{
											performMove(pv.getPileNumber(), pileView.getPileNumber());
											performMove(pv2.getPileNumber(), pileView.getPileNumber());
											performMove(pv3.getPileNumber(), pileView.getPileNumber());
											return pileView.getPileNumber();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return -1;
	}
	//check if opponent's mustCollect value is available
	public int checkMustCollectSino()
	{
		// Stays -1 when the opponent has no must-collect pile or no stacking reaches its value.
		int bestPileNumber = -1;
		// This local shadows the field and is read from the game on each call. A single card of
		// the opponent's must-collect value is returned without any move; otherwise two single
		// cards, or three with the third holding points, are stacked onto the first one found.
		SinoPlayer opponent = gameFragment.getOpponent();
		if (opponent.getMustCollect() != null)
		{
			int opponentMustValue = opponent.getMustCollect().getValue();
			for (PileView pileView : pileViews)
			{
				if (pileView.size() == 1 && pileView.getValue() == opponentMustValue)
				{
					bestPileNumber = pileView.getPileNumber();
					return bestPileNumber;
				}
				if (pileView.size() == 1 && pileView.getValue() < opponentMustValue)
				{
					for (PileView pv : pileViews)
					{
						//check if it's a one-stack sino
						if (!pv.equals(pileView) && pv.size() == 1 && pv.getValue() + pileView.getValue() == opponentMustValue)
						{
							bestPileNumber = pileView.getPileNumber();
							performMove(pv.getPileNumber(), pileView.getPileNumber());
							return bestPileNumber;
						}
						//check if it's a double stack sino
						if (pv != pileView && pv.size() == 1 && pv.getValue() + pileView.getValue() < opponentMustValue)
						{
							for (PileView pv2 : pileViews)
							{
								if (pv2.size() == 1 && pv2.get(0).getPointValue() > 0 && !pv2.equals(pileView) && !pv2
										.equals(pv) && pv2.getValue() + pv.getValue() + pileView.getValue() ==
										opponentMustValue)
								{
									bestPileNumber = pileView.getPileNumber();
									performMove(pv.getPileNumber(), pileView.getPileNumber());
									performMove(pv2.getPileNumber(), pileView.getPileNumber());
									return bestPileNumber;
								}
							}
						}
					}
				}
			}
		}
		return bestPileNumber;
	}
}
