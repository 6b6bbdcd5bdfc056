/*
 * Shows a ranked list of the player's contacts, with tabs for week, month, all-time and cash
 * rankings and icons that lead to other screens. On creation it reuses locally stored players when
 * the last server load is under an hour old. Otherwise it fetches the contact list, then each
 * contact's player record, then passes every player to syncLeaderboards before saving the load
 * time. All paths share the leaders list, which the adapter displays and onItemClick indexes, so
 * sorting it in place reorders the rows. The cached path calls setPlayers from onCreateView, while
 * the network path calls it from completeRecord or from the contact-failure fallback.
 */
package com.pellavan.cassy;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class LeaderboardFragment extends MultiplayerGameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SinoUtils.LeaderboardListener {
    /**
     * -1 means no tab has been chosen yet; otherwise it holds one of the LeaderComparator
     * constants, which also index textViews.
     */
    int type = -1;
    /**
     * Captured once when the fragment is built and used both for the hourly freshness test and as
     * the timestamp saved when a load completes, so the two agree.
     */
    long time = MyTimeUtils.getTimeInMillis();
    String myId;
    public static final String TAG = "leaderboard";
    TextView errorMessage;
    ListView listView;
    LeaderAdapter leaderAdapter;
    ArrayList<FirebasePlayer> leaders;
    private TextView weekTV, monthTV, allTV, cashTV;
    private View emptyListView;
    private MatchReceivedView matchReceivedView;
    private ImageView homeView, profileView, leaderView, settingsView;
    private TextView textViews[];
    private ContactListener contactListener;
    /**
     * True when the server load runs; then the list is filled by the network callbacks instead of
     * from onCreateView.
     */
    boolean newLoad;

    @Override
    public void receiveMatch(final FirebaseMatch firebaseMatch) {
        // Phones show the incoming match as a tappable banner that opens the game; on tablets this
        // method does nothing.
        if (!mainMenuActivity.isTablet) {
            matchReceivedView.show(firebaseMatch);
            matchReceivedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainMenuActivity.launchGame(firebaseMatch.getMatchId());
                }
            });
        }
    }

    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myId = mainMenuActivity.getMyId();
        // reload from the server at most once an hour
        newLoad = time - SharedPrefs.getLastLeaderLoad(mainMenuActivity) > MyTimeUtils.HOUR_IN_MILLIS;
        if (newLoad) {
            mainMenuActivity.showSpinner();
            leaders = new ArrayList<>();
            contactListener = new ContactListener();
            FirebaseHelper.getContacts(mainMenuActivity.getMyId(), contactListener);
        } else {
            // Cached path: the stored players plus this player's own stored record, ranked by
            // cash.
            leaders = DatabaseHelper.getAllPlayers(mainMenuActivity);
            leaders.add(DatabaseHelper.getPlayer(mainMenuActivity, myId));
            Collections.sort(leaders, new SinoUtils.LeaderComparator(SinoUtils.LeaderComparator.CASH, myId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        emptyListView = view.findViewById(R.id.emptyListView);

        homeView = (ImageView)view.findViewById(R.id.homeImage);
        homeView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        homeView.setOnClickListener(this);

        profileView = (ImageView)view.findViewById(R.id.profileImage);
        profileView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        profileView.setOnClickListener(this);

        leaderView = (ImageView)view.findViewById(R.id.leaderImage);
        leaderView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));

        settingsView = (ImageView)view.findViewById(R.id.settingsImage);
        settingsView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        settingsView.setOnClickListener(this);

        errorMessage = (TextView) view.findViewById(R.id.leaderboardError);

        cashTV = (TextView) view.findViewById(R.id.cashTV);
        cashTV.setOnClickListener(this);
        allTV = (TextView) view.findViewById(R.id.allTV);
        allTV.setOnClickListener(this);
        weekTV = (TextView) view.findViewById(R.id.weekTV);
        weekTV.setOnClickListener(this);
        monthTV = (TextView) view.findViewById(R.id.monthTV);
        monthTV.setOnClickListener(this);

        // Order matters: switchType activates textViews[type], so week, month, all and cash must
        // sit at the indexes equal to the comparator constants.
        textViews = new TextView[]{weekTV, monthTV, allTV, cashTV};

        mAdView = (AdView) view.findViewById(R.id.adView);

        listView = (ListView)view.findViewById(R.id.leadeListView);

        matchReceivedView = (MatchReceivedView) view.findViewById(R.id.matchReceivedView);

        // On the network path the list is filled later by the callbacks, so nothing is shown here.
        if (!newLoad) {
            setPlayers();
        }

        loadAd();

        return view;
    }

    /**
     * Re-tapping the active tab does nothing; otherwise it re-sorts leaders in place by the chosen
     * ranking, highlights only the matching tab and rebuilds the list. For example, tapping
     * monthTV passes THIS_MONTH, and the loop activates only the tab whose index equals it.
     */
    public void switchType(int type) {
        if (this.type != type) {
            this.type = type;
            Collections.sort(leaders, new SinoUtils.LeaderComparator(type, myId));
            for (int i = 0; i < textViews.length; i++) {
                textViews[i].setActivated(i == type);
            }
            setPlayers();
        }
    }

    public void setPlayers() {
        // Type -1 means nothing has been shown yet. switchType(CASH) sets the type, re-sorts by
        // CASH and calls back in here, so that first display always opens on the cash tab whatever
        // sort was applied before.
        if (type == -1) {
            mainMenuActivity.dismissSpinner();
            switchType(SinoUtils.LeaderComparator.CASH);
        } else if (leaders.size() > 1) {
            errorMessage.setVisibility(View.GONE);
            leaderAdapter = new LeaderAdapter();
            listView.setAdapter(new LeaderAdapter());
            listView.setOnItemClickListener(this);
        } else {
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(homeView)) {
            // The screen change is posted to the shared gameHandler, so it runs later on that
            // handler's thread rather than inside this click callback.
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    mainMenuActivity.showFragment("mainMenuFragment");
                }
            });
        } else if (view.equals(profileView)) {
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    mainMenuActivity.showFragment("profileFragment");
                }
            });
        } else if (view.equals(settingsView)) {
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    mainMenuActivity.showFragment("settingsFragment");
                }
            });
        } else if (view.equals(weekTV)) {
            // Each tab label maps to one comparator constant; switchType ignores a tap on the tab
            // already active.
            switchType(SinoUtils.LeaderComparator.THIS_WEEK);
        }  else if (view.equals(monthTV)) {
            switchType(SinoUtils.LeaderComparator.THIS_MONTH);
        } else if (view.equals(allTV)) {
            switchType(SinoUtils.LeaderComparator.ALL_TIME);
        } else if (view.equals(cashTV)) {
            switchType(SinoUtils.LeaderComparator.CASH);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes leaders directly because the adapter is built over that same list in
        // the same order.
        FirebasePlayer firebasePlayer = leaders.get(position);
        if (firebasePlayer != null) {
            ((MainMenuActivity)getContext()).showProfile(firebasePlayer);
        }
    }

    /**
     * Draws rows from leaders; the record column shown depends on the fragment's current type.
     */
    public class LeaderAdapter extends ArrayAdapter<FirebasePlayer> {
        public LeaderAdapter() {
            super(mainMenuActivity, 0, leaders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FirebasePlayer firebasePlayer = getItem(position);
            LeaderboardFragment.ViewHolder viewHolder;

            // A fresh row inflates the layout and caches its child views in a ViewHolder on the
            // tag, while a recycled row reuses that holder. Because rows are recycled, every
            // branch below must reset anything a previous row may have set.
            if (convertView == null) {
                viewHolder = new LeaderboardFragment.ViewHolder();
                convertView = LayoutInflater.from(mainMenuActivity).inflate(R.layout.leaderboard_row, parent, false);
                viewHolder.oppName = (TextView) convertView.findViewById(R.id.oppName);
                viewHolder.oppImage = (PlayerImageView) convertView.findViewById(R.id.oppImage);
                viewHolder.rank = (TextView) convertView.findViewById(R.id.rankTextView);
                viewHolder.record = (TextView) convertView.findViewById(R.id.recordTextView);
                viewHolder.award = (ImageView) convertView.findViewById(R.id.award);
                viewHolder.leaderFrame = convertView.findViewById(R.id.leaderFrame);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LeaderboardFragment.ViewHolder) convertView.getTag();
            }
            try {
                viewHolder.oppName.setText(firebasePlayer.getDisplayName());

                // The record column follows the active tab: week, month or all-time record text,
                // or formatted cash on the cash tab; any other type leaves the text unchanged.
                switch (type) {
                    case SinoUtils.LeaderComparator.THIS_WEEK:
                        viewHolder.record.setText(firebasePlayer.getWeekRecord());
                        break;
                    case SinoUtils.LeaderComparator.THIS_MONTH:
                        viewHolder.record.setText(firebasePlayer.getMonthRecord());
                        break;
                    case SinoUtils.LeaderComparator.ALL_TIME:
                        viewHolder.record.setText(firebasePlayer.getAllRecord());
                        break;
                    case SinoUtils.LeaderComparator.CASH:
                        viewHolder.record.setText(SinoUtils.formatCash(firebasePlayer.getCash()));
                        break;
                    default:
                        break;
                }

                // Positions 0, 1 and 2 show trophy, second and third medal icons in place of a
                // number; later rows show position + 1, so position 3 reads 4.
                switch (position) {
                    case 0:
                        viewHolder.award.setImageResource(R.drawable.ic_trophy);
                        viewHolder.award.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_700));
                        viewHolder.rank.setVisibility(View.GONE);
                        viewHolder.award.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        viewHolder.award.setImageResource(R.drawable.second_place_medal);
                        // The tint is cleared because a recycled row may still carry the trophy's
                        // amber filter.
                        viewHolder.award.clearColorFilter();
                        viewHolder.rank.setVisibility(View.GONE);
                        viewHolder.award.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.award.setImageResource(R.drawable.third_place_medal);
                        viewHolder.award.clearColorFilter();
                        viewHolder.rank.setVisibility(View.GONE);
                        viewHolder.award.setVisibility(View.VISIBLE);
                        break;
                    default:
                        String rank = Integer.toString(position + 1);
                        viewHolder.rank.setText(rank);
                        viewHolder.award.setVisibility(View.GONE);
                        viewHolder.rank.setVisibility(View.VISIBLE);
                }

                viewHolder.oppImage.setFirebasePlayer(firebasePlayer, "small");

                // The local player's name is amber and every other name white; both branches set a
                // color because rows are recycled.
                if (firebasePlayer.getPlayerId().equals(myId)) {
                    viewHolder.oppName.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
                } else  {
                    viewHolder.oppName.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
                }
            } catch (Exception e) {

            }

            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView avoids repeated findViewById lookups.
     */
    public static class ViewHolder {
        private TextView oppName, rank, record;
        private ImageView award;
        private PlayerImageView oppImage;
        private View leaderFrame;
    }

    /**
     * Stores each record handed back locally; the one flagged isLast finishes the load by saving
     * the load time, sorting and displaying the list.
     */
    @Override
    public void completeRecord(FirebasePlayer firebasePlayer, boolean isLast) { //for leaderboards
        DatabaseHelper.addPlayer(mainMenuActivity, firebasePlayer);
        if (isLast) {
            // Saving the time here starts the hour during which onCreate will use the cached
            // players instead of reloading.
            SharedPrefs.setLastLeaderLoad(mainMenuActivity, time);
            // A tab tapped during the load keeps its order; before any tab, setPlayers sorts by cash.
            Collections.sort(leaders, new SinoUtils.LeaderComparator(type == -1 ? SinoUtils.LeaderComparator.THIS_WEEK : type, myId));
            setPlayers();
        }
    }

    /**
     * Handles one contact's player lookup; isLast is true for the contact iterated last in
     * ContactListener.
     */
    public class FirebasePlayerListener implements ValueEventListener { //for contacts
        private ContactInfo contactInfo;
        private boolean isLast;

        public FirebasePlayerListener(ContactInfo contactInfo, boolean isLast) {
            this.contactInfo = contactInfo;
            this.isLast = isLast;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Only contacts with a stored player record join leaders; each one is also cached
            // locally with its contact details attached.
            if (dataSnapshot.exists()) {
                FirebasePlayer firebasePlayer = new FirebasePlayer(dataSnapshot);
                firebasePlayer.setContactInfo(contactInfo);
                leaders.add(firebasePlayer);
                DatabaseHelper.addPlayer(mainMenuActivity, firebasePlayer);
                Log.d(TAG, "Player loaded: " + firebasePlayer.getPlayerId());
            }
            // The last contact finishes the load even when it has no player record.
            if (isLast) {
                // The local player joins last, then every entry is passed to syncLeaderboards with
                // only the final index flagged. For example, three contacts plus self give indexes
                // 0 to 3, and only index 3 is flagged.
                leaders.add(mainMenuActivity.getMe(false));
                for (int i = 0; i < leaders.size(); i++) {
                    final FirebasePlayer player = leaders.get(i);
                    FirebaseHelper.syncLeaderboards(player, i == leaders.size() - 1, LeaderboardFragment.this);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            // A failed lookup for the last contact still starts the sync, so the load finishes
            // with the players gathered so far.
            if (isLast) {
                leaders.add(mainMenuActivity.getMe(false));
                for (int i = 0; i < leaders.size(); i++) {
                    final FirebasePlayer player = leaders.get(i);
                    FirebaseHelper.syncLeaderboards(player, i == leaders.size() - 1, LeaderboardFragment.this);
                }
            }
        }
    }

    public class ContactListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // Children are counted so the last one iterated can be flagged; with three
                // contacts i runs 1, 2, 3, and only the third listener gets isLast true.
                long total = dataSnapshot.getChildrenCount();
                long i = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    i++;
                    ContactInfo contactInfo = new ContactInfo(child);
                    FirebasePlayerListener firebasePlayerListener = new FirebasePlayerListener(contactInfo, i == total);
                    // Each contact is saved locally before its player lookup is started.
                    DatabaseHelper.addContactInfo(mainMenuActivity, contactInfo);
                    FirebaseHelper.getPlayer(contactInfo.getPlayerId(), firebasePlayerListener);
                    Log.d(TAG, "saved contact: " + contactInfo.getPlayerId());
                }
            } else {
                // With no contacts the spinner is cleared and the empty view is shown; setPlayers
                // is not called on this path.
                mainMenuActivity.dismissSpinner();
                emptyListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            // On failure this falls back to the cached players, with the local player appended as
            // the other paths do.
            leaders = DatabaseHelper.getAllPlayers(mainMenuActivity);
            leaders.add(mainMenuActivity.getMe(false));
            Collections.sort(leaders, new SinoUtils.LeaderComparator(SinoUtils.LeaderComparator.THIS_WEEK, myId));
            setPlayers();
            mainMenuActivity.dismissSpinner();
        }
    }
}
