package com.pellavan.cassy;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Serves as the touch listener for the background frame and for each card on the board, attached
 * in setTurnState, and as the click listener for the chat button, the opponent picture and the
 * score screen's buttons; onClick dispatches on view id.
 */
public class GameFragment extends MultiplayerGameFragment implements View.OnTouchListener, View.OnClickListener{

	public static String TAG = "GameFragment";

	/**
	 * Child fragment shown in coverLayout, such as GameStartFragment; dismissDialog removes it and
	 * clears this reference.
	 */
	protected Fragment innerFragment;
	protected FirebasePlayer firebaseOpponent;
	/**
	 * The two seats of the match; getSinoPlayers orders them, and validateTurn, showPoints and
	 * endRound read both.
	 */
	protected SinoPlayer opponent, currentSinoPlayer;
	/**
	 * Banner that receiveMatch shows for an incoming match that is not the one on screen; tapping
	 * it loads that match.
	 */
	protected MatchReceivedView matchReceivedView;
	protected GameMenu gameMenu;

	//Views displayed in the GameFragment
	protected View view;
	/**
	 * Root background view; on the user's turn its touch handler consumes ACTION_DOWN, and its
	 * ACTION_MOVE and ACTION_UP branches move and drop the card picked up from a card view.
	 */
	protected RelativeLayout frame;
	/**
	 * Index equals pile number, and findSlot reads the array as three rows of three, so index =
	 * row * 3 + column.
	 */
	protected PileView[] pileViews;
	protected HandView handView, opponentHand;
	protected PlayerImageView currentPlayerImage, opponentImage;
	/**
	 * fromSlot is where the dragged card came from, a HandView or a PileView; a rejected drop puts
	 * the card back there.
	 */
	protected ViewGroup board, currentPlayerScoreboard, opponentScoreboard, fromSlot;
	/**
	 * Target pile of the last accepted drop; button checks, sino checks, updateTurnLog and the
	 * collect button all act on it.
	 */
	protected PileView slot;
	protected ButtonBar buttonBar;
	/**
	 * animationLayer holds the card backs of the deal animations and is emptied when they finish;
	 * coverLayout lays dialogs, the score screen or the error cover over the board.
	 */
	protected FrameLayout animationLayer, coverLayout;
	protected ImageView chatButton;
	ImageView chipImage;
	protected TextView currentPlayerNameTV, opponentNameTV, currentPlayerScoreTV, opponentScoreTV, spadesTV, cardsTV, oppSpadesTV, oppCardsTV, chatText;
	TextView wagerText;
	protected TextView[] currentPlayerTextViews, opponentTextViews;

	//Game definitions
	protected Deck deck;
	/**
	 * View being dragged; set only between pick-up and drop, and a new ACTION_DOWN on a card is
	 * ignored while it is set.
	 */
	protected CardView cardView;
	/**
	 * turnLog holds comma-separated entries: 'card:pile' for a placement, or '-1:' or '-2:'
	 * followed by semicolon-separated pile numbers; startMoveAnimation parses the same format.
	 */
	protected String gameEnderId, originalPiles[], turnLog, resignerId, matchId, matchData;
	protected FirebaseMatch firebaseMatch;
	/**
	 * Player who made the most recent collection; endRound hands the cards left on the board to
	 * this player.
	 */
	protected SinoPlayer lastCollect;
	/**
	 * lastCollectedValue is the value of the pile just collected and is set to -1 by the play,
	 * make and stack buttons; lastCardPlayed is the card number of the last card dropped from the
	 * hand; turnCounter is raised by takeTurn after validation and selects round ends, deals and
	 * sequence steps.
	 */
	protected int animatedMoves = 0, lastCollectedValue, lastCardPlayed, type, status, turnCounter;
	/**
	 * Phase of the user's turn; setTurnState stores OPPONENTS_TURN whenever myTurn is false.
	 */
	protected TurnState turnState;
	/**
	 * Screen positions and sizes cached in SharedPrefs by captureDimensions and reloaded in
	 * onCreateView.
	 */
	float oppImageX, oppImageY, myImageX, myImageY;
	/**
	 * dX and dY hold the offset between the card's position and the raw touch position at pick-up,
	 * so the card keeps that offset while it follows the finger.
	 */
	protected float dX, dY, boardX, boardY, handX, handY;
	/**
	 * fromHand tells whether the dragged card left the hand; sinoCaptured is set whenever a sino
	 * capture is made.
	 */
	protected boolean fromHand, myTurn, matchValidated, dealing, sinoCaptured;
	/**
	 * While true, onClick ignores every click; it becomes false in removeSequence, in showPoints
	 * and after the back button, and the turn-ending buttons set it true again.
	 */
	protected boolean buttonClicked = true;
	/**
	 * Piles created or added to this turn, plus the must-collect pile; doButtonCheck refuses the
	 * move when they hold more than two distinct values.
	 */
	protected HashSet<PileView> newPiles = new HashSet<PileView>();
	protected ArrayList<Move> moves;
	/**
	 * Overlay of the background view; dragged and replayed cards are drawn there so they can move
	 * across the bounds of their parent views.
	 */
	ViewGroupOverlay overlay;
	/**
	 * Code of the last refused button check, one of the INVALID_MOVE_ constants or 0; the help
	 * dialog picks its text from it.
	 */
	protected int invalidMove = 0;
	/**
	 * Static, so one sequence is shared by every instance; dismissDialog, animateMove and
	 * startMoveAnimation advance whatever sequence is stored here.
	 */
	protected static PreTurnSequence sequence;
	/**
	 * Measured pile size and board bottom, which findSlot uses to map a touch point to a pile.
	 */
	protected int pileViewWidth, pileViewHeight, boardBottom;
	/**
	 * Card size; a width under 10 makes onCreateView measure again.
	 */
	int cardWidth, cardHeight;
	/**
	 * Set when a drop made its pile the must-collect pile this turn; the collect check then
	 * requires every child pile to share its value.
	 */
	protected boolean newMustCollect;

	//game Sequence constants
	public static final int SEQUENCE_DIALOG = 0;
	/**
	 * Step codes queued in PreTurnSequence and run front to back by performSequence.
	 */
	public static final int SEQUENCE_DEAL = 1;
	public static final int SEQUENCE_HAND = 2;
	public static final int SEQUENCE_MOVES = 3;
	public static final int SEQUENCE_SET_LISTENERS = 4;
	public static final int SEQUENCE_UPDATE_DB = 5;

	/**
	 * Reasons a button check failed, stored in invalidMove and turned into help text in onClick.
	 */
	public static final int INVALID_MOVE_YOU_DO_NOT_HAVE = 1;
	public static final int INVALID_MOVE_TOO_MANY_NEW_PILES = 2;
	public static final int INVALID_MOVE_YOU_MUST_COLLECT_HIGHLIGHTED  = 3;
	public static final int INVALID_MOVE_COLLECTING_MISMATCH = 4;

	/**
	 * PREMOVE allows picking up a hand card or a lone board card, POSTMAKE allows only lone board
	 * cards that have points or equal the slot's value, and POSTMOVE and OPPONENTS_TURN allow no
	 * pick-up.
	 */
	enum TurnState {
		PRETURN, PREMOVE, POSTMOVE, POSTMAKE, OPPONENTS_TURN
	}

	/**
	 * Callback run after an opponent's card has flipped face up; Move.animate uses it to start the
	 * card's flight.
	 */
	public interface FlipListener {
		void onPostFlip();
	}

	/**
	 * Model of the dragged card, taken from the CardView's tag at pick-up.
	 */
	protected SinoCard card;

	/**
	 * Button actions passed to showButton and doButtonCheck.
	 */
	public static final int PLAY_BUTTON = 0;
	public static final int COLLECT_BUTTON = 1;
	public static final int MAKE_BUTTON = 2;
	public static final int STACK_BUTTON = 3;





	/**
	 * Stores the match id in the arguments bundle, where onCreate reads it back.
	 */
	public static GameFragment newInstance(String matchID) {
		GameFragment fragment = new GameFragment();
		Bundle args = new Bundle();
		args.putString("matchID", matchID);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Sets matchValidated, which onCreateView uses to choose between loading the match and showing
	 * the error cover.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// SinglePlayerFragment skips this check, leaving matchValidated as it is.
		if(!(this instanceof SinglePlayerFragment)) {
			if(getArguments() != null) {
				matchId = getArguments().getString("matchID");
				if(matchId == null || matchId.equals("")) {
					matchValidated = false;
				}else{

					// A non-empty id is valid only when the activity's match map has an entry for
					// it; that entry becomes firebaseMatch.
					firebaseMatch = mainMenuActivity.getFirebaseMatches().get(matchId);
					if(firebaseMatch == null) {
						matchValidated = false;
					}else{
						matchValidated = true;
					}
				}
			}else{
				matchValidated = false;
			}
		}
	}

	/**
	 * Covers the board with the felt background and a centered logo; onCreateView calls it for an
	 * unvalidated match, so no match is loaded behind it.
	 */
	public void errorInit() {
		this.coverLayout.setVisibility(View.VISIBLE);
		this.coverLayout.setBackground(ContextCompat.getDrawable(mainMenuActivity, R.drawable.felt));
		ImageView logo = new ImageView(mainMenuActivity);
		logo.setImageResource(R.drawable.sino_logo_felt);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		logo.setLayoutParams(params);
		coverLayout.addView(logo);
	}

