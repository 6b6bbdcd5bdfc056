/*
 * Shows the chat for one match. It displays an opponent header, a message list sorted by
 * timestamp, and an input whose send button works only for non-blank text. newInstance stores the
 * match id, and onCreate reads it back. onCreateView loads the opponent and existing messages from
 * the player's match map held by mainMenuActivity. onResume registers this fragment with the
 * activity, marks unread incoming messages read both remotely and locally, clears the match view's
 * chat mark, and schedules a scroll to the end. receiveChat does the same for each new message of
 * this match.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ChatFragment extends MultiplayerGameFragment {
    /**
     * The argument key under which the match id is stored is "param1".
     */
    private static final String ARG_MATCH_ID = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Scrolls to the last message. Exceptions are swallowed, for example when the list view or
     * messages do not exist yet.
     */
    Runnable scrollDown = new Runnable() {
        @Override
        public void run() {
            try {
                listView.smoothScrollToPosition(messages.size() - 1);
            } catch (Exception e) {
            }
        }
    };
    private EditText editText;
    private String matchId;
    private PlayerImageView oppImage;
    private TextView oppName;
    private ListView listView;
    private FirebasePlayer opponent;
    private ChatAdapter chatAdapter;
    private ArrayList<ChatMessage> messages;
    private ChatMessage chatMessage;
    private String myId;
    private TextView sendButton;

    /**
     * The match id is read back in onCreate.
     */
    public static ChatFragment newInstance(String matchId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_ID, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            matchId = getArguments().getString(ARG_MATCH_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_chat, container, false);
        // The match id must be in the player's match map; a missing entry throws here.
        opponent = mainMenuActivity.getMe(false).getMatchMap().get(matchId).getOpponent();
        myId = mainMenuActivity.getMyId();
        oppImage = (PlayerImageView) view.findViewById(R.id.oppImage);
        oppImage.setFirebasePlayer(opponent, "small");

        ImageView backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before control returns to the game screen for this match.
                MyViewUtils.closeKeyBoard(mainMenuActivity, editText);
                mainMenuActivity.launchGame(matchId);
            }
        });
        oppName = (TextView) view.findViewById(R.id.oppName);
        oppName.setText(opponent.getDisplayName());

        editText = (EditText) view.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed first, so input of only spaces, such as "   ", has length 0 and
                // keeps send disabled.
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        sendButton = (TextView) view.findViewById(R.id.sendButton);
        // The field starts empty, so send starts disabled until the watcher sees text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                    // The message is stamped with the device clock at send time, carries the
                    // trimmed text and starts as unread.
                    chatMessage = new ChatMessage(matchId, Calendar.getInstance().getTimeInMillis(), myId, editText.getText().toString().trim(), false);
                    FirebaseHelper.sendChat(matchId, chatMessage);
                    // Clearing the field fires afterTextChanged, which disables send again.
                    editText.setText("");
                } else {
                    //need to be able to transmit in order to perform chat
                    mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);

                }

            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        // The list is copied, not its messages, so sorting and appending here leave the match's
        // own list unchanged.
        messages = new ArrayList<>(mainMenuActivity.getMe(false).getMatchMap().get(matchId).getChatMessages());
        Collections.sort(messages);

        // The adapter is backed by this same messages list, so later adds become visible after
        // notifyDataSetChanged.
        chatAdapter = new ChatAdapter(messages);
        listView.setAdapter(chatAdapter);

        return view;
    }

    @Override
    public void receiveMatch(FirebaseMatch firebaseMatch) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainMenuActivity.setChatFragment(this);
        MyViewUtils.openKeyBoard(mainMenuActivity, editText);

        // Only messages from the opponent that are still unread are marked, both in Firebase and
        // on the local object.
        for (ChatMessage message : messages) {
            if (!message.getFrom().equals(myId) && !message.isRead()) {
                FirebaseHelper.setChatAsRead(message);
                message.setRead(true);
            }
        }
        // The chat mark is cleared through getFirebaseMatches, a different map from the one used
        // in onCreateView.
        mainMenuActivity.getFirebaseMatches().get(matchId).getMatchView().removeChat();

        if (MainMenuActivity.gameHandler != null && scrollDown != null) {
            // A delay of 1200 ms passes before scrolling to the last message.
            MainMenuActivity.gameHandler.postDelayed(scrollDown, 1200);
        }
    }

    public void receiveChat(ChatMessage chatMessage) {
        // Messages for other matches are ignored.
        if (chatMessage.getMatchId().equals(matchId)) {
            // The add happens on the calling thread, while sorting and refreshing are posted to
            // gameHandler.
            messages.add(chatMessage);
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Collections.sort(messages);
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
            if (!chatMessage.getFrom().equals(myId) && !chatMessage.isRead()) {
                FirebaseHelper.setChatAsRead(chatMessage);
                chatMessage.setRead(true);
            }
            if (MainMenuActivity.gameHandler != null && scrollDown != null) {
                MainMenuActivity.gameHandler.postDelayed(scrollDown, 1200);
            }
        }
    }

    @Override
    public void onDestroyView() {
        MyViewUtils.closeKeyBoard(mainMenuActivity, editText);
        super.onDestroyView();
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public class ChatAdapter extends ArrayAdapter<ChatMessage> {
        public ChatAdapter(ArrayList<ChatMessage> chats) {
            super(mainMenuActivity, 0, chats);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage chatMessage = getItem(position);
            ChatMessage previous = null;
            if (position > 0) {
                // Reads the previous row from messages, which is the list the adapter holds, so
                // the indices line up.
                previous = messages.get(position - 1);
            }

            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when none is given, and its two views
            // are cached in a ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mainMenuActivity).inflate(R.layout.message_view, parent, false);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.time = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            boolean fromMe = chatMessage.getFrom().equals(myId);
            viewHolder.text.setText(chatMessage.getMessage());
            // The player's own messages get a green bubble aligned right; the opponent's get a
            // yellow bubble aligned left.
            viewHolder.text.setBackground(ContextCompat.getDrawable(mainMenuActivity, fromMe ? R.drawable.bubble_green : R.drawable.bubble_yellow));
            ((LinearLayout.LayoutParams) viewHolder.text.getLayoutParams()).gravity = fromMe ? Gravity.RIGHT : Gravity.LEFT;
            // 900000 ms is 15 minutes, and each gap is measured from the row above. With messages
            // at 10:00, 10:10 and 10:20, only the 10:00 row shows its time, because each later gap
            // is 10 minutes.
            if (previous != null && chatMessage.getTimestamp() - previous.getTimestamp() < 900000) {
                viewHolder.time.setVisibility(View.GONE);
            } else {
                viewHolder.time.setText(MyTimeUtils.dateTimeSingleLineFormat.format(chatMessage.getTimestamp()));
                viewHolder.time.setVisibility(View.VISIBLE);
            }
            return convertView;

        }
    }

    /**
     * Caches a row's time and text views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private TextView time;
        private TextView text;
    }
}
