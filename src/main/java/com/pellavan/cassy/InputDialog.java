/*
 * Collects a free-text message from the user and sends it to Firebase, either as general feedback
 * or as a problem report tied to a match, depending on whether the match id given to the
 * constructor is empty. The constructor inflates the layout, wires both buttons to onClick and
 * schedules the keyboard to open. onClick checks the network and the text, then sends. The
 * completion callbacks report the outcome through the hosting MainMenuActivity, which also owns
 * the spinner.
 */
package com.pellavan.cassy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public class InputDialog extends Dialog implements View.OnClickListener {

    private MainMenuActivity mainMenuActivity;
    private EditText editText;
    private TextView title;
    private String myId;
    private TextView yesButton;
    private String matchId;

    /**
     * Only the three-argument constructor inflates the layout and sets the fields that setTexts
     * and onClick read; this one and the protected one just call the Dialog constructor.
     */
    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog(Context context, int themeResId, String matchId) {
        super(context, themeResId);

        // The context must be a MainMenuActivity, or this cast throws ClassCastException; the
        // activity supplies the player id, the spinner and the result dialogs.
        mainMenuActivity = (MainMenuActivity)context;
        setContentView(R.layout.dialog_input);
        myId = mainMenuActivity.getMyId();
        this.matchId = matchId;

        editText = (EditText)findViewById(R.id.editText);
        editText.requestFocus();
        title = (TextView)findViewById(R.id.title);
        yesButton = (TextView)findViewById(R.id.yesButton);
        TextView noButton = (TextView)findViewById(R.id.noButton);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        setTexts();
        // The keyboard opens 400 ms later on the shared game handler, and any exception is
        // swallowed so that a dialog closed in the meantime does not crash.
        MainMenuActivity.gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{MyViewUtils.openKeyBoard(context, editText);}catch (Exception e){}
            }
        }, 400L);
    }

    protected InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * An empty matchId selects feedback mode and any other value selects a match report; matchId
     * must not be null, because equals is called on it.
     */
    private void setTexts(){
        if(matchId.equals("")){
            title.setText("Feedback");
            editText.setHint("Enter message here");
        }else{
            title.setText("Report Problem");
            editText.setHint("Please leave a brief description");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click except an empty message ends in dismiss(), so the No button, a missing
        // network and a sent message all close the dialog.
        if(v.equals(yesButton)){

            if(MyNetworkUtils.isAbleToTransmit(getContext())){

                mainMenuActivity.showSpinner();

                // An empty or whitespace-only message returns before dismiss(), leaving the dialog
                // open for typing; the spinner shown just above is taken down first.
                if(editText.getText().toString().trim().length() == 0){
                    mainMenuActivity.dismissSpinner();
                    Toast.makeText(getContext(), "Please provide a message", Toast.LENGTH_LONG).show();
                    return;
                }

                if(matchId.equals("")){
                    // The dialog is dismissed right after this call without waiting, so the
                    // callback works only through mainMenuActivity, each call wrapped so a failure
                    // there is swallowed.
                    FirebaseHelper.sendFeedback(myId, editText.getText().toString().trim(), new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                            try{mainMenuActivity.dismissSpinner();}catch (Exception e){}
                            if(firebaseError == null){
                                try{mainMenuActivity.showAdminMessageDialog("Your feedback was received and will be reviewed as soon as possible. Thank you.");}catch (Exception e){}
                            }else{
                                try{mainMenuActivity.showAdminMessageDialog("Unable to send feedback. Please try again later.");}catch (Exception e){}
                            }
                        }
                    });
                }else{
                    FirebaseHelper.sendMatchError(myId, editText.getText().toString().trim(), matchId, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                            try{mainMenuActivity.dismissSpinner();}catch (Exception e){}
                            try{
                                if(firebaseError == null){
                                    mainMenuActivity.showAdminMessageDialog("Your feedback was received and will be reviewed as soon as possible. Thank you.");
                                    // Only a successful report marks the match as reported, so a
                                    // failed one can be sent again. The turn is stored for
                                    // GameMenu.show to read back.
                                    GameFragment gameFragment = mainMenuActivity.getGameFragment();
                                    gameFragment.getGameMenu().setReportSent(true);
                                    DatabaseHelper.setMatchError(mainMenuActivity, new MatchError(gameFragment.getTurnCounter(), null, myId, matchId, gameFragment.isMyTurn()));
                                }else{
                                    mainMenuActivity.showAdminMessageDialog("Unable to send feedback. Please try again later.");
                                    Toast.makeText(mainMenuActivity, "Unable to send error report, please try again later.", Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){}
                        }
                    });
                }
            }else{
                // Without a network no spinner is shown and nothing is sent; the activity shows
                // its no-connection dialog and this dialog then closes.
                mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
            }
        }
        dismiss();
    }
}