	/**
	 * Binds every view, restores cached dimensions and, for a validated match, starts loading it
	 * 200 ms later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_game, container, false);
		frame = (RelativeLayout) view.findViewById(R.id.background);
		// Touches on the background drive dragging in onTouch.
		frame.setOnTouchListener(this);

		animationLayer = (FrameLayout) view.findViewById(R.id.animationLayer);
		coverLayout = (FrameLayout) view.findViewById(R.id.coverLayout);

		pileViews = new PileView[9];
		pileViews[0] = (PileView) view.findViewById(R.id.pile1);
		pileViews[1] = (PileView) view.findViewById(R.id.pile2);
		pileViews[2] = (PileView) view.findViewById(R.id.pile3);
		pileViews[3] = (PileView) view.findViewById(R.id.pile4);
		pileViews[4] = (PileView) view.findViewById(R.id.pile5);
		pileViews[5] = (PileView) view.findViewById(R.id.pile6);
		pileViews[6] = (PileView) view.findViewById(R.id.pile7);
		pileViews[7] = (PileView) view.findViewById(R.id.pile8);
		pileViews[8] = (PileView) view.findViewById(R.id.pile9);

		// Pile numbers equal array indexes, which findSlot, turnLog entries and replayed moves
		// rely on.
		for(int i = 0; i < pileViews.length; i++) {
			pileViews[i].setPileNumber(i);
		}

		// Values stored by an earlier captureDimensions call; the delayed check below measures
		// again when they do not fit this layout.
		oppImageX = SharedPrefs.getOppImageX(mainMenuActivity);
		oppImageY = SharedPrefs.getOppImageY(mainMenuActivity);
		myImageX = SharedPrefs.getMyImageX(mainMenuActivity);
		myImageY = SharedPrefs.getMyImageY(mainMenuActivity);
		boardY = SharedPrefs.getBoardY(mainMenuActivity);
		boardX = SharedPrefs.getBoardX(mainMenuActivity);
		cardWidth = SharedPrefs.getCardWidth(mainMenuActivity);
		cardHeight = SharedPrefs.getCardHeight(mainMenuActivity);
		pileViewWidth = SharedPrefs.getPileViewWidth(mainMenuActivity);
		pileViewHeight = SharedPrefs.getPileViewHeight(mainMenuActivity);
		boardBottom = SharedPrefs.getBoardBottom(mainMenuActivity);
		handX = SharedPrefs.getHandX(mainMenuActivity);
		handY = SharedPrefs.getHandY(mainMenuActivity);

		// Each pile supplies its own preference keys for its board coordinates.
		for(PileView p : pileViews) {
			p.setGameX(SharedPrefs.getPileViewCoordinate(mainMenuActivity, p.getXSharedPref()));
			p.setGameY(SharedPrefs.getPileViewCoordinate(mainMenuActivity, p.getYSharedPref()));
		}

		chipImage = (ImageView) view.findViewById(R.id.wagerChip);
		wagerText = (TextView) view.findViewById(R.id.wagerText);

		chatButton = (ImageView) view.findViewById(R.id.chatButton);
		chatButton.setOnClickListener(this);
		chatText = (TextView) view.findViewById(R.id.chatText);

		matchReceivedView = (MatchReceivedView) view.findViewById(R.id.matchReceivedView);
		currentPlayerNameTV = (TextView) view.findViewById(R.id.currentPlayerNameTV);
		opponentNameTV = (TextView) view.findViewById(R.id.opponentNameTV);
		currentPlayerScoreTV = (TextView) view.findViewById(R.id.currentPlayerScoreTextView);
		opponentScoreTV = (TextView) view.findViewById(R.id.opponentScoreTextView);
		spadesTV = (TextView) view.findViewById(R.id.spadesTextView);
		cardsTV = (TextView) view.findViewById(R.id.cardsTextView);
		oppSpadesTV = (TextView) view.findViewById(R.id.oppSpadesTextView);
		oppCardsTV = (TextView) view.findViewById(R.id.oppCardsTextView);
		currentPlayerImage = (PlayerImageView) view.findViewById(R.id.currentPlayerImage);
		opponentImage = (PlayerImageView) view.findViewById(R.id.opponentImage);
		opponentImage.setOnClickListener(this);
		gameMenu = (GameMenu) view.findViewById(R.id.gameMenu);


		// Both arrays are ordered name, score, spades, cards.
		currentPlayerTextViews = new TextView[] {currentPlayerNameTV, currentPlayerScoreTV, spadesTV, cardsTV};
		opponentTextViews = new TextView[] {opponentNameTV, opponentScoreTV, oppSpadesTV, oppCardsTV};
		turnLog = "";
		currentPlayerScoreboard = (ViewGroup) view.findViewById(R.id.currentPlayerScoreboard);
		opponentScoreboard  = (ViewGroup) view.findViewById(R.id.opponentScoreboard);
		buttonBar = (ButtonBar) view.findViewById(R.id.buttonBar);
		handView = (HandView) view.findViewById(R.id.myHand);
		opponentHand = (HandView) view.findViewById(R.id.opponentHand);
		// Marks the top hand as the opponent's.
		opponentHand.setIsMyHand(false);
		board = (ViewGroup) view.findViewById(R.id.board);
		originalPiles = new String[9];
		overlay = ((ViewGroup)view.findViewById(R.id.background)).getOverlay();


		// An unvalidated match gets only the cover; no load is started.
		if(!matchValidated) {
			errorInit();
		}else{
			MainMenuActivity.gameHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						// Dimensions are measured again when the cached card width is below 10 or
						// the cached pile width is not a third of the board width; a 900 px board
						// expects 300. board.getWidth() is 0 before layout, which this delayed
						// post waits out.
						if(cardWidth < 10 || pileViewWidth != board.getWidth() / 3) {
							captureDimensions();
						}
						// Hands this fragment and the match to GoogleMatchUtils.setGameFragment;
						// any exception is dropped, leaving the board as inflated.
						GoogleMatchUtils.setGameFragment(GameFragment.this, firebaseMatch);
					}catch(Exception e) {

					}
				}
			}, 200);
		}

		return view;
	}

	/**
	 * Measures the laid-out views, stores each value in SharedPrefs and then reads them all back,
	 * so fields and stored values agree. Must run after layout, since it reads view positions and
	 * sizes.
	 */
	public void captureDimensions() {
		// The opponent's X adds the picture's, parent's and grandparent's offsets plus half the
		// picture width, giving its horizontal center; the user's X adds only the parent's offset.
		SharedPrefs.setOppImageX(this.mainMenuActivity, opponentImage.getX() + ((ViewGroup)opponentImage.getParent()).getX() + (((ViewGroup)opponentImage.getParent().getParent()).getX()) + opponentImage.getWidth()/2);
		SharedPrefs.setOppImageY(this.mainMenuActivity, ((ViewGroup)opponentImage.getParent()).getY()  + opponentImage.getHeight());

		SharedPrefs.setMyImageX(this.mainMenuActivity, currentPlayerImage.getX() + (((ViewGroup)currentPlayerImage.getParent()).getX()) + currentPlayerImage.getWidth()/2);
		SharedPrefs.setMyImageY(this.mainMenuActivity, (((ViewGroup)currentPlayerImage.getParent().getParent()).getY()));

		SharedPrefs.setBoardY(this.mainMenuActivity, board.getY());
		SharedPrefs.setBoardX(this.mainMenuActivity, board.getX());

		// The measured board size drives card and pile sizes.
		int boardWidth = board.getMeasuredWidth();
		int boardHeight = board.getMeasuredHeight();

		//card size is based on the size of the playing board
		if(!Globals.isTablet) {
			// Phones size cards from the board width: a 1000 px board gives cards 200 px wide and
			// 300 px tall.
			cardWidth = boardWidth/5;
			cardHeight = cardWidth * 3/2;
		}else{

			// Tablets size cards from the board height: a 1200 px board gives cards 300 px tall
			// and 200 px wide.
			cardHeight= boardHeight/4;
			cardWidth = cardHeight * 2/3;
		}


		SharedPrefs.setCardWidth(this.mainMenuActivity, cardWidth);
		SharedPrefs.setCardHeight(this.mainMenuActivity, cardHeight);
		// boardWidth / 3 is integer division before Math.round, so 1000 gives 333.
		SharedPrefs.setPileViewWidth(this.mainMenuActivity, Math.round(boardWidth/3));
		SharedPrefs.setPileViewHeight(this.mainMenuActivity, Math.round(boardHeight/3));
		SharedPrefs.setBoardBottom(this.mainMenuActivity, board.getBottom());

		SharedPrefs.setHandX(this.mainMenuActivity, handView.getX());
		SharedPrefs.setHandY(this.mainMenuActivity, handView.getY());

		// Pile X is stored as the pile's own X, while pile Y adds the board's Y; onTouch uses
		// these as the pile's origin when it computes the drag offset.
		for(PileView p : pileViews) {
			SharedPrefs.setPileViewCoordinate(this.mainMenuActivity, p.getXSharedPref(), p.getX());
			SharedPrefs.setPileViewCoordinate(this.mainMenuActivity, p.getYSharedPref(), p.getY() + board.getY());
		}

		oppImageX = SharedPrefs.getOppImageX(this.mainMenuActivity);
		oppImageY = SharedPrefs.getOppImageY(this.mainMenuActivity);
		myImageX = SharedPrefs.getMyImageX(this.mainMenuActivity);
		myImageY = SharedPrefs.getMyImageY(this.mainMenuActivity);
		boardY = SharedPrefs.getBoardY(this.mainMenuActivity);
		boardX = SharedPrefs.getBoardX(this.mainMenuActivity);
		cardWidth = SharedPrefs.getCardWidth(this.mainMenuActivity);
		cardHeight = SharedPrefs.getCardHeight(this.mainMenuActivity);
		pileViewWidth = SharedPrefs.getPileViewWidth(this.mainMenuActivity);
		pileViewHeight = SharedPrefs.getPileViewHeight(this.mainMenuActivity);
		boardBottom = SharedPrefs.getBoardBottom(this.mainMenuActivity);
		handX = SharedPrefs.getHandX(this.mainMenuActivity);
		handY = SharedPrefs.getHandY(this.mainMenuActivity);

		for(PileView p : pileViews) {
			p.setGameX(SharedPrefs.getPileViewCoordinate(this.mainMenuActivity, p.getXSharedPref()));
			p.setGameY(SharedPrefs.getPileViewCoordinate(this.mainMenuActivity, p.getYSharedPref()));
		}
	}

