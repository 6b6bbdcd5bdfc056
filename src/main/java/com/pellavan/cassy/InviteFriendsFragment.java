/*
 * Lists the user's contacts as players they can challenge, lets them filter that list and look up
 * other players by username, and opens a challenge when a row is tapped. onCreate picks the
 * source: if the last full load was more than an hour ago, it fetches contacts from Firebase
 * through ContactListener, which starts one FirebasePlayerListener per contact; otherwise it reads
 * players and contact info from the local database. Either way setPlayers shows the sorted
 * firebasePlayers list. Searching swaps in a searchedPlayers list that a debounced filter and
 * SearchPlayerListener fill, and closing the search switches the adapter back.
 */
package com.pellavan.cassy;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class InviteFriendsFragment extends MultiplayerGameFragment implements View.OnClickListener {

    public static final String TAG = "inviteFriends";

    /**
     * Sorted list of the user's contact players, filled in onCreate from the cache or by
     * FirebasePlayerListener during a fresh load; every search starts from it.
     */
    private ArrayList<FirebasePlayer> firebasePlayers;
    /**
     * Rows shown while search is open; it stays null until the search button is first pressed,
     * which happens before the search box can become visible and feed it.
     */
    private ArrayList<FirebasePlayer> searchedPlayers;
    private FirebasePlayerAdapter firebasePlayerAdapter;
    private ListView listView;
    private TextView inviteFriendsTV;
    private LoginButton loginButton;
    private View emptyListView;
    private EditText editText;
    private ImageView closeSearch;
    /**
     * timer delays the server lookup and mainTimer debounces the local filter; each is cancelled
     * and replaced on the next change so only the latest query runs.
     */
    private Timer timer;
    private TextView createGameTV;
    private SearchPlayerListener searchPlayerListener;
    private Timer mainTimer;
    /**
     * Creation time in millis; it decides whether to reload and is the reference point for the
     * played subtext in every row.
     */
    private long time;
    private boolean newLoad;
    private ContactListener contactListener;
    private boolean loadComplete = false;
    private int mode = 0;

    private MatchReceivedView matchReceivedView;
    private ImageView searchFriends;

    public static InviteFriendsFragment newInstance() {
        return new InviteFriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseHelper.removeNewFriends(mainMenuActivity.getMyId());

        time = Calendar.getInstance().getTimeInMillis();
        // A fresh load happens only when more than an hour has passed since the stored load time;
        // a load 30 minutes ago reuses the local database, one 90 minutes ago fetches again.
        newLoad = time - SharedPrefs.getLastPlayerLoad(mainMenuActivity) > MyTimeUtils.HOUR_IN_MILLIS;

        if(newLoad){

            // The spinner stays up until the contact fetch ends, in ContactListener when there are
            // no contacts or the fetch is cancelled, otherwise in the last FirebasePlayerListener.
            mainMenuActivity.showSpinner();
            firebasePlayers = new ArrayList<>();
            contactListener = new ContactListener();
            FirebaseHelper.getContacts(mainMenuActivity.getMyId(), contactListener);
        }else{
            // Cached players get their contact info attached so the adapter can show the Facebook
            // icon for friends, then are sorted as a fresh load would be.
            firebasePlayers = DatabaseHelper.getAllPlayers(mainMenuActivity);

            for(FirebasePlayer firebasePlayer : firebasePlayers){
                firebasePlayer.setContactInfo(DatabaseHelper.getContactInfo(mainMenuActivity, firebasePlayer.getPlayerId()));
            }

            Collections.sort(firebasePlayers);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        loginButton = (LoginButton) view.findViewById(R.id.fbLoginButton);
        // The login button asks Facebook for the email and friend-list read permissions.
        loginButton.setReadPermissions(Arrays.asList("email", "user_friends"));
        inviteFriendsTV = (TextView) view.findViewById(R.id.inviteFriendsButton);
        inviteFriendsTV.setOnClickListener(this);
        // updateFacebook reads loginButton and inviteFriendsTV, so it runs only after both are
        // found.
        updateFacebook();

        closeSearch = (ImageView)view.findViewById(R.id.closeSearch);
        closeSearch.setOnClickListener(this);

        editText = (EditText) view.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                try{
                    // Changes are ignored while the search box is hidden, which also means
                    // searchedPlayers has been created whenever the filter runs.
                    if(editText.getVisibility() == View.VISIBLE){
                        // Each change restarts an 800 ms debounce, so typing "ann" quickly runs
                        // the filter once, for "ann", 800 ms after the last key.
                        if(mainTimer != null)mainTimer.cancel();
                        mainTimer = new Timer();
                        // The filter runs on the main thread, where the list behind the adapter
                        // and the search box may be touched; the Timer only posts it there.
                        final Runnable filter = new Runnable() {
                            @Override
                            public void run() {
                                // searchedPlayers is the list behind the search adapter, so it is
                                // cleared and refilled in place rather than replaced.
                                searchedPlayers.clear();
                                if(s.length() == 0){
                                    searchedPlayers.addAll(firebasePlayers);
                                    MainMenuActivity.gameHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{firebasePlayerAdapter.notifyDataSetChanged();}catch (Exception e){}
                                        }
                                    });
                                }else{
                                    final String string = s.toString();
                                    for(FirebasePlayer firebasePlayer : firebasePlayers){
                                        boolean match = false;
                                        // Matching is a case-insensitive substring test on the
                                        // username, and on the real name only when the player has
                                        // a Facebook id; "AN" matches the username "Joanna".
                                        if(firebasePlayer.getUsername() != null && firebasePlayer.getUsername().toLowerCase().contains(string.toLowerCase())){
                                            match = true;
                                        }else if(SinoUtils.hasFacebookId(firebasePlayer) && firebasePlayer.getRealName().toLowerCase().contains(string.toLowerCase())){
                                            match = true;
                                        }
                                        if(match)searchedPlayers.add(firebasePlayer);
                                    }
                                    MainMenuActivity.gameHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{firebasePlayerAdapter.notifyDataSetChanged();}catch (Exception e){}
                                        }
                                    });
                                    // After filtering, a server lookup for the typed string is
                                    // scheduled 2000 ms later, about 2.8 s after the last
                                    // keystroke in all; a newer query cancels a pending one.
                                    if(timer != null)timer.cancel();
                                    timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Errors from the lookup are swallowed; the listener
                                            // carries the query so that results for an older query
                                            // can be dropped.
                                            try{FirebaseHelper.getPlayerWithUsername(string, new SearchPlayerListener(string));}catch (Exception e1){}
                                        }
                                    }, 2000);

                                }
                            }
                        };
                        mainTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The Timer thread only hands the filter to the main-thread
                                // handler.
                                MainMenuActivity.gameHandler.post(filter);
                            }
                        }, 800);
                    }
                }catch (Exception e){}
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000)));
        mAdView = (AdView) view.findViewById(R.id.adView);
        matchReceivedView = (MatchReceivedView) view.findViewById(R.id.matchReceivedView);
        emptyListView = view.findViewById(R.id.emptyListView);

        searchFriends = (ImageView)view.findViewById(R.id.searchFriends);
        searchFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search pauses and hides the ad, copies the full list into
                // searchedPlayers behind a new adapter, and disables the Facebook buttons until
                // the search is closed.
                if(editText.getVisibility() == View.GONE){
                    mAdView.pause();
                    mAdView.setVisibility(View.INVISIBLE);
                    searchedPlayers = new ArrayList<>(firebasePlayers);
                    firebasePlayerAdapter = new FirebasePlayerAdapter(searchedPlayers);
                    listView.setAdapter(firebasePlayerAdapter);
                    // setPlayers sets no click listener when there are no contacts
                    listView.setOnItemClickListener(itemClickListener);
                    editText.setVisibility(View.VISIBLE);
                    closeSearch.setVisibility(View.VISIBLE);
                    MyViewUtils.openKeyBoard(mainMenuActivity, editText);
                    loginButton.setEnabled(false);
                    inviteFriendsTV.setEnabled(false);
                }
            }
        });
        searchFriends.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));

        view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuActivity.gameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainMenuActivity.showFragment("mainMenuFragment");
                    }
                });
            }
        });

        loadAd();
        // After a fresh load the list is not ready yet; ContactListener or the last
        // FirebasePlayerListener calls setPlayers once the contacts have been processed.
        if(!newLoad)setPlayers();

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.equals(inviteFriendsTV)){
            mainMenuActivity.showGameRequestDialog();
        }else if(v.equals(closeSearch)){
            // Closing search reverses the opening steps: the ad resumes, the adapter goes back to
            // firebasePlayers and the Facebook buttons are enabled again; the item click listener
            // stays set.
            MyViewUtils.closeKeyBoard(mainMenuActivity, editText);
            closeSearch.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.resume();
            searchedPlayers.clear();
            firebasePlayerAdapter = new FirebasePlayerAdapter(firebasePlayers);
            listView.setAdapter(firebasePlayerAdapter);
            loginButton.setEnabled(true);
            inviteFriendsTV.setEnabled(true);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The shown list may be the search results, so take the player from the current adapter
            FirebasePlayer firebasePlayer = (FirebasePlayer) parent.getItemAtPosition(position);
            // challengeFriend reads the player from SQLite, where a search result was never stored
            DatabaseHelper.addPlayer(mainMenuActivity, firebasePlayer);
            mainMenuActivity.challengeFriend(firebasePlayer.getPlayerId());
        }
    };

    public void setPlayers(){

        // With no players only the empty view is shown, and the list keeps whatever adapter it
        // had.
        if(firebasePlayers.size() > 0){
            emptyListView.setVisibility(View.GONE);
            listView.setAdapter(new FirebasePlayerAdapter(firebasePlayers));
            listView.setOnItemClickListener(itemClickListener);
        }else{
            emptyListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void receiveMatch(final FirebaseMatch turnBasedMatch){
        // Tapping the banner for a received match launches that match by its id.
        matchReceivedView.show(turnBasedMatch);
        matchReceivedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuActivity.launchGame(turnBasedMatch.getMatchId());
            }
        });
    }

    /**
     * Holds one row's views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder{
        private TextView oppName;
        private PlayerImageView playerImageView;
        private TextView subtext;
        private ImageView networkImage;
    }

    @Override
    public void updateFacebook(){
        // A current Facebook access token means the user is logged in, so the invite button
        // replaces the login button.
        if(AccessToken.getCurrentAccessToken() != null){
            loginButton.setVisibility(View.GONE);
            inviteFriendsTV.setVisibility(View.VISIBLE);
        }else{
            loginButton.setVisibility(View.VISIBLE);
            inviteFriendsTV.setVisibility(View.GONE);
        }
    }

    /**
     * A server result is added only if the search box is still shown, its trimmed text equals the
     * stored query, and the player is neither the current user nor already listed.
     */
    public class SearchPlayerListener implements ValueEventListener {

        /**
         * The query as typed when the lookup was scheduled, compared against the trimmed text in
         * the search box when the result arrives.
         */
        public String originalSearchTerm;

        public SearchPlayerListener(String originalSearchTerm){
            this.originalSearchTerm = originalSearchTerm;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try{
                // The snapshot is turned into a player before any check; any exception is
                // swallowed and nothing is added.
                FirebasePlayer firebasePlayer = new FirebasePlayer(dataSnapshot);
                if(editText.isShown()){
                    if(editText.getText().toString().trim().equals(originalSearchTerm)){
                        // contains relies on FirebasePlayer's equals, so a result already in the
                        // filtered list is not added a second time.
                        if(!firebasePlayer.getPlayerId().equals(mainMenuActivity.getMyId()) && !searchedPlayers.contains(firebasePlayer)){
                            searchedPlayers.add(firebasePlayer);
                            MainMenuActivity.gameHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try{firebasePlayerAdapter.notifyDataSetChanged();}catch (Exception e){}
                                }
                            });
                        }
                    }
                }
            }catch (Exception e){}
        }

        /**
         * A cancelled lookup is ignored and the local filter results stay as they are.
         */
        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    /**
     * Handles one contact's player record; isLast marks the contact that ContactListener iterated
     * last, and only its callback stores the load time, sorts and shows the list and removes the
     * spinner.
     */
    public class FirebasePlayerListener implements ValueEventListener{

        private ContactInfo contactInfo;
        private boolean isLast;

        public FirebasePlayerListener(ContactInfo contactInfo, boolean isLast){
            this.contactInfo = contactInfo;
            this.isLast = isLast;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Contacts whose player record does not exist are skipped and neither listed nor
            // cached; the last contact still finishes the load.
            if(dataSnapshot.exists()) {
                FirebasePlayer firebasePlayer = new FirebasePlayer(dataSnapshot);
                firebasePlayer.setContactInfo(contactInfo);
                firebasePlayers.add(firebasePlayer);
                DatabaseHelper.addPlayer(mainMenuActivity, firebasePlayer);
                Log.d("inviteFriends", "Player loaded: " + firebasePlayer.getPlayerId());
            }

            // Finishing depends on the callback for the last-iterated contact arriving, not on a
            // count of finished callbacks.
            if(isLast){
                SharedPrefs.setLastPLayerLoad(mainMenuActivity, MyTimeUtils.getTimeInMillis());
                Collections.sort(firebasePlayers);
                setPlayers();
                mainMenuActivity.dismissSpinner();
                Log.d("inviteFriends", "last player loaded: " + contactInfo.getPlayerId());
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            // A cancelled last lookup still shows what has loaded, but the load time is not
            // stored, so the next visit loads again.
            if(isLast){
                Collections.sort(firebasePlayers);
                setPlayers();
                mainMenuActivity.dismissSpinner();
            }
        }
    }

    public class ContactListener implements ValueEventListener{

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot.exists()){
                // The last child gets isLast: with 3 contacts, i reaches 3 == total on the third,
                // and only that listener finishes the load.
                long total = dataSnapshot.getChildrenCount();
                long i = 0;

                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    i++;
                    ContactInfo contactInfo = new ContactInfo(ds);
                    FirebasePlayerListener firebasePlayerListener = new FirebasePlayerListener(contactInfo, i == total);
                    // Each contact is stored locally before its player is fetched, so a later
                    // cached load can attach it.
                    DatabaseHelper.addContactInfo(mainMenuActivity, contactInfo);
                    FirebaseHelper.getPlayer(contactInfo.getPlayerId(), firebasePlayerListener);
                    Log.d("inviteFriends", "saved contact: " + contactInfo.getPlayerId());
                }
            }else{
                // With no contacts the spinner is removed and the empty view shown without calling
                // setPlayers; the load time is not stored.
                mainMenuActivity.dismissSpinner();
                emptyListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            // If the contact fetch is cancelled, the cached players are used just as in onCreate.
            firebasePlayers = DatabaseHelper.getAllPlayers(mainMenuActivity);

            for(FirebasePlayer firebasePlayer : firebasePlayers){
                firebasePlayer.setContactInfo(DatabaseHelper.getContactInfo(mainMenuActivity, firebasePlayer.getPlayerId()));
            }

            Collections.sort(firebasePlayers);

            setPlayers();
            mainMenuActivity.dismissSpinner();
        }
    }

    public class FirebasePlayerAdapter extends ArrayAdapter<FirebasePlayer> {

        public FirebasePlayerAdapter(ArrayList<FirebasePlayer> firebasePlayers) {
            // ArrayAdapter keeps the given list rather than a copy, so changes to searchedPlayers
            // appear once notifyDataSetChanged runs.
            super(mainMenuActivity, 0, firebasePlayers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            FirebasePlayer firebasePlayer = getItem(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mainMenuActivity).inflate(R.layout.invite_row, parent, false);
                viewHolder.oppName = (TextView) convertView.findViewById(R.id.oppName);
                viewHolder.playerImageView = (PlayerImageView) convertView.findViewById(R.id.playerImageView);
                viewHolder.subtext = (TextView) convertView.findViewById(R.id.inviteRowSubtext);
                viewHolder.networkImage = (ImageView) convertView.findViewById(R.id.networkImage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.oppName.setText(firebasePlayer.getDisplayName());
            viewHolder.playerImageView.setFirebasePlayer(firebasePlayer, "small");

            // Age is measured from the fragment's creation time; a player last seen 3 days before
            // it is 259,200,000 ms old, past the 86,400,000 ms day limit but under a week, so the
            // row reads "Played this week".
            long timeDifference = (time - firebasePlayer.getLastAccessed());
            String subtext;
            if(timeDifference < 24 * 60 * 60 * 1000L){
                subtext = "Played recently";
            }else if(timeDifference < 7 * 24 * 60 * 60 * 1000L){
                subtext = "Played this week";
            }else{
                subtext = "Needs some new games!";
            }
            viewHolder.subtext.setText(subtext);

            // Search results and cached players without a contact row carry no contact info and
            // are not Facebook friends.
            viewHolder.networkImage.setImageResource(firebasePlayer.getContactInfo() != null && firebasePlayer.getContactInfo().isFriend() ? R.drawable.com_facebook_button_icon_blue : R.mipmap.ic_launcher);

            return convertView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is closed whenever the fragment pauses, since the search box may hold
        // focus.
        MyViewUtils.closeKeyBoard(mainMenuActivity, editText);
    }
}
