/*
 * Lets the user answer one MatchError. They can delete it, mark it read, or send a dismissal or
 * update response with an optional message and replacement match data, addressed either to the
 * reporting player or to "both". Every button routes through onClick, which hands the result to
 * MainMenuActivity and closes the dialog, except when an update lacks enough data.
 */
package com.pellavan.cassy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

public class ResponseDialog extends Dialog implements View.OnClickListener{

    private MainMenuActivity mainMenuActivity;
    Button deleteBtn;
    Button dismissBtn;
    Button updateBtn;
    Button markAsReadBtn;
    Button testButton;
    RadioButton originatorRB;
    EditText messageET;
    EditText matchDataET;

    private String myId;
    private boolean error;

    MatchError matchError;

    public ResponseDialog(Context context, int theme, MatchError matchError) {
        super(context, theme);
        // The context is cast to MainMenuActivity, so the dialog must be built from that activity
        // or the cast throws.
        mainMenuActivity = (MainMenuActivity) context;
        this.matchError = matchError;
        setContentView(R.layout.dialog_response);

        myId = mainMenuActivity.getMyId();
        if(myId == null || myId.equals("")) {
            error = true;
        }

        originatorRB = (RadioButton) findViewById(R.id.originatorRB);
        messageET = (EditText) findViewById(R.id.responseEditText);
        // Focus and the soft keyboard go to the message field so typing can start at once.
        messageET.requestFocus();
        matchDataET = (EditText) findViewById(R.id.updateMatchDataEditText);
        deleteBtn = (Button) findViewById(R.id.ignoreBtn);
        deleteBtn.setOnClickListener(this);
        dismissBtn = (Button) findViewById(R.id.dismissButton);
        dismissBtn.setOnClickListener(this);
        updateBtn = (Button) findViewById(R.id.updateButton);
        updateBtn.setOnClickListener(this);
        markAsReadBtn = (Button) findViewById(R.id.markReadButton);
        markAsReadBtn.setOnClickListener(this);
        testButton = (Button) findViewById(R.id.testMatchButton);
        testButton.setOnClickListener(this);

        MyViewUtils.openKeyBoard(context, messageET);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(deleteBtn)) {
            mainMenuActivity.deleteFeedback(matchError);
            dismiss();
        } else if (v.equals(markAsReadBtn)) {
            mainMenuActivity.markFeedbackAsRead(matchError);
            dismiss();
        } else {
            // Any button other than delete and mark-as-read, including dismiss and test, builds a
            // response; only the update button makes it an update.
            boolean update = v.equals(updateBtn);
            MatchError.Response response = new MatchError.Response(this.matchError.getMatchId());
            response.responseAction = update ? MatchError.RESPONSE_ACTION_UPDATE : MatchError.RESPONSE_ACTION_DISMISSAL;
            // With the originator button checked, the response goes to the player who reported the
            // error; otherwise it goes to "both".
            response.to = originatorRB.isChecked() ? this.matchError.getFromPlayer() : "both";
            String responseMessage = messageET.getText().toString().trim();
            String matchData = matchDataET.getText().toString().trim();
            // an update needs at least 5 characters of match data
            if (matchData.length() < 5 && update) {
                // The dialog stays open and nothing is sent; for example, "abc" (3 characters
                // after trimming) blocks an update but not a dismissal.
                return;
            }
            // Data that passes the check above is attached.
            if (matchData.length() >= 5 && update) {
                response.updatedMatchData = matchData;
            }
            // An empty message is left unset rather than sent as an empty string.
            if (responseMessage.length() > 0) {
                response.responseMessage = responseMessage;
            }
            // The response is attached to the error first because alterFirebaseMatch receives the
            // whole MatchError.
            this.matchError.setResponse(response);
            mainMenuActivity.alterFirebaseMatch(this.matchError);
            dismiss();
        }
    }
}