	/**
	 * Refreshes the unread-chat badge, then registers this fragment with the activity; a failure
	 * to register is ignored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setChatView();

		try {
			mainMenuActivity.setGameFragment(GameFragment.this);

		}catch(Exception e) {

		}

	}

	/**
	 * A positive unread count shows the number with a filled yellow bubble; zero shows the outline
	 * bubble in teal and hides the count. Any exception leaves the badge as it was.
	 */
	public void setChatView() {
		try {
			int newMessages = firebaseMatch.getUnreadChats(mainMenuActivity.getMyId());
			if (newMessages > 0) {
				String s = Integer.toString(newMessages);
				chatText.setText(s);
				chatText.setVisibility(View.VISIBLE);
				chatButton.setImageDrawable(ContextCompat.getDrawable(mainMenuActivity, R.drawable.ic_chat_bubble_white_48dp));
				chatButton.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_yellow_400));
			} else {
				chatText.setVisibility(View.INVISIBLE);
				chatButton.setImageDrawable(ContextCompat.getDrawable(mainMenuActivity, R.drawable.ic_chat_bubble_outline_white_48dp));
				chatButton.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_100));
			}
		}catch(Exception ignored) {}
	}


	public void setOpponent(SinoPlayer opponent) {
		this.opponent = opponent;
	}

	/**
	 * Achievements belong to the signed-in player; before signing in, getMe(false) is null and
	 * nothing is earned.
	 */
	void setAchievement(String key) {
		FirebasePlayer me = mainMenuActivity.getMe(false);
		if(me != null) me.setAchievement(key);
	}

	/*
		SINO GAME METHODS
	 */
	public void startTurn() {

		if(opponent.getTricks().size() == 0 && currentSinoPlayer.getTricks().size() >= 12 ) {
			setAchievement("Head Start");
		}
		if(opponent.getTricks().size() == 0 && currentSinoPlayer.getTricks().size() >= 20 ) {
			setAchievement("Miles Ahead");
		}
		this.gameMenu.setGameFragment(this);
		sequence = new PreTurnSequence();
	}

	/**
	 * Full-deck animation: stacks 52 card backs in the center, swings them out and back, flings
	 * twelve of them up or down from 3 s, and at 8.5 s clears the layer and shows the piles again.
	 * It changes no game data; showHand adds the real cards from 9 s after it starts.
	 */
	public void shuffleAndDeal() {
		final Random random = new Random();
		currentPlayerScoreboard.setActivated(false);
		opponentScoreboard.setActivated(false);
		// Piles stay hidden until the cleanup runnable.
		for(final PileView p: this.pileViews) p.setVisibility(View.INVISIBLE);
		this.animationLayer.setBackgroundColor(ContextCompat.getColor(mainMenuActivity, R.color.colorDarkTranslucent));

		// Card backs are a fifth of the layer's height in a 2:3 ratio; these locals shadow the
		// fields of the same names.
		int cardHeight = this.animationLayer.getHeight()/5;
		int cardWidth = cardHeight * 2/3;

		final FrameLayout.LayoutParams centerLayout = new FrameLayout.LayoutParams(cardWidth, cardHeight);
		centerLayout.gravity = Gravity.CENTER;

		final ArrayList<ImageView> deck = new ArrayList<>();

		for(int i = 0; i < 52; i++) {
			ImageView card = new ImageView(mainMenuActivity);
			card.setImageResource(R.drawable.card_back_red_80);
			card.setLayoutParams(centerLayout);
			this.animationLayer.addView(card);

			//add new card as the first element in the deck
			deck.add(0, card);
		}

		// Cards alternate sides: a left card rotates by -25 to -30 degrees and moves left by
		// cardWidth / 1.5, a right card does the mirror.
		boolean left = true;
		for (int i = 0; i < deck.size(); i++) {
			final ImageView imageView = deck.get(i);
			float ferocity = random.nextInt(6) + 25;
			if(left) ferocity *=-1;
			float xFerocity;
			if(left) {
				xFerocity = -cardWidth/1.5f;
			}else{
				xFerocity = cardWidth/1.5f;
			}
			left = !left;

			// Vertical drift is cardHeight divided by 5 to 10 in integer division; a 240 px card
			// divided by 7 drifts 34 px.
			float yFerocity = cardHeight/(random.nextInt(6) + 5);
			final int finalI = i;
			// Each card swings out for 500 ms after a 1 s delay.
			imageView.animate().setDuration(500).setStartDelay(1000).rotationBy(ferocity).translationYBy(yFerocity).translationXBy(xFerocity).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The return leg resets rotation and X but keeps the Y drift; its delay is (52
					// - i) * 10 ms, so index 0, the last view added, comes back last after 520 ms
					// and index 51 after 10 ms.
					imageView.animate().setListener(null).setDuration(500).setStartDelay((52 - finalI) * 10).rotation(0).translationX(0).start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			}).start();
		}

		// At 3 s the first twelve views are flung toward the top or bottom in turn, with the
		// direction flipped on the user's turn.
		MainMenuActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					for(int i = 0; i < 12; i++) {
						float yVertical;
						if(i%2 == 0) {
							yVertical = -animationLayer.getHeight()/3;
						}else{
							yVertical = animationLayer.getHeight()/3;
						}
						if(myTurn) yVertical *= -1;


						// Spin end angle is 315 to 364 degrees.
						int rotValue = random.nextInt(50) + 315;

						AnimationSet animSet = new AnimationSet(true);
						// fillAfter keeps each flung card in its final pose until the layer is
						// cleared.
						animSet.setFillAfter(true);
						RotateAnimation r = new RotateAnimation(0,
								rotValue,
								Animation.RELATIVE_TO_SELF,
								0.5f,
								Animation.RELATIVE_TO_SELF,
								0.5f);
						r.setDuration(400);
						// Card i starts (i + 1) * 400 ms into this runnable, so the last of the
						// twelve starts at 4.8 s and ends at 5.2 s, 8.2 s overall, before the 8.5
						// s cleanup.
						r.setStartOffset((i + 1) * 400);
						animSet.addAnimation(r);
						TranslateAnimation t = new TranslateAnimation(0, 0, 0, yVertical);
						t.setDuration(400);
						t.setStartOffset((i + 1) * 400);
						animSet.addAnimation(t);


						final ImageView thisCard = deck.get(i);
						// The sound and the z-order change are timed to each card's own start.
						MainMenuActivity.gameHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try{
									GameSoundPlayer.playSound(mainMenuActivity, R.raw.card_fling);
									thisCard.bringToFront();
								}catch(Exception e) {

								}
							}
						}, (i + 1) * 400);

						deck.get(i).startAnimation(animSet);
					}
				}catch(Exception e) {

				}
			}
		}, 3000);
		// Cleanup removes every card back and makes the piles visible again.
		MainMenuActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					animationLayer.removeAllViews();
					animationLayer.setBackgroundColor(ContextCompat.getColor(mainMenuActivity, R.color.colorTransparent));
					for(final PileView p: pileViews) p.setVisibility(View.VISIBLE);
				}catch(Exception e) {

				}

			}
		}, 8500);

	}

	//Creates the Deal Animation
	public void deal() {
		// Uses the same layer and card size as shuffleAndDeal but creates 11 backs, or 10 when
		// isLastDeal, flings ten of them from 0.5 s in 400 ms steps and clears the layer at 5 s;
		// showHand adds the real cards from 5.5 s after it starts.
		final Random random = new Random();
		currentPlayerScoreboard.setActivated(false);
		opponentScoreboard.setActivated(false);
		for(final PileView p: this.pileViews) p.setVisibility(View.INVISIBLE);

		int cardHeight = this.animationLayer.getHeight()/5;
		int cardWidth = cardHeight * 2/3;


		final FrameLayout.LayoutParams centerLayout = new FrameLayout.LayoutParams(cardWidth, cardHeight);
		centerLayout.gravity = Gravity.CENTER;
		this.animationLayer.setBackgroundColor(ContextCompat.getColor(mainMenuActivity, R.color.colorDarkTranslucent));


		int cards;
		// isLastDeal only changes how many backs are drawn; ten are flung either way, so with
		// eleven the view at index 10 stays centered until the cleanup.
		if(this.isLastDeal()) {
			cards = 10;
		}else{
			cards = 11;
		}

		final ArrayList<ImageView> deck = new ArrayList<>();
		for(int i = 0; i < cards; i++) {
			ImageView card = new ImageView(mainMenuActivity);
			card.setImageResource(R.drawable.card_back_red_80);
			card.setLayoutParams(centerLayout);
			this.animationLayer.addView(card);

			//add new card as the first element in the deck
			deck.add(0, card);
		}

		MainMenuActivity.gameHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					for(int i = 0; i < 10; i++) {
						float yVertical;
						if(i%2 == 0) {
							yVertical = -animationLayer.getHeight()/3;
						}else{
							yVertical = animationLayer.getHeight()/3;
						}
						if(myTurn) yVertical *= -1;

						int rotValue = random.nextInt(50) + 315;

						AnimationSet animSet = new AnimationSet(true);
						animSet.setFillAfter(true);
						RotateAnimation r = new RotateAnimation(0,
								rotValue,
								Animation.RELATIVE_TO_SELF,
								0.5f,
								Animation.RELATIVE_TO_SELF,
								0.5f);
						r.setDuration(400);
						// Offsets here are i * 400 ms, not (i + 1) * 400, so card 9 starts at 0.5
						// s + 3.6 s and ends at 4.5 s.
						r.setStartOffset(i * 400);
						animSet.addAnimation(r);
						TranslateAnimation t = new TranslateAnimation(0, 0, 0, yVertical);
						t.setDuration(400);
						t.setStartOffset(i * 400);
						animSet.addAnimation(t);


						final ImageView thisCard = deck.get(i);
						MainMenuActivity.gameHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try{
									GameSoundPlayer.playSound(mainMenuActivity, R.raw.card_fling);

									thisCard.bringToFront();
								}catch(Exception e) {

								}
							}
						}, i * 400);

						deck.get(i).startAnimation(animSet);
					}
				}catch(Exception e) {

				}
			}
		}, 500);
		MainMenuActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					animationLayer.removeAllViews();
					animationLayer.setBackgroundColor(ContextCompat.getColor(mainMenuActivity, R.color.colorTransparent));
					for(final PileView p: pileViews) p.setVisibility(View.VISIBLE);
				}catch(Exception e) {

				}
			}
		}, 5000);

	}

	/**
	 * After 400 ms, lights the user's must-collect pile and its child piles and turns the glow off
	 * on the others; with no must-collect pile every glow is left as it is.
	 */
	public void highlightMustCollect() {
		MainMenuActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					PileView mustCollect = currentSinoPlayer.getMustCollect();
					if(mustCollect != null) {
						for(PileView p : pileViews) {
							// A pile stays dark when, by pile number, it is neither the
							// must-collect pile nor one of its children.
							if(p.getPileNumber() != mustCollect.getPileNumber() && (p.getParentPileView() == null || p.getParentPileView().getPileNumber() != mustCollect.getPileNumber())) {
								p.setGlow(false);
							}else{
								p.setGlow(true);
							}
						}
					}
				}catch(Exception e) {

				}
			}
		}, 400);
	}



	/**
	 * Adds GameStartFragment to coverLayout; that fragment calls dismissDialog after 3 s, which
	 * also advances the sequence.
	 */
	public void showGameStartDialog() {
		innerFragment = GameStartFragment.newInstance();
		getChildFragmentManager().beginTransaction().add(coverLayout.getId(), innerFragment).commit();

	}


	//Shows the RoundEnd Points Breakdown
	//Displays achievements if required
	public void showPoints(boolean gameOver) {

		// Builds the end-of-round or end-of-game score screen in coverLayout. Bonus rows come from
		// the tricks: more than 26 cards +3, more than 6 spades +1, the 10 of diamonds +2, the 2
		// of spades +1 and +1 per ace, while totals come from SinoUtils.getPoints.
		try {
			// Board piles lose their card views before the screen covers them.
			for(PileView p : pileViews) p.removeAllViews();

			// Clicks are enabled so the screen's buttons respond.
			this.buttonClicked = false;
			chatButton.setOnClickListener(this);
			coverLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(mainMenuActivity);
			View scoreView = inflater.inflate(R.layout.layout_end_round, coverLayout, false);
			PlayerImageView myImage = (PlayerImageView) scoreView.findViewById(R.id.resultMyImage);
			myImage.setFirebasePlayer(currentSinoPlayer.getFirebasePlayer(), "normal");
			PlayerImageView oppImage = (PlayerImageView) scoreView.findViewById(R.id.resultOppImage);
			oppImage.setFirebasePlayer(opponent.getFirebasePlayer(), "normal");
			TextView myName = (TextView) scoreView.findViewById(R.id.resultMyName);
			TextView myCards = (TextView) scoreView.findViewById(R.id.resultMyCards);
			TextView mySpades = (TextView) scoreView.findViewById(R.id.resultMySpades);
			TextView my10 = (TextView) scoreView.findViewById(R.id.resultMy10);
			TextView my2 = (TextView) scoreView.findViewById(R.id.resultMy2);
			TextView myAces = (TextView) scoreView.findViewById(R.id.resultMyAces);
			TextView myTotal = (TextView) scoreView.findViewById(R.id.resultMyTotal);

			TextView oppName = (TextView) scoreView.findViewById(R.id.resultOppName);
			TextView oppCards = (TextView) scoreView.findViewById(R.id.resultOppCards);
			TextView oppSpades = (TextView) scoreView.findViewById(R.id.resultOppSpades);
			TextView opp10 = (TextView) scoreView.findViewById(R.id.resultOpp10);
			TextView opp2 = (TextView) scoreView.findViewById(R.id.resultOpp2);
			TextView oppAces = (TextView) scoreView.findViewById(R.id.resultOppAces);
			TextView oppTotal = (TextView) scoreView.findViewById(R.id.resultOppTotal);


			TextView resultRoundText = (TextView) scoreView.findViewById(R.id.resultRoundText);

			TextView xpText= (TextView) scoreView.findViewById(R.id.xpTextView);
			TextView cashText = (TextView) scoreView.findViewById(R.id.cashTextView);


			View pointsHolder = scoreView.findViewById(R.id.pointsHolder);
			View cashHolder = scoreView.findViewById(R.id.cashHolder);
			View myCrown = scoreView.findViewById(R.id.myCrown);
			View oppCrown = scoreView.findViewById(R.id.oppCrown);
			TextView myScore = (TextView) scoreView.findViewById(R.id.myScore);
			TextView oppScore = (TextView) scoreView.findViewById(R.id.oppScore);
			TextView okButton = (TextView) scoreView.findViewById(R.id.okButton);

			// The score layout has its own chat button and badge, set by the same rule as
			// setChatView.
			ImageView chatButton = (ImageView) scoreView.findViewById(R.id.chatButton);
			chatButton.setOnClickListener(this);
			TextView chatText = (TextView) scoreView.findViewById(R.id.chatText);

			try {
				int newMessages = firebaseMatch.getUnreadChats(mainMenuActivity.getMyId());
				if (newMessages > 0) {
					String s = Integer.toString(newMessages);
					chatText.setText(s);
					chatText.setVisibility(View.VISIBLE);
					chatButton.setImageDrawable(ContextCompat.getDrawable(mainMenuActivity, R.drawable.ic_chat_bubble_white_48dp));
					chatButton.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_yellow_400));
				} else {
					chatText.setVisibility(View.INVISIBLE);
					chatButton.setImageDrawable(ContextCompat.getDrawable(mainMenuActivity, R.drawable.ic_chat_bubble_outline_white_48dp));
					chatButton.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_100));
				}
			}catch(Exception ignored) {

			}

			okButton.setOnClickListener(this);
			String round = Integer.toString(this.getRoundNumber());
			resultRoundText.setText("Round " + round + "\nResults");
			myName.setText(currentPlayerNameTV.getText());
			oppName.setText(opponentNameTV.getText());

			ArrayList<SinoCard> myTricks = currentSinoPlayer.getTricks();
			ArrayList<SinoCard> oppTricks = opponent.getTricks();

			int myPoints = SinoUtils.getPoints(myTricks);
			myScore.setText(Integer.toString(currentSinoPlayer.getScore()));
			oppScore.setText(Integer.toString(opponent.getScore()));

			myTotal.setText(Integer.toString(myPoints));
			oppTotal.setText(Integer.toString(SinoUtils.getPoints(oppTricks)));

			// Bonus lookups use List.contains with new SinoCard objects, so they rely on
			// SinoCard's equals. Example: 27 tricks and 7 spades show +3 and +1.
			myCards.setText((myTricks.size() > 26) ? "+3": "+0");
			oppCards.setText((oppTricks.size() > 26) ? "+3": "+0");

			mySpades.setText((currentSinoPlayer.getSpadesCount() > 6) ? "+1": "+0");
			oppSpades.setText((opponent.getSpadesCount() > 6) ? "+1": "+0");

			if(currentSinoPlayer.getSpadesCount() == 13) {
				setAchievement("Spade Hunter");
			}

			my10.setText(myTricks.contains(new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10)) ? "+2": "+0");
			opp10.setText(oppTricks.contains(new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10)) ? "+2": "+0");

			my2.setText(myTricks.contains(new SinoCard(SinoCard.CARD_NUMBER_SPADES_2)) ? "+1": "+0");
			opp2.setText(oppTricks.contains(new SinoCard(SinoCard.CARD_NUMBER_SPADES_2)) ? "+1": "+0");


			// Counts which of the four aces each side holds; holding the aces of spades and hearts
			// shows +2.
			int[] aces = {SinoCard.CARD_NUMBER_ACE_SPADES, SinoCard.CARD_NUMBER_ACE_CLUBS, SinoCard.CARD_NUMBER_ACE_HEARTS, SinoCard.CARD_NUMBER_ACE_DIAMONDS};
			int myAceCount = 0;
			int oppAceCount = 0;
			for(int k : aces) {
				SinoCard c = new SinoCard(k);
				if(myTricks.contains(c)) myAceCount++;
				if(oppTricks.contains(c)) oppAceCount++;
			}

			myAces.setText((myAceCount > 0) ? "+" + myAceCount : "+0");

			if(myAceCount == 4) {
				setAchievement("Ace Hunter");
			}

			oppAces.setText((oppAceCount > 0) ? "+" + oppAceCount : "+0");

			// On game over, an invitation only labels the button with who declined; otherwise the
			// points and cash rows appear and the button offers a rematch, hidden when
			// firebaseMatch.canRematch is false.
			if(gameOver) {
				if(this.firebaseMatch.isInvitation()) {
					// The first player reads 'They declined', the other player 'You declined'.
					okButton.setText((firebaseMatch.isFirstPlayer()) ? "They declined" : "You declined");
					okButton.setBackgroundColor(ContextCompat.getColor(mainMenuActivity, R.color.colorTransparent));
					okButton.setEnabled(false);
					return;
				}else{
					pointsHolder.setVisibility(View.VISIBLE);
					cashHolder.setVisibility(View.VISIBLE);

					SinoUtils.vibrate(mainMenuActivity, 500);
					okButton.setText("Rematch");

					if(!firebaseMatch.canRematch()) {
						okButton.setVisibility(View.GONE);
					}

					// XP from getPointsEarned is shown for a normal win or loss; a user who
					// resigned gets 0.
					int xp = this.getPointsEarned();

					// A resignation decides the result regardless of score: if resignerId begins
					// with the user's id the user loses with 0 XP, otherwise the user wins the
					// doubled wager and full XP.
					if(resignerId != null) {
						if(resignerId.startsWith(mainMenuActivity.getMyId())) {
							// The boolean passed to setLoser and setWinner is true when the losing
							// side scored 0 points and the winning side more than 5.
							FirebaseHelper.setLoser(this.mainMenuActivity, firebaseMatch, true,
									SinoUtils.getPoints(currentSinoPlayer.getTricks()) == 0 && SinoUtils.getPoints(opponent.getTricks()) > 5, 0
							);
							oppCrown.setVisibility(View.VISIBLE);
							cashText.setText("0");
							xpText.setText("0");
							GameSoundPlayer.playSound(mainMenuActivity, R.raw.loser);
						}else{
							FirebaseHelper.setWinner(this.mainMenuActivity, firebaseMatch,
									SinoUtils.getPoints(opponent.getTricks()) == 0 && SinoUtils.getPoints(currentSinoPlayer.getTricks()) > 5, xp
							);
							myCrown.setVisibility(View.VISIBLE);

							// 2L makes the doubling a long multiplication before formatting.
							cashText.setText(SinoUtils.formatCash(firebaseMatch.getWager() * 2L));
							xpText.setText(Integer.toString(xp));
							GameSoundPlayer.playSound(mainMenuActivity, R.raw.tada);
						}
					}else if(status == FirebaseMatch.MATCH_STATUS_COMPLETED) {
						if(currentSinoPlayer.getScore() > opponent.getScore()) {

							if (this.getRoundNumber() == 3) {
								setAchievement("Go the distance");
							}
							if (this.getRoundNumber() > 3) {
								setAchievement("Sudden Death");
							}
							myCrown.setVisibility(View.VISIBLE);

							cashText.setText(SinoUtils.formatCash(firebaseMatch.getWager() * 2L));
							xpText.setText(Integer.toString(xp));

							FirebaseHelper.setWinner(this.mainMenuActivity, firebaseMatch,
									SinoUtils.getPoints(opponent.getTricks()) == 0 && SinoUtils.getPoints(currentSinoPlayer.getTricks()) > 5, xp
							);

							GameSoundPlayer.playSound(mainMenuActivity, R.raw.tada);
						}else{
							oppCrown.setVisibility(View.VISIBLE);

							cashText.setText("0");
							xpText.setText(Integer.toString(xp));
							FirebaseHelper.setLoser(this.mainMenuActivity, firebaseMatch, false,
									SinoUtils.getPoints(currentSinoPlayer.getTricks()) == 0 && SinoUtils.getPoints(opponent.getTricks()) > 5, xp
							);
							GameSoundPlayer.playSound(mainMenuActivity, R.raw.loser);
						}
					}
				}


			}else{
				// Between rounds the start button is live on the user's turn or in the bot match;
				// otherwise it is disabled and reads that it waits for the opponent.
				if(isMyTurn() || matchId.equals("Sinobot")) {
					okButton.setText("Start next round");
				}else{
					okButton.setText("Waiting for opponent");
					okButton.setBackgroundColor(ContextCompat.getColor(mainMenuActivity, R.color.colorTransparent));
					okButton.setEnabled(false);
				}

			}

			coverLayout.addView(scoreView);

		}catch(Exception e) {

		}
	}


	//Dismisses a dialog
	public void dismissDialog() {
		// Removes the child dialog and advances the static sequence by one step; sequence must
		// already exist.
		if(innerFragment != null) {
			getChildFragmentManager().beginTransaction().remove(innerFragment).commit();
		}
		sequence.removeSequence();
		innerFragment = null;
	}
	//adds turn information to the replay of the game
	public void updateTurnLog() {
		// Appends 'card:pile,' for the current drop: card 23 dropped on pile 4 adds '23:4,'.
		// Requires card and slot to be set.
		String cardNumber = Integer.toString(card.getCardNumber());
		String pileNumber = Integer.toString(slot.getPileNumber());
		turnLog += cardNumber + ":" + pileNumber + ",";
	}

	//resets game state to allow user to replay
	public void replay() {
		// Acts only when firebaseMatch reports the user's turn: clicks are blocked, the state goes
		// to OPPONENTS_TURN and the match is loaded again through GoogleMatchUtils.
		if(this.firebaseMatch.isMyTurn()) {
			buttonClicked = true;
			setTurnState(TurnState.OPPONENTS_TURN);
			GoogleMatchUtils.setGameFragment(this, firebaseMatch);
		}
	}

	/**
	 * Updates in place when the activity has an active match and the incoming match equals the one
	 * on screen; any other match is offered through the banner, which loads it on tap.
	 */
	@Override
	public void receiveMatch(final FirebaseMatch fbMatch) {

		if(mainMenuActivity != null && mainMenuActivity.getActiveMatch() != null && fbMatch != null && fbMatch.equals(firebaseMatch)) {
			updateMatch(fbMatch);
		}else if(matchReceivedView != null){
			matchReceivedView.show(fbMatch);
			matchReceivedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateMatch(fbMatch);
				}
			});
		}
	}

	/**
	 * The state moves to OPPONENTS_TURN first. At counters 51, 104 and 157 the round ends, and
	 * endRound's own takeTurn raises the counter to 52, 105 or 158, the values at which
	 * PreTurnSequence shows the round dialog.
	 */
	public void endTurn() {
		setTurnState(TurnState.OPPONENTS_TURN);
		if(turnCounter == 51 || turnCounter == 104 || turnCounter == 157) {
			endRound();
		}else{
			takeTurn();
		}
	}



	/**
	 * Shows the spinner and validates before submitting; only a valid state raises turnCounter and
	 * goes to firebaseMatch.takeTurn, while an invalid one dismisses the spinner, shows an error
	 * and replays the turn.
	 */
	protected void takeTurn() {
		this.mainMenuActivity.showSpinner();

		if(validateTurn()) {
			turnCounter++;
			firebaseMatch.takeTurn(this);
		}else{
			this.mainMenuActivity.dismissSpinner();
			this.mainMenuActivity.showAdminMessageDialog("An error occurred. Please try your turn again.");
			this.replay();
		}
	}

	/**
	 * Consistency check before each submission: neither hand may hold more than six cards, hand
	 * sizes must fit the round's parity and seat, and no card may appear twice across both hands,
	 * both trick lists, the board piles and the deck.
	 */
	public boolean validateTurn() {
		boolean valid = true;
		if(currentSinoPlayer.getHand().size() > 6 || opponent.getHand().size() > 6) {
			valid = false;
		}else {
			int round = getRoundNumber();
			// For the first player, even rounds refuse an opponent hand larger than the user's and
			// odd rounds a user hand larger than the opponent's; the second player has the
			// reverse. Example: the first player in round 1 holding 5 against 4 fails, 4 against 5
			// passes.
			if (firebaseMatch.isFirstPlayer()) {
				if ((round % 2 == 0 && (opponent.getHand().size() > currentSinoPlayer.getHand().size())) || (round % 2 == 1 && (currentSinoPlayer.getHand().size() > opponent.getHand().size()))) {
					valid = false;
				}
			} else {
				if ((round % 2 == 0 && (currentSinoPlayer.getHand().size() > opponent.getHand().size())) || (round % 2 == 1 && (opponent.getHand().size() > currentSinoPlayer.getHand().size()))) {
					valid = false;
				}
			}

			if (valid) {
				// Repeats are found with a HashSet, which relies on SinoCard's equals and
				// hashCode.
				HashSet<SinoCard> cards = new HashSet<>();

				for (SinoCard sc : currentSinoPlayer.getHand()) {
					if (cards.contains(sc)) {
						valid = false;
						break;
					}
					cards.add(sc);
				}

				if (valid) {
					for (SinoCard sc : opponent.getHand()) {
						if (cards.contains(sc)) {
							valid = false;
							break;
						}
						cards.add(sc);
					}
				}

				if (valid) {
					for (SinoCard sc : opponent.getTricks()) {
						if (cards.contains(sc)) {
							valid = false;
							break;
						}
						cards.add(sc);
					}
				}

				if (valid) {
					for (SinoCard sc : currentSinoPlayer.getTricks()) {
						if (cards.contains(sc)) {
							valid = false;
							break;
						}
						cards.add(sc);
					}
				}

				if (valid) {
					for (PileView pv : pileViews) {
						for (SinoCard sc : pv.getCards()) {
							if (cards.contains(sc)) {
								valid = false;
								break;
							}
							cards.add(sc);
						}
					}
				}

				if (valid) {
					if (deck.size() != 52) {
						for (SinoCard sc : deck) {
							if (cards.contains(sc)) {
								valid = false;
								break;
							}

							cards.add(sc);
						}
					}
				}
			}

		}
		return valid;
	}

	/**
	 * Shows the spinner, then hands the resignation to firebaseMatch with this fragment.
	 */
	public void resign() {
		showSpinner();

		firebaseMatch.resign(this);
	}


	public void showSpinner() {
		mainMenuActivity.showSpinner();
	}

	public void dismissSpinner() {
		mainMenuActivity.dismissSpinner();
	}

	/**
	 * Null is ignored; otherwise the match is stored and the reload runs from a handler post
	 * rather than on the caller's stack.
	 */
	public void updateMatch(final FirebaseMatch firebaseMatch) {


		if(firebaseMatch != null) {
			this.firebaseMatch = firebaseMatch;
			MainMenuActivity.gameHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
						GoogleMatchUtils.setGameFragment(GameFragment.this, firebaseMatch);
					}catch(Exception e) {

					}
				}
			});

		}


	}

	/**
	 * Resets the board for a fresh load: the cover is cleared, piles are looked up again,
	 * renumbered, emptied and repositioned from SharedPrefs, and the per-turn state
	 * (must-collects, newPiles, invalidMove, turnLog and the drag fields) is reset.
	 */
	public void clearBoard() {
		coverLayout.removeAllViews();
		coverLayout.setVisibility(View.GONE);
		if(this.pileViews != null) {
			pileViews[0] = (PileView) view.findViewById(R.id.pile1);
			pileViews[1] = (PileView) view.findViewById(R.id.pile2);
			pileViews[2] = (PileView) view.findViewById(R.id.pile3);
			pileViews[3] = (PileView) view.findViewById(R.id.pile4);
			pileViews[4] = (PileView) view.findViewById(R.id.pile5);
			pileViews[5] = (PileView) view.findViewById(R.id.pile6);
			pileViews[6] = (PileView) view.findViewById(R.id.pile7);
			pileViews[7] = (PileView) view.findViewById(R.id.pile8);
			pileViews[8] = (PileView) view.findViewById(R.id.pile9);
			for(int i = 0; i < pileViews.length; i++) {
				pileViews[i].setPileNumber(i);
			}
			for(PileView p : pileViews) {
				p.setGlow(false);
				p.removeAllViews();
			}

			for(PileView p : pileViews) {
				p.setGameX(SharedPrefs.getPileViewCoordinate(mainMenuActivity, p.getXSharedPref()));
				p.setGameY(SharedPrefs.getPileViewCoordinate(mainMenuActivity, p.getYSharedPref()));
			}
		}

		// Failures in these three calls are ignored, so the resets below still run.
		try {
			this.buttonBar.hide();
			this.currentSinoPlayer.setMustCollect(null);
			this.opponent.setMustCollect(null);
		}catch(Exception e) {

		}
		newPiles.clear();
		newMustCollect = false;
		invalidMove = 0;
		this.overlay.clear();
		this.animationLayer.removeAllViews();
		handView.removeAllViews();
		opponentHand.removeAllViews();
		originalPiles = null;
		turnLog = "";
		card = null;
		cardView = null;
		fromSlot = null;
		slot = null;
		animatedMoves = 0;
	}

	/**
	 * Ends a round: each non-empty pile is collected for lastCollect and logged in one '-1:'
	 * entry; after 2 s the trick counts are added to cardsCollected, and either the match is
	 * finished or a new deck deals six cards each and the next turn is submitted.
	 */
	public void endRound() {
		String s = "";
		for(PileView p : pileViews) {
			if(p.size() > 0) {
				p.collect(this, lastCollect, false, true);
				// Example: piles 0 and 4 left on the board log '-1:0;4;,'.
				s += Integer.toString(p.getPileNumber()) + ";";
			}
		}
		if(!s.equals("")) {
			turnLog += "-1:" + s + ",";
		}
		MainMenuActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					boolean isGameOver = false;
					SinoPlayer[] players = getSinoPlayers();
					for(SinoPlayer s : players) {
						// The game is over once any player has 11 or more and the scores differ;
						// at 11 to 11 another round is dealt.
						if(s.getScore() >= 11 && currentSinoPlayer.getScore() != opponent.getScore()) isGameOver = true;
					}
					currentSinoPlayer.setCardsCollected(currentSinoPlayer.getCardsCollected() + currentSinoPlayer.getTricks().size());
					opponent.setCardsCollected(opponent.getCardsCollected() + opponent.getTricks().size());
					if(isGameOver) {
						showSpinner();
						firebaseMatch.finishMatch(GameFragment.this);
					}else{
						deck = new Deck(true);
						// players[1], the second seat from getSinoPlayers, is passed first to
						// deal.
						deck.deal(players[1], players[0], 6);
						takeTurn();
					}
				}catch(Exception e) {

				}
			}
		}, 2000);


	}



	/**
	 * XP = 2 per card collected + 10 per score point, +300 for being ahead, +750 when the opponent
	 * scored 0 and the user more than 6. Example: 60 cards and a 12 to 0 win give 120 + 120 + 300
	 * + 750 = 1290.
	 */
	public int getPointsEarned() {
		int xp = currentSinoPlayer.getCardsCollected() * 2 + (currentSinoPlayer.getScore() * 10);
		if(currentSinoPlayer.getScore() > opponent.getScore()) xp += 300;
		if(opponent.getScore() == 0 && currentSinoPlayer.getScore() > 6) xp += 750;

		return xp;
	}

	//returns the PileView located at this (x, y) location
	public PileView findSlot(float x, float y) {
		// Returns null outside the board. The column is x / pileViewWidth, truncated, and the row
		// is the third of the board y falls in. Example with pileViewWidth 300, pileViewHeight 300
		// and boardY 200: (650, 700) gives column 2 and row 1, so pileViews[5].
		PileView pileView = null;
		try{
			int columnNumber = (int) (x/this.pileViewWidth);

			// x < 0 is checked on its own because truncation would map x = -100 to column 0.
			if(columnNumber > 2 || x < 0 || y <= this.boardY || y >= this.boardBottom) {
				pileView = null;
			}else if(y < this.boardY+this.pileViewHeight) {
				pileView = pileViews[columnNumber];
			}else if(y < this.boardY + this.pileViewHeight*2) {
				pileView = pileViews[columnNumber + 3];
			}else{
				pileView = pileViews[columnNumber + 6];
			}

			return pileView;
		}catch(Exception e) {

		}
		return pileView;
	}

	//handles dragging cards based on the current state of the GameFragment
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch closes the game menu; off the user's turn the touch is not consumed.
		if(gameMenu != null && gameMenu.isShowing()) gameMenu.hide();
		if(!myTurn) {
			return false;
		}

		switch(event.getAction()) {
			// ACTION_DOWN on a card may start a drag, depending on turnState; ACTION_DOWN on the
			// frame is consumed.
			case MotionEvent.ACTION_DOWN:
				//begin dragging if touch down over a button
				if(v instanceof CardView && cardView == null) {
					if(turnState == TurnState.PREMOVE) {

						// A hand card is shown in the overlay at twice its size and half opacity;
						// its offset uses the hand's cached position.
						if(v.getParent() instanceof HandView) { //touch down was over a hand card
							GameSoundPlayer.playSound(v.getContext(), R.raw.pick_up);
							card = (SinoCard) v.getTag();
							cardView = (CardView) v;
							fromHand = true;
							fromSlot = (HandView)v.getParent();
							dX = (v.getX() + this.handX - event.getRawX());
							dY = (v.getY() + this.handY - event.getRawY());
							overlay.add(cardView);
							cardView.animate().scaleX(2).scaleY(2).alpha(.5f).setDuration(0).start();
						}else if(v.getParent() instanceof PileView && ((PileView)v.getParent()).size() == 1){
							GameSoundPlayer.playSound(v.getContext(), R.raw.pick_up);
							card = (SinoCard) v.getTag();
							// Picking up a lone board card whose value equals lastCollectedValue,
							// or the opponent's must-collect value, captures that pile at once as
							// a sino, logged between '-2:' and ',', and no drag starts.
							if(card.getAddValue() == lastCollectedValue || (opponent.getMustCollect() != null && card.getAddValue() == opponent.getMustCollect().getValue())) {
								buttonBar.showSino();
								turnLog += "-2:";
								((PileView)v.getParent()).collect(GameFragment.this, currentSinoPlayer, true, false);

								sinoCaptured = true;
								currentSinoPlayer.setSinos(currentSinoPlayer.getSinos() + 1);
								turnLog += ",";
								return true;
							}
							// Otherwise the lone board card is dragged like a hand card, its
							// offset taken from its pile's cached game position.
							cardView = (CardView) v;
							fromHand = false;
							fromSlot = (PileView) v.getParent();
							dX = (v.getX() + ((PileView)fromSlot).getGameX() - event.getRawX());
							dY = (v.getY() + ((PileView)fromSlot).getGameY() - event.getRawY());
							overlay.add(cardView);
							cardView.animate().scaleX(2).scaleY(2).alpha(.5f).setDuration(0).start();


						}
					}
					// After MAKE only a lone board card may be moved, and only when it has point
					// value or equals the slot's value; it is not enlarged.
					if(turnState == TurnState.POSTMAKE) {
						if(v.getParent() instanceof PileView) {
							SinoCard pc = (SinoCard) v.getTag();
							PileView parent = (PileView)v.getParent();
							if(parent.size() == 1 && (pc.getPointValue() > 0 || pc.getAddValue() == slot.getValue())) {
								GameSoundPlayer.playSound(v.getContext(), R.raw.pick_up);
								card = pc;
								cardView = (CardView) v;
								fromHand = false;
								fromSlot = parent;
								dX = (v.getX() + ((PileView)fromSlot).getGameX() - event.getRawX());
								dY = (v.getY() + ((PileView)fromSlot).getGameY() - event.getRawY());
								overlay.add(cardView);

							}
						}
					}
				}else if(v.equals(frame)) {
					// Consuming the frame's ACTION_DOWN keeps the frame receiving the MOVE and UP
					// events handled below.
					return true;
				}
				break;
			// A cancel is judged like a drop at the last position.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Drops are handled only on the frame and only while a card is being dragged.
				if(v.equals(frame) && cardView != null) {

					float x = event.getX();
					float y = event.getY();

					// Hover highlights are cleared before the drop is judged.
					for(PileView p : pileViews) {
						p.setBackgroundValid(false);
					}

					// The previous slot is kept so a refused drop can restore it.
					PileView prevSlot = slot;
					slot = findSlot(x, y);

					overlay.remove(cardView);
					// The dragged view leaves the overlay, and a fresh CardView made from the card
					// number is what gets placed.
					CardView copy = new SinoCard(card.getCardNumber()).createCardView(this);

					//check to see if a valid move was initiated
					if(slot != null && validateAdd()) {
						//place a copy of the card in the slot it was dropped in
						slot.addView(copy, true);
						// setDropResults needs slot and card set, since it logs the move and picks
						// the button.
						setDropResults();
					}else{
						//return dragged card to its original slot
						if(fromSlot instanceof HandView) {
							((HandView)fromSlot).restoreCard(this);
						}else{
							((PileView)fromSlot).addView(copy, false);
						}
						// Restoring slot keeps later button and log steps pointing at the last
						// accepted drop.
						slot = prevSlot;
					}
					// Clearing cardView ends the drag and allows the next pick-up.
					cardView = null;
					return true;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// While dragging, only the pile under the finger is highlighted, and only when
				// validateAdd(PileView) accepts it.
				if(v.equals(frame) && cardView != null) {
					float x = event.getX();
					float y = event.getY();
					PileView tempSlot = findSlot(x, y);

					for(PileView p : pileViews) {
						p.setBackgroundValid(p == tempSlot && validateAdd(p));
					}
					//move the CardView to follow movements of the user's touch
					cardView.animate().x(event.getRawX() + this.boardX + dX).y(event.getRawY() + dY + (((fromSlot.equals(handView))) ? board.getBottom() : 0)).scaleX(2).scaleY(2).setDuration(0).start();
					return true;
				}
				break;
		}
		return false;
	}

	//determines if a move is valid or not based on the dragged card and the slot it was dropped on
	public boolean validateAdd() {
		// Rules for dropping card on slot, in order: a pile onto itself is refused; an empty slot
		// takes only a hand card; equal values match; MATCH_ONLY piles, and POINT_CARD_ONLY piles
		// given a non-point card, refuse; a sum over 10 refuses; a child pile may not exceed its
		// parent's value. Example: a 3 onto a 6 makes 9, accepted unless the parent is worth 8.
		boolean valid = false;
		if(!fromSlot.equals(slot)) {
			if(slot.isEmpty()) {
				valid = !(fromSlot instanceof PileView);
			}else if(card.getAddValue() == slot.getValue()) {
				valid = true;
			}else if(slot.getPileState() == PileView.MATCH_ONLY || (slot.getPileState() == PileView.POINT_CARD_ONLY && card.getPointValue() == 0)) {
				valid = false;
			}else if(card.getAddValue() + slot.getValue() > 10) {
				valid = false;
			}else if(slot.hasParent() && card.getAddValue() + slot.getValue() > slot.getParentPileView().getValue()){
				valid = false;
			}else{
				valid = true;
			}

		}else{
			valid = false;
		}
		return valid;
	}

	//determines if a move is valid or not based on the dragged card and the slot over which it is hovering
	public boolean validateAdd(PileView tempSlot) {
		// These are the same rules as validateAdd(), but used for hover highlighting. The source
		// is fromSlot, since the dragged view's parent is now the overlay.
		boolean valid = false;
		if(!fromSlot.equals(tempSlot)) {
			if(tempSlot.isEmpty()) {
				valid = !(fromSlot instanceof PileView);
			}else if(card.getAddValue() == tempSlot.getValue()) {
				valid = true;
			}else if(tempSlot.getPileState() == PileView.MATCH_ONLY || (tempSlot.getPileState() == PileView.POINT_CARD_ONLY && card.getPointValue() == 0)) {
				valid = false;
			}else if(card.getAddValue() + tempSlot.getValue() > 10) {
				valid = false;
			}else if(tempSlot.hasParent() && card.getAddValue() + tempSlot.getValue() > tempSlot.getParentPileView().getValue()){
				valid = false;
			}else{
				valid = true;
			}

		}else{
			valid = false;
		}
		return valid;
	}

	//determines what action to display in the ButtonBar based on the current state of the GameFragment and dropped card
	public void setDropResults() {
		// Runs after a drop is placed: refreshes the glow, logs the move, links the slot into the
		// must-collect tree, then either picks the button for a hand card or checks a moved board
		// card for a sino.
		highlightMustCollect();
		// A card dropped from the hand is still counted here, since showButton removes it later,
		// so size 1 on a hand drop means the last hand card.
		if(currentSinoPlayer.getHand().size() == 1) {

			this.mainMenuActivity.requestInterstitialAd();

		}
		updateTurnLog();

		PileView mustCollect = currentSinoPlayer.getMustCollect();
		// With no must-collect pile yet, this drop's pile becomes it; later drops on other piles
		// become its children, and both kinds go into newPiles.
		boolean newPile = (mustCollect == null);
		if(newPile) {
			newMustCollect = true;
			this.currentSinoPlayer.setMustCollect(slot);
			newPiles.add(slot);
		}else if(!slot.equals(mustCollect)){
			slot.setParentPileView(mustCollect);
			mustCollect.getChildrenPileViews().add(slot);
			newPiles.add(slot);
		}

		if(fromHand) {
			lastCardPlayed = card.getCardNumber();

			// A pile of one card means the hand card went to an empty spot, offering PLAY, which
			// ends the turn; an equal value offers COLLECT; anything else was an addition,
			// offering MAKE.
			if(slot.size() == 1) {
				showButton(PLAY_BUTTON);
			}else if(card.getAddValue() == slot.getValue()) {
				showButton(COLLECT_BUTTON);
			}else{
				showButton(MAKE_BUTTON);
			}
		}else{
			// A board card moved in PREMOVE is collected at once as a sino when doCasinoCheck
			// passes.
			if(turnState == TurnState.PREMOVE) {
				if(doCasinoCheck()) {
					buttonBar.showSino();
					turnLog += "-2:";
					slot.collect(GameFragment.this, currentSinoPlayer, true, false);
					sinoCaptured = true;
					currentSinoPlayer.setSinos(currentSinoPlayer.getSinos() + 1);
					turnLog += ",";
				}
			}
		}
		// In POSTMAKE every accepted drop offers MAKE again.
		if(turnState == TurnState.POSTMAKE) {
			this.showButton(MAKE_BUTTON);
		}
	}

	//checks whether a card moved on the board completes a Sino capture
	public boolean doCasinoCheck() {
		// True when the moved board card completes a capture: it is the last card played and
		// equals the pile; the pile equals lastCollectedValue, below 11 only; the pile or the card
		// equals the opponent's must-collect getValueBeforeAdd(slot); the card equals
		// lastCollectedValue; the pile is a pair of equal values; or it is a pair that starts with
		// the last card played and equals the card.
		if(card.getCardNumber() == lastCardPlayed && slot.getValue() == card.getAddValue()) {
			return true;
		}else if(slot.getValue() == lastCollectedValue && lastCollectedValue < 11) {
			return true;
		}else if(opponent.getMustCollect() != null && slot.getValue() == opponent.getMustCollect().getValueBeforeAdd(slot)) {
			return true;
		}else if(opponent.getMustCollect() != null && card.getAddValue() == opponent.getMustCollect().getValueBeforeAdd(slot)) {
			return true;
		}else if(card.getAddValue() == lastCollectedValue) {
			return true;
		}else if(slot.size() == 2 && slot.getCards().get(0).getAddValue() == slot.getCards().get(1).getAddValue()) {
			return true;
		}else if(slot.size() == 2 && slot.getCards().get(0).getCardNumber() == lastCardPlayed && slot.getValue() == card.getAddValue()) {
			return true;
		}
		return false;

	}

	//displays a button with the given ButtonAction if a move is determined to be valid
	public void showButton(int buttonAction) {
		// POSTMOVE is set before the check; a passing check clears invalidMove, removes the card
		// from the hand and shows the button, titled 'Make N's' for MAKE, while a failing check
		// leaves the hand alone and shows its message.
		turnState = TurnState.POSTMOVE;
		if(doButtonCheck(buttonAction)) {
			invalidMove  = 0;
			currentSinoPlayer.getHand().remove(card);
			String title = "";
			if(buttonAction == MAKE_BUTTON) title = getString(R.string.make) + " " + Integer.toString(slot.getValue()) + "'s";
			buttonBar.showButton(buttonAction, title);
		}
	}

	//checks to see if a move is valid in reference to a must collect if present as well as creation of multiple must collects during a turn
	public boolean doButtonCheck(int buttonAction) {
		// Checks the chosen action against the must-collect pile, which setDropResults has set,
		// and against the piles made this turn; each failure writes a message to the button bar
		// and sets invalidMove.
		boolean valid = false;
		PileView mustCollect = currentSinoPlayer.getMustCollect();

		// The action may go on only if it targets the must-collect pile or its value,
		// handView.containsValue reports that value, or it is a plain PLAY; otherwise the user is
		// told the card is missing.
		if(slot.equals(mustCollect) || slot.getValue() == mustCollect.getValue() || this.handView.containsValue(mustCollect.getValue(), card) || buttonAction == PLAY_BUTTON) {

			//checks that piles of no more than two values were created this turn
			newPiles.add(mustCollect);

			// Tracks up to two distinct pile values, and a third marks the turn invalid: piles
			// worth 7, 7 and 9 pass, 7, 9 and 4 fail. A value of 0 counts as unset.
			int[] values = {0, 0};
			boolean invalidAddition = false;

			for(PileView p : newPiles) {
				if(values[0] == 0) {
					values[0] = p.getValue();
				}else if(p.getValue() != values[0]) {
					if(values[1] == 0) {
						values[1] = p.getValue();
					}else if(p.getValue() != values[1]) {
						invalidAddition = true;
					}
				}
			}

			if(invalidAddition) {
				buttonBar.showText("Too many piles created this turn.");
				invalidMove = INVALID_MOVE_TOO_MANY_NEW_PILES;
			}else {

				switch(buttonAction) {
					case PLAY_BUTTON:
						// PLAY is refused on a pile tied to a parent pile, which must be collected
						// as the message says.
						if(this.slot.hasParent()) {
							valid = false;
							buttonBar.showText(resources.getString(R.string.invalid_move) + " - You must collect highlighted cards");
							invalidMove = INVALID_MOVE_YOU_MUST_COLLECT_HIGHLIGHTED;
						}else{
							valid = true;
						}
						break;
					case COLLECT_BUTTON:

						// When this turn created the must-collect pile, every child must share its
						// value before collecting.
						if(newMustCollect) {
							for(PileView p : currentSinoPlayer.getMustCollect().getChildrenPileViews()) {
								if(p.getValue() != mustCollect.getValue()) {
									buttonBar.showText(resources.getString(R.string.invalid_move) + " - Mismatched piles created this turn");
									invalidMove = INVALID_MOVE_COLLECTING_MISMATCH;
									return false;
								}
							}
						}
						// A non-empty child worth neither the must-collect value nor the slot's
						// value would be left behind, so collecting is refused.
						if(mustCollect.hasChildrenPileViews()){
							for(PileView p : mustCollect.getChildrenPileViews()) {
								if(p.getValue() != mustCollect.getValue() && p.getValue() != slot.getValue() && !p.isEmpty()) {
									buttonBar.showText(resources.getString(R.string.invalid_move) + " - You cannot leave an unclaimed pile");
									invalidMove = INVALID_MOVE_COLLECTING_MISMATCH;
									return false;
								}
							}
						}
						// If the hand still reports this value, below 11, a nested
						// showButton(STACK_BUTTON) runs first; when its own check passes it
						// removes the card and shows STACK before COLLECT is shown.
						if(handView.containsValue(slot.getValue(), card) && slot.getValue() < 11) {
							showButton(STACK_BUTTON);
						}
						valid = true;
						break;
					case MAKE_BUTTON:
						// MAKE puts the turn in POSTMAKE before the hand check, so later pick-ups
						// follow POSTMAKE rules.
						this.setTurnState(TurnState.POSTMAKE);
						// A build needs a card of the pile's value in hand; FACES[value - 1] names
						// it, so value 1 reads FACES[0].
						if(!handView.containsValue(slot.getValue(), card)) {
							valid = false;
							buttonBar.showText("You do not have a " + SinoCard.FACES[slot.getValue()-1]);
							invalidMove = INVALID_MOVE_YOU_DO_NOT_HAVE;
						}else{
							// The first empty child is detached and ends the scan; before that,
							// any child of another value refuses a second stack.
							if(mustCollect.hasChildrenPileViews()) {
								for(PileView p : mustCollect.getChildrenPileViews()) {
									if(p.isEmpty()) {
										p.setParentPileView(null);
										mustCollect.getChildren().remove(p);
										break;
									}
									if(p.getValue() != mustCollect.getValue()) {
										buttonBar.showText(resources.getString(R.string.invalid_move) + " - You cannot create multiple stacks");
										invalidMove = INVALID_MOVE_TOO_MANY_NEW_PILES;
										return false;
									}
								}
							}
							valid = true;
						}
						break;
					case STACK_BUTTON:
						if(slot.equals(mustCollect) || slot.getValue() == mustCollect.getValue()) {
							valid = true;
						}
						break;
				}
			}
		}else{
			// Same FACES lookup, for the must-collect value.
			buttonBar.showText(resources.getString(R.string.invalid_move) + " - You do not have a " + SinoCard.FACES[mustCollect.getValue()-1]);

			invalidMove = INVALID_MOVE_YOU_DO_NOT_HAVE;
		}

		return valid;
	}

	//things to do when the user clicks a button
	@Override
	public void onClick(View v) {
		if(gameMenu != null && gameMenu.isShowing()) gameMenu.hide();

		// Clicks act only while buttonClicked is false, which the turn-ending buttons set true so
		// a second tap cannot submit again.
		if(!this.buttonClicked) {
			SinoPlayer currentPlayer = currentSinoPlayer;
			// A drop on the opponent's must-collect pile releases it from the opponent on any
			// click, help clicks included.
			if(slot != null && slot.equals(this.getOpponent().getMustCollect())) {
				this.getOpponent().setMustCollect(null);
			}

			switch(v.getId()) {
				case R.id.helpIcon:
				case R.id.helpLayout:
					// Help lists the buttons now shown; a shown error text replaces that list with
					// the explanation for invalidMove, and the last line depends on whether the
					// bar is up and whose turn it is.
					String message = "";
					if(buttonBar.stackBtn.isShown()) message += "Click STACK to leave the pile on the board for next turn.\n\n";
					if(buttonBar.collectBtn.isShown()) message += "Click COLLECT to grab the pile now.\n\n";
					if(buttonBar.makeBtn.isShown()) message += "Click BUILD to create a new pile.\n\n";
					if(buttonBar.playBtn.isShown()) message += "Click PLAY to end your turn.\n\n";
					if(buttonBar.textView.isShown()) {
						switch(invalidMove) {
							case INVALID_MOVE_YOU_DO_NOT_HAVE:
								message = "You can only create a pile when you have that card value in hand.\n\n";
								break;
							case INVALID_MOVE_TOO_MANY_NEW_PILES:
								message = "You have created piles of different values this turn. You must collect the original pile before creating another pile of a different value.\n\n";
								break;
							case INVALID_MOVE_YOU_MUST_COLLECT_HIGHLIGHTED:
								message = "You must collect the cards that are highlighted or collect another pile this turn. You can also create another pile of equal value to the cards that are highlighted.\n\n";
								break;
							case INVALID_MOVE_COLLECTING_MISMATCH:
								message = "You have already created a pile that must be collected first.\n\n";
								break;
						}
					}
					if(buttonBar.isShowing()) {
						message += "Click the REPLAY icon to restart your turn.";
					}else if(this.myTurn) {
						message = "Would you like to view a tutorial?";
					}else{
						message = "It is your opponent's turn right now.";
					}
					this.mainMenuActivity.showAdminMessageDialog(message, true);
					break;
				case R.id.playButton:
					// The turn is committed only in a bot match or when the network can transmit;
					// otherwise the turn is reset through replay().
					if(matchId.equals("Sinobot") || MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
						this.buttonBar.hide();

						// buttonClicked is set before endTurn so a repeat tap is ignored.
						this.buttonClicked = true;
						// PLAY also drops the user's must-collect pile, and the play, make and
						// stack buttons reset lastCollectedValue to -1 so the next sino checks do
						// not compare against it.
						currentPlayer.setMustCollect(null);
						lastCollectedValue = -1;
						endTurn();
					}else{
						this.mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
						this.replay();
					}
					break;
				case R.id.makeButton:
					if(matchId.equals("Sinobot") || MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
						this.buttonBar.hide();
						this.buttonClicked = true;
						lastCollectedValue = -1;
						endTurn();
					}else{
						this.mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
						this.replay();
					}
					break;
				case R.id.stackButton:
					if(matchId.equals("Sinobot") || MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
						this.buttonBar.hide();

						this.buttonClicked = true;
						lastCollectedValue = -1;
						endTurn();
					}else{
						this.mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
						this.replay();
					}
					break;
				case R.id.collectButton:
					if(matchId.equals("Sinobot") || MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
						this.buttonBar.hide();
						this.buttonClicked = true;
						// The collection is logged between '-1:' and ',' around slot.collect, and
						// lastCollectedValue is read before the pile is emptied.
						turnLog += "-1:";
						lastCollectedValue = slot.getValue();
						// The trick count before collecting lets the delayed check count what this
						// collect added: going from 3 to 11 tricks adds 8 and earns Pillager.
						final int originalTrickCount = this.currentSinoPlayer.getTricks().size();
						slot.collect(this, currentSinoPlayer, true, false);
						highlightMustCollect();
						turnLog += ",";
						lastCollect = currentPlayer;

						// endTurn waits 1.2 s after the collect starts.
						MainMenuActivity.gameHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try{
									int cardsAdded = currentSinoPlayer.getTricks().size() - originalTrickCount;
									if(cardsAdded >= 7) setAchievement("Pillager");
									if(cardsAdded >= 10) setAchievement("10 Piece");
									endTurn();
								}catch(Exception e) {

								}
							}
						}, 1200);
					}else{
						this.mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
						this.replay();
					}
					break;
				case R.id.backButton:
					// buttonClicked is held true only while onBackPressed runs.
					this.buttonClicked = true;
					mainMenuActivity.onBackPressed();
					this.buttonClicked = false;
					break;
				case R.id.chatButton:
					mainMenuActivity.startChat();
					break;
				case R.id.okButton:
					if(matchId.equals("Sinobot") || MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
						// Only a visible OK button acts.
						if(v.getVisibility() == View.VISIBLE) {
							// While the match is active OK starts the next round; in any other
							// status it asks for a rematch.
							if(status == FirebaseMatch.MATCH_STATUS_ACTIVE) {
								coverLayout.removeAllViews();
								coverLayout.setVisibility(View.GONE);
								// Off the user's turn in a network match, OK only removes the
								// score screen.
								if(myTurn || matchId.equals("Sinobot")) {
									// Before a new round on the user's turn, or on either turn of a
									// bot match, each player's score is saved as the old score and
									// their tricks are emptied.
									for(SinoPlayer s : getSinoPlayers()) {
										s.setOldScore(s.getScore());
										s.getTricks().clear();
									}
									takeTurn();
								}
							}else{
								mainMenuActivity.rematch(firebaseMatch);
							}
						}
					}else{
						this.mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
						this.replay();
					}

					break;
			}
		}
	}




	/**
	 * Lays out the user's hand and the opponent's card backs, dealing first when both hands are
	 * empty on the user's turn. With animation it plays a deal animation and adds cards every 250
	 * ms after it, returning when the last card is posted in ms; without animation it returns 0.
	 */
	public int showHand(boolean withAnimation) {
		ArrayList<SinoCard> hand = currentSinoPlayer.getHand();
		if(this.myTurn && hand.size() == 0 && opponent.getHand().size() == 0) {
			// The first deal of the match gives 6 cards, later deals 5.
			deck.deal(currentSinoPlayer, opponent, (turnCounter == 0) ? 6 : 5);

		}
		int type = 0;
		if(withAnimation) {
			// A 40-card deck plays shuffleAndDeal and cards follow from 9 s; any other size plays
			// deal and cards follow from 5.5 s.
			if(deck.size() == 40) {
				shuffleAndDeal();
				type = 2;
			}else{
				deal();
				type = 1;
			}
		}

		int delay = 0;
		if(type == 1) delay = 5500;
		if(type == 2) delay = 9000;

		// Runs to the larger of the hand size and the opponent's hand size + 1.
		for(int i = 0; i < hand.size() || i < opponent.getHand().size()+1; i++) {

			CardView cv = null;
			if(i < hand.size()) cv = hand.get(i).createCardView(this);
			final CardView cardView = cv;

			// When animated, each user card brings one opponent back with it, at (i + 1) * 250 ms
			// plus the deal delay.
			if(withAnimation && cardView != null) {
				MainMenuActivity.gameHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							handView.addView(cardView, GameFragment.this, true);
							opponentHand.addView(new SinoCard(-1).createCardView(GameFragment.this), 0);
						}catch(Exception e) {

						}
					}
				}, (i + 1) * 250 + delay);
			}else{

				if(i < hand.size()) handView.addView(cardView, GameFragment.this);

				int extraCards;
				// On the user's turn, outside the turns isAfterDeal lists, one more back is drawn
				// than the opponent holds; Move takes opponentHand's first child as the card the
				// opponent played.
				if(isMyTurn() && !isAfterDeal()) {
					extraCards = 1;
				}else{
					extraCards = 0;
				}
				if(i < opponent.getHand().size() + extraCards) {
					opponentHand.addView(new SinoCard(-1).createCardView(GameFragment.this), 0);

				}
			}
		}
		// Example: six cards after deal() return 6 * 250 + 5500 = 7000, when the last card is
		// posted.
		return withAnimation ? hand.size() * 250 + delay : 0;
	}

	/**
	 * True at the listed turn counters, where deal() draws 10 card backs instead of 11.
	 */
	public boolean isLastDeal() {
		switch(turnCounter) {
			case 42:
			case 43:
			case 95:
			case 96:
			case 148:
			case 149:
				return true;
			default: return false;
		}

	}

	/**
	 * True at the listed turn counters, where showHand draws no extra opponent back.
	 */
	boolean isAfterDeal() {
		switch(turnCounter) {
			case 0:
			case 1:
			case 12:
			case 13:
			case 22:
			case 23:
			case 32:
			case 33:
			case 42:
			case 43:
			case 53:
			case 54:
			case 65:
			case 66:
			case 75:
			case 76:
			case 85:
			case 86:
			case 95:
			case 96:
			case 106:
			case 107:
			case 118:
			case 119:
			case 128:
			case 129:
			case 138:
			case 139:
			case 148:
			case 149:
				return true;
			default:
				return false;
		}
	}



	/**
	 * Turns turnLog into a queue of Move objects and replays them from 0.5 s; an empty log instead
	 * enters PREMOVE and advances the sequence.
	 */
	public void startMoveAnimation() {
		this.moves = new ArrayList<>();
		if(turnLog != null && !turnLog.equals("")) {
			String[] m = turnLog.split(",");
			// The log is emptied once split, so the next turn starts a fresh one.
			turnLog = "";
			for(String s: m) {
				if(s.equals("")) continue;
				int colon = s.indexOf(":");
				// A non-negative number before the colon is a card placed on the pile named after
				// it.
				int card = Integer.parseInt(s.substring(0, colon));
				if(card >= 0) {
					int pile = Integer.parseInt(s.substring(colon + 1));
					Move move = new Move(card, pile, null);
					moves.add(move);
				}else{
					// A negative code with its colon takes three characters, as in '-1:' or '-2:',
					// so substring(3) leaves the pile list: '-1:0;4;' becomes a Move with piles 0
					// and 4.
					String t = s.substring(3);
					String[] u = t.split(";");
					ArrayList<Integer> collectedPiles = new ArrayList<>();
					for(String i : u) {
						if(!i.equals("")){
							int v = Integer.parseInt(i);
							collectedPiles.add(v);
						}
					}

					// For a collection the code is stored as both card and pile number.
					Move move = new Move(card, card, collectedPiles);
					moves.add(move);
				}

			}
			// Every Move is built before any animates, so each finds its card view on the board as
			// it is now.
			MainMenuActivity.gameHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						animateMove();
					}catch(Exception e) {

					}
				}
			}, 500);

		}else{
			setTurnState(TurnState.PREMOVE);
			if(getSequence() != null) getSequence().removeSequence();

		}

	}

	/**
	 * Plays the head of the queue and schedules the next 1.35 s later; a move waits 0.3 s and
	 * flies for 0.6 s, plus any flip. An empty queue advances the sequence.
	 */
	public void animateMove() {
		if(!moves.isEmpty()) {
			moves.get(0).animate();
			moves.remove(0);
			MainMenuActivity.gameHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						animateMove();
					}catch(Exception e) {

					}
				}
			}, 1350);
		}else{
			sequence.removeSequence();
		}
	}


	/*
		MODELS
	 */

	//stores information about a specific move, used during replays
	protected class Move {
		/**
		 * cardView is the view that will fly; fromOpponent marks a card taken from the opponent's
		 * hand, which flips before moving.
		 */
		CardView cardView;
		boolean fromOpponent;
		int toPile, cardNumber;
		ArrayList<Integer> collectedPiles;
		/**
		 * casino marks a '-2:' entry and is cleared once the sino banner is shown.
		 */
		boolean casino = false;

		/**
		 * A placement looks for the card among the board's animated cards; if none has it, the
		 * first view in the opponent's hand is used, and a face-down back is added there when that
		 * hand is empty.
		 */
		public Move(int cardNumber, int pileNumber, ArrayList<Integer> collectedPiles) {
			this.toPile = pileNumber;
			this.cardNumber = cardNumber;

			if (cardNumber >= 0) {
				for(PileView pile : pileViews) {
					cardView = pile.containsAnimatedCard(cardNumber);
					if(cardView != null) {
						fromOpponent = false;
						break;
					}
				}
				if(cardView == null) {
					cardView = (CardView) opponentHand.getChildAt(0);
					fromOpponent = true;
					if(cardView == null) {
						cardView = new SinoCard(-1).createCardView(GameFragment.this);
						opponentHand.addView(cardView, 0);
					}
				}


			} else {
				this.collectedPiles = collectedPiles;


				// Only code -2 marks a sino; -1 is a plain collection.
				if(cardNumber == -2) casino = true;
			}
		}

		/**
		 * A placement flies its card to the target pile's next position, with the opponent's cards
		 * flipped first through FlipListener; a collection runs on the handler and collects each
		 * listed pile for the opponent.
		 */
		public void animate() {
			if(cardView != null) {
				overlay.add(cardView);
				if(fromOpponent) {

					FlipListener listener = new FlipListener() {
						@Override
						public void onPostFlip() {
							Thread t = new Thread() {
								@Override
								public void run() {
									final PileView pv = pileViews[toPile];

									// The deltas run from the card's current position to the
									// pile's next placement, with the board's offset added, so
									// translationXBy and translationYBy land it there.
									final float toX = pv.getX() + pv.getNextXPlacement() - cardView.getX() + boardX;
									final float toY = boardY + pv.getY() + pv.getNextYPlacement()  - cardView.getY();

									MainMenuActivity.gameHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											cardView.animate().translationXBy(toX).translationYBy(toY).setInterpolator(new DecelerateInterpolator(1)).setDuration(600).setListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
													MainMenuActivity.gameHandler.postDelayed(new Runnable() {
														@Override
														public void run() {
															try{
																GameSoundPlayer.playSound(getContext(), R.raw.put_down);
															}catch(Exception e) {

															}
														}
													}, 200);
												}

												@Override
												public void onAnimationEnd(Animator animation) {
													MainMenuActivity.gameHandler.post(new Runnable() {
														@Override
														public void run() {
															try{
																// The flown view leaves the overlay, and unless it
																// already sits in a pile, a fresh CardView for the
																// card number is added to the target pile.
																overlay.remove(cardView);
																if(!(cardView.getParent() instanceof PileView)) {
																	CardView copy = new SinoCard(cardNumber).createCardView(GameFragment.this);
																	pv.addView(copy, true);
																}
															}catch(Exception e) {

															}
														}
													});

												}

												@Override
												public void onAnimationCancel(Animator animation) {

												}

												@Override
												public void onAnimationRepeat(Animator animation) {

												}
											}).start();
										}


									}, 300);
								}
							};
							t.start();
						}
					};

					((SinoCard) cardView.getTag()).flip(cardNumber, GameFragment.this, listener);
				}else{
					// Same flight as above, without the flip.
					Thread t = new Thread() {
						@Override
						public void run() {
							final PileView pv = pileViews[toPile];

							final float toX = pv.getX() + pv.getNextXPlacement() - cardView.getX() + boardX;
							final float toY = boardY + pv.getY() + pv.getNextYPlacement()  - cardView.getY();

							MainMenuActivity.gameHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									cardView.animate().translationXBy(toX).translationYBy(toY).setInterpolator(new DecelerateInterpolator(1)).setDuration(600).setListener(new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animation) {
											MainMenuActivity.gameHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													try{
														GameSoundPlayer.playSound(getContext(), R.raw.put_down);
													}catch(Exception e) {

													}
												}
											}, 200);
										}

										@Override
										public void onAnimationEnd(Animator animation) {
											MainMenuActivity.gameHandler.post(new Runnable() {
												@Override
												public void run() {
													try{
														overlay.remove(cardView);
														if(!(cardView.getParent() instanceof PileView)) {
															CardView copy = new SinoCard(cardNumber).createCardView(GameFragment.this);
															pv.addView(copy, true);
														}
													}catch(Exception e) {

													}
												}
											});

										}

										@Override
										public void onAnimationCancel(Animator animation) {

										}

										@Override
										public void onAnimationRepeat(Animator animation) {

										}
									}).start();
								}


							}, 300);
						}
					};
					t.start();
				}
			}else{
				MainMenuActivity.gameHandler.post(new Runnable() {
					@Override
					public void run() {
						// Each listed pile is collected for the opponent.
						for(Integer i : collectedPiles) {
							pileViews[i].collect(GameFragment.this, opponent, false, false);
						}
						// casino is cleared first so this Move shows the banner once.
						if(casino) {
							casino = false;
							buttonBar.showSino();
						}
					}
				});

			}
		}

	}

	/**
	 * A queue of SEQUENCE_ step codes. The constructor builds it and runs the head; a step
	 * advances by calling removeSequence, at once or from a callback when its animation or dialog
	 * ends, which drops the head and runs the next, and an empty queue enables clicks and enters
	 * PREMOVE.
	 */
	public class PreTurnSequence extends ArrayList<Integer> {
		public PreTurnSequence() {
			createSequence();
			if(!isEmpty()) performSequence();
		}

		public void createSequence() {
			// A completed match only shows the final dialog.
			clear();
			if(status == FirebaseMatch.MATCH_STATUS_COMPLETED) {
				add(SEQUENCE_DIALOG);
			}else if(!deck.isEmpty() && myTurn && currentSinoPlayer.getHand().size() == 0) {
				//hand is empty, so replay the moves and then deal a new hand
				add(SEQUENCE_MOVES);
				add(SEQUENCE_DEAL);
				add(SEQUENCE_SET_LISTENERS);
				add(SEQUENCE_UPDATE_DB);
			}else if(myTurn && currentSinoPlayer.getHand().size() == 5 && turnCounter != 2 && turnCounter != 3 && turnCounter != 55 && turnCounter != 56 && turnCounter != 108 && turnCounter != 109) {
				// With five cards on the user's turn, except at the listed counters, the deal runs
				// before the moves are replayed.
				add(SEQUENCE_DEAL);
				add(SEQUENCE_MOVES);
				add(SEQUENCE_SET_LISTENERS);
				add(SEQUENCE_UPDATE_DB);
			}else{
				// Other cases are chosen by turnCounter, and each ends with SET_LISTENERS and
				// UPDATE_DB.
				switch(turnCounter) {
					case 0:
						add(SEQUENCE_DIALOG);
						add(SEQUENCE_DEAL);
						break;
					case 1:
						if(myTurn) {
							// On turn 1 the user sees the intro and the deal only when this match
							// has no viewed turn recorded, -1, and it is not the bot match.
							if(DatabaseHelper.getTurnViewed(mainMenuActivity, matchId) == -1 && !matchId.equals("Sinobot")) {
								add(SEQUENCE_DIALOG);
								add(SEQUENCE_DEAL);
							}else{
								add(SEQUENCE_HAND);
							}
							add(SEQUENCE_MOVES);
						}else{
							add(SEQUENCE_HAND);
						}
						break;
					// Round-end counters: on the user's turn the opponent's last moves are
					// replayed before the round dialog.
					case 52:
					case 105:
					case 158:
						if(myTurn) {
							add(SEQUENCE_MOVES);
							add(SEQUENCE_DIALOG);
						}else{
							add(SEQUENCE_DIALOG);
						}
						break;
					// First turn of a new round: on the user's turn the piles are shown and
					// PREMOVE is entered after 1 s, alongside the deal.
					case 53:
					case 106:
					case 159:
						if(myTurn) {
							for(PileView p : pileViews) {
								p.setVisibility(View.VISIBLE);
							}
							MainMenuActivity.gameHandler.postDelayed(
									new Runnable() {
										@Override
										public void run() {
											try {
												setTurnState(TurnState.PREMOVE);
											} catch (Exception e) {
											}
										}
									}
							, 1000);
						}
						add(SEQUENCE_DEAL);
						break;
					// Ordinary turns show the hand, and on the user's turn also replay the
					// opponent's moves.
					default:
						if(myTurn) {
							add(SEQUENCE_HAND);
							add(SEQUENCE_MOVES);
						}else {
							add(SEQUENCE_HAND);
						}
						break;
				}
				add(SEQUENCE_SET_LISTENERS);
				add(SEQUENCE_UPDATE_DB);
			}
		}
		public void performSequence() {
			// Runs the step at the head of the queue.
			switch(get(0)) {
				case SEQUENCE_DIALOG:
					//Show a dialog for either the end of a round or the end of the game
					if(status == FirebaseMatch.MATCH_STATUS_COMPLETED) {
						// A completed match shows the final score screen, and the queue does not
						// advance here.
						showPoints(true);
					}else{
						// Turns 0 and 1 skip this step; other counters that are not round ends do
						// not advance the queue here.
						switch(turnCounter) {
							case 0:
							case 1:
								removeSequence();
								break;
							case 52: //end of a round without game over
							case 105:
							case 158:
								// On the bot's turn the sequence waits here, so no Brain starts
								// before the user starts the next round.
								if(myTurn || !matchId.equals("Sinobot")) removeSequence();
								showPoints(false);
								break;
							default:
								break;

						}

					}


					break;
				case SEQUENCE_DEAL:
					// The deal animation runs only when this turn is newer than the last one
					// recorded as viewed, and the queue advances once showHand's returned time has
					// passed; otherwise control falls through to SEQUENCE_HAND. Example: viewed 10
					// with counter 12 animates, viewed 12 does not.
					if(DatabaseHelper.getTurnViewed(mainMenuActivity, matchId) < turnCounter) {
						MainMenuActivity.gameHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try{
									removeSequence();
								}catch(Exception e) {

								}
							}
						}, showHand(true));
						break;
					}
					//turn already viewed, so show the hand without dealing
				case SEQUENCE_HAND:
					showHand(false);
					removeSequence();
					break;
				case SEQUENCE_MOVES:
					// startMoveAnimation advances the queue itself, after the last move or at once
					// when there is none.
					startMoveAnimation();
					break;
				case SEQUENCE_SET_LISTENERS:
					removeSequence();
					break;
				case SEQUENCE_UPDATE_DB:
					try{

						// Records this counter as viewed, so reopening the match skips the deal
						// animation for this turn.
						DatabaseHelper.setTurnViewed(mainMenuActivity, matchId, turnCounter);
					}catch(Exception e) {

					}
					removeSequence();

					break;

			}

		}

		/**
		 * Drops the head step and runs the next; after the last step clicks are enabled and,
		 * unless the user's turn is already in PREMOVE, the state is set to PREMOVE.
		 */
		public void removeSequence() {

			if(!isEmpty()) remove(0);
			if(!isEmpty()) {
				performSequence();
			}else{

				buttonClicked = false;
				if(!(myTurn && turnState == TurnState.PREMOVE)) {
					setTurnState(TurnState.PREMOVE);
					// In the bot match, on the bot's turn, a Brain is attached to the opponent.
					if(matchId.equals("Sinobot") && !myTurn) {
						opponent.setBrain(new Brain(GameFragment.this, opponent));
					}

				}

			}
		}
	}


	/**
	 * Start-of-game dialog shown in the parent's coverLayout with both players' pictures and
	 * names, seat 0 first; after 3 s it vibrates and asks the parent to dismiss it, which advances
	 * the parent's sequence.
	 */
	public static class GameStartFragment extends Fragment {

		public static GameStartFragment newInstance() {
			return new GameStartFragment();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialog_game_start, container, false);
			// Must be added as a child fragment of a GameFragment.
			final GameFragment gameFragment = (GameFragment) getParentFragment();
			SinoPlayer player1 = gameFragment.getSinoPlayers()[0];
			SinoPlayer player2 = gameFragment.getSinoPlayers()[1];

			PlayerImageView player1Image = (PlayerImageView) view.findViewById(R.id.currentPlayerImage);
			player1Image.setFirebasePlayer(player1.getFirebasePlayer(), "normal");

			PlayerImageView player2Image = (PlayerImageView) view.findViewById(R.id.opponentImage);
			player2Image.setFirebasePlayer(player2.getFirebasePlayer(), "normal");

			TextView player1Name = (TextView) view.findViewById(R.id.currentPlayerNameTV);
			player1Name.setText(player1.getName());
			TextView player2Name = (TextView) view.findViewById(R.id.opponentNameTV);
			player2Name.setText(player2.getName());

			MainMenuActivity.gameHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						SinoUtils.vibrate(getContext(), 500);
						gameFragment.dismissDialog();
					}catch(Exception e) {

					}
				}
			}, 3000);


			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
		}


	}


	public TextView getCurrentPlayerScoreTV() {
		return currentPlayerScoreTV;
	}

	public void setCurrentPlayerScoreTV(TextView currentPlayerScoreTV) {
		this.currentPlayerScoreTV = currentPlayerScoreTV;
	}

	public TextView getOpponentScoreTV() {
		return opponentScoreTV;
	}

	public void setOpponentScoreTV(TextView opponentScoreTV) {
		this.opponentScoreTV = opponentScoreTV;
	}

	public TextView getCurrentPlayerNameTV() {
		return currentPlayerNameTV;
	}

	public void setCurrentPlayerNameTV(TextView currentPlayerNameTV) {
		this.currentPlayerNameTV = currentPlayerNameTV;
	}

	public TextView getOpponentNameTV() {
		return opponentNameTV;
	}

	public void setOpponentNameTV(TextView opponentNameTV) {
		this.opponentNameTV = opponentNameTV;
	}

	public TextView[] getCurrentPlayerTextViews() {
		return currentPlayerTextViews;
	}

	public void setCurrentPlayerTextViews(TextView[] currentPlayerTextViews) {
		this.currentPlayerTextViews = currentPlayerTextViews;
	}

	public TextView[] getOpponentTextViews() {
		return opponentTextViews;
	}

	public void setOpponentTextViews(TextView[] opponentTextViews) {
		this.opponentTextViews = opponentTextViews;
	}

	public FrameLayout getAnimationLayer() {
		return animationLayer;
	}

	public void setAnimationLayer(FrameLayout animationLayer) {
		this.animationLayer = animationLayer;
	}

	public PlayerImageView getCurrentPlayerImage() {
		return currentPlayerImage;
	}

	public void setCurrentPlayerImage(PlayerImageView currentPlayerImage) {
		this.currentPlayerImage = currentPlayerImage;
	}

	public PlayerImageView getOpponentImage() {
		return opponentImage;
	}

	public void setOpponentImage(PlayerImageView opponentImage) {
		this.opponentImage = opponentImage;
	}

	public ViewGroup getCurrentPlayerScoreboard() {
		return currentPlayerScoreboard;
	}

	public void setCurrentPlayerScoreboard(ViewGroup currentPlayerScoreboard) {
		this.currentPlayerScoreboard = currentPlayerScoreboard;
	}

	public ViewGroup getOpponentScoreboard() {
		return opponentScoreboard;
	}

	public void setOpponentScoreboard(ViewGroup opponentScoreboard) {
		this.opponentScoreboard = opponentScoreboard;
	}

	public ButtonBar getButtonBar() {
		return buttonBar;
	}

	public void setButtonBar(ButtonBar buttonBar) {
		this.buttonBar = buttonBar;
	}

	/**
	 * In the bot match the opponent is seat 0; otherwise the first player is seat 0. endRound and
	 * GameStartFragment rely on this order.
	 */
	public SinoPlayer[] getSinoPlayers() {
		if(matchId.equals("Sinobot")) {
			return new SinoPlayer[] {opponent, currentSinoPlayer};
		}
		return firebaseMatch.isFirstPlayer() ? new SinoPlayer[] {currentSinoPlayer, opponent} : new SinoPlayer[] {opponent, currentSinoPlayer};
	}

	public SinoPlayer getLastCollect() {
		return lastCollect;
	}

	public void setLastCollect(SinoPlayer lastCollect) {
		this.lastCollect = lastCollect;
	}

	public int getLastCollectedValue() {
		return lastCollectedValue;
	}

	public void setLastCollectedValue(int lastCollectedValue) {
		this.lastCollectedValue = lastCollectedValue;
	}

	public int getLastCardPlayed() {
		return lastCardPlayed;
	}

	public void setLastCardPlayed(int lastCardPlayed) {
		this.lastCardPlayed = lastCardPlayed;
	}

	public Deck getDeck() {
		return deck;
	}

	public void setDeck(Deck deck) {
		this.deck = deck;
	}

	public PileView[] getPileViews() {
		return pileViews;
	}

	public void setPileViews(PileView[] pileViews) {
		this.pileViews = pileViews;
	}

	public HandView getHandView() {
		return handView;
	}

	public void setHandView(HandView handView) {
		this.handView = handView;
	}

	public String getTurnLog() {
		return turnLog;
	}

	public void setTurnLog(String turnLog) {
		this.turnLog = turnLog;
	}

	public String[] getOriginalPiles() {
		return originalPiles;
	}

	public void setOriginalPiles(String[] originalPiles) {
		this.originalPiles = originalPiles;
	}

	public boolean isDealing() {
		return dealing;
	}

	public void setDealing(boolean dealing) {
		this.dealing = dealing;
	}

	public int getAnimatedMoves() {
		return animatedMoves;
	}

	public void setAnimatedMoves(int animatedMoves) {
		this.animatedMoves = animatedMoves;
	}

	public TurnState getTurnState() {
		return turnState;
	}

	//updates scoreboards, highlights and card listeners for the new state; always OPPONENTS_TURN when it is not the user's turn
	public void setTurnState(TurnState turnState) {
		// On the user's turn PREMOVE lights the user's scoreboard, spins the user's picture, ties
		// same-value piles to the opponent's must-collect pile and attaches the touch handler to
		// every card on the board; POSTMOVE and POSTMAKE change only the stored state.
		if(turnState != TurnState.PRETURN && turnState != TurnState.OPPONENTS_TURN && myTurn) {
			if(turnState == TurnState.PREMOVE) {
				highlightMustCollect();
				getOpponent().getScoreBoard().setActivated(false);
				currentSinoPlayer.getScoreBoard().setActivated(true);
				currentPlayerImage.animate().rotationY(360).setDuration(1200).setStartDelay(250).setInterpolator(new OvershootInterpolator()).start();
				setTies();
				for(PileView p : pileViews) {
					for(int i = 0; i < p.size(); i++) {
						if(p.getChildAt(i) != null) {
							p.getChildAt(i).setOnTouchListener(this);
						}
					}
				}
			}
		}else{
			// PRETURN, OPPONENTS_TURN and any state off the user's turn light the opponent's
			// scoreboard; the opponent's picture spins only for OPPONENTS_TURN off the user's
			// turn.
			if(turnState == TurnState.OPPONENTS_TURN) {
				highlightMustCollect();
				if(!myTurn) {
					opponentImage.animate().rotationY(360).setDuration(1200).setStartDelay(250).setInterpolator(new OvershootInterpolator()).start();
				}
			}
			currentSinoPlayer.getScoreBoard().setActivated(false);
			getOpponent().getScoreBoard().setActivated(true);
		}
		this.turnState = myTurn ? turnState : TurnState.OPPONENTS_TURN;
	}

	//ties piles of the same value to the opponent's must collect pile
	public void setTies() {
		// Only piles holding more than one card are tied, so a lone card of that value stays free;
		// tied piles refuse PLAY and, in validateAdd, additions above the parent's value.
		if(opponent.getMustCollect() != null) {
			for(PileView p : pileViews) {
				if(p != opponent.getMustCollect() && p.size() > 1 && p.getValue() == opponent.getMustCollect().getValue()) {
					p.setParentPileView(opponent.getMustCollect());
				}
			}
		}
	}

	/**
	 * Counters 0 to 52 are round 1, 53 to 105 round 2, and 106 onward round 3.
	 */
	public int getRoundNumber() {
		if(turnCounter < 53) return 1;
		if(turnCounter < 106) return 2;
		return 3;
	}

	public SinoPlayer getOpponent() {
		return opponent;
	}

	public boolean isFromHand() {
		return fromHand;
	}

	public void setFromHand(boolean fromHand) {
		this.fromHand = fromHand;
	}

	public SinoCard getCard() {
		return card;
	}

	public void setCard(SinoCard card) {
		this.card = card;
	}

	public CardView getCardView() {
		return cardView;
	}

	public void setCardView(CardView cardView) {
		this.cardView = cardView;
	}

	public PileView getSlot() {
		return slot;
	}

	public void setSlot(PileView slot) {
		this.slot = slot;
	}

	public ViewGroup getFromSlot() {
		return fromSlot;
	}

	public void setFromSlot(ViewGroup fromSlot) {
		this.fromSlot = fromSlot;
	}

	public SinoPlayer getCurrentSinoPlayer() {
		return currentSinoPlayer;
	}

	public void setCurrentSinoPlayer(SinoPlayer currentSinoPlayer) {
		this.currentSinoPlayer = currentSinoPlayer;
	}

	public String getMatchData() {
		return matchData;
	}

	public void setMatchData(String matchData) {
		this.matchData = matchData;
	}

	public int getTurnCounter() {
		return turnCounter;
	}

	public void setTurnCounter(int turnCounter) {
		this.turnCounter = turnCounter;
	}

	public boolean isMatchValidated() {
		return matchValidated;
	}

	public void setMatchValidated(boolean matchValidated) {
		this.matchValidated = matchValidated;
	}

	public FrameLayout getCoverLayout() {
		return coverLayout;
	}

	public void setCoverLayout(FrameLayout coverLayout) {
		this.coverLayout = coverLayout;
	}

	public boolean isMyTurn() {
		return myTurn;
	}

	public void setMyTurn(boolean myTurn) {
		this.myTurn = myTurn;
	}

	public Fragment getInnerFragment() {
		return innerFragment;
	}

	public void setInnerFragment(Fragment innerFragment) {
		this.innerFragment = innerFragment;
	}

	public String getGameEnderId() {
		return gameEnderId;
	}

	public void setGameEnderId(String gameEnderId) {
		this.gameEnderId = gameEnderId;
	}

	public ViewGroupOverlay getOverlay() {
		return overlay;
	}

	public void setOverlay(ViewGroupOverlay overlay) {
		this.overlay = overlay;
	}

	public PreTurnSequence getSequence() {
		return sequence;
	}

	/**
	 * Writes the static field, replacing the sequence for every instance.
	 */
	public void setSequence(PreTurnSequence sequence) {
		GameFragment.sequence = sequence;
	}

	public TextView getOppCardsTV() {
		return oppCardsTV;
	}

	public void setOppCardsTV(TextView oppCardsTV) {
		this. oppCardsTV = oppCardsTV;
	}

	public TextView getOppSpadesTV() {
		return oppSpadesTV;
	}

	public void setOppSpadesTV(TextView oppSpadesTV) {
		this.oppSpadesTV = oppSpadesTV;
	}

	public TextView getSpadesTV() {
		return spadesTV;
	}

	public void setSpadesTV(TextView spadesTV) {
		this.spadesTV = spadesTV;
	}

	public TextView getCardsTV() {
		return cardsTV;
	}

	public void setCardsTV(TextView cardsTV) {
		this.cardsTV = cardsTV;
	}

	public String getResignerId() {
		return resignerId;
	}

	public void setResignerId(String resignerId) {
		this.resignerId = resignerId;
	}

	public HandView getOpponentHand() {
		return opponentHand;
	}

	public void setOpponentHand(HandView opponentHand) {
		this.opponentHand = opponentHand;
	}

	public FirebasePlayer getFirebaseOpponent() {
		return firebaseOpponent;
	}

	public void setFirebaseOpponent(FirebasePlayer firebaseOpponent) {
		this.firebaseOpponent = firebaseOpponent;
	}

	public boolean isSinoCaptured() {
		return sinoCaptured;
	}

	public void setSinoCaptured(boolean sinoCaptured) {
		this.sinoCaptured = sinoCaptured;
	}

	public GameMenu getGameMenu() {
		return gameMenu;
	}

	public void setGameMenu(GameMenu gameMenu) {
		this.gameMenu = gameMenu;
	}




	public HashSet<PileView> getNewPiles() {
		return newPiles;
	}

	public void setNewPiles(HashSet<PileView> newPiles) {
		this.newPiles = newPiles;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public FirebaseMatch getFirebaseMatch() {
		return firebaseMatch;
	}

	public void setFirebaseMatch(FirebaseMatch firebaseMatch) {
		this.firebaseMatch = firebaseMatch;
	}

	public int getCardWidth() {
		return cardWidth;
	}

	public void setCardWidth(int cardWidth) {
		this.cardWidth = cardWidth;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	public void setCardHeight(int cardHeight) {
		this.cardHeight = cardHeight;
	}


	public ImageView getChipImage() {
		return chipImage;
	}

	public void setChipImage(ImageView chipImage) {
		this.chipImage = chipImage;
	}

	public TextView getWagerText() {
		return wagerText;
	}

	public void setWagerText(TextView wagerText) {
		this.wagerText = wagerText;
	}
}
