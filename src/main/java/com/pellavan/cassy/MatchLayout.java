/*
 * Keeps a list of matches in step with its child views, ordered by last-updated time with the
 * newest first. Child 0 is a header, so match i sits at view index i + 1. add inserts a match and
 * shows the layout; removeView drops the match again and hides the layout when only the header is
 * left.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

// Layout holding match views, most recently updated first
public class MatchLayout extends LinearLayout {

    public static String TAG = "matchLayout";

    /**
     * Must stay parallel to the child views after the header; it is public, so writes from outside
     * bypass add and removeView.
     */
    public ArrayList<FirebaseMatch> matches;

    public MatchLayout(Context context) {
        super(context);
        matches = new ArrayList<>();
    }

    public MatchLayout(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        matches = new ArrayList<>();
    }

    public MatchLayout(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matches = new ArrayList<>();
    }

    public MatchLayout(Context context,
                       AttributeSet attrs,
                       int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        matches = new ArrayList<>();
    }

    public void add(FirebaseMatch match) {
        // contains compares with FirebaseMatch.equals, so a match already held here is skipped.
        if (matches.contains(match)) {
            return;
        }
        // Remove any existing view
        if (match.getMatchView() != null) {
            // Detaching through the old parent's removeView runs MatchLayout.removeView when that
            // parent is a MatchLayout, so the match leaves that list as well.
            if (match.getMatchView().getParent() != null) ((ViewGroup) match.getMatchView().getParent()).removeView(match.getMatchView());
        }

        long matchLastUpdated = match.getLastUpdatedTimestamp();

        int whereToInsert = -1;
        // Ordered by most recent
        for (int i = 0; i < matches.size(); i++) {
            FirebaseMatch currentMatch = matches.get(i);
            long currentMatchLastUpdated = currentMatch.getLastUpdatedTimestamp();
            // Strict comparison. Example: held times 300 and 200 with a new match at 250 stop at i
            // = 1, giving the list 300, 250, 200 and view index 2. A new match tied at 300 goes
            // after the existing 300.
            if (currentMatchLastUpdated < matchLastUpdated) {
                whereToInsert = i;
                break;
            }
        }

        if (whereToInsert == -1) {
            // Either first element in layout or should be inserted as the last element
            matches.add(match);
            // After the add, matches.size() equals the new match's list index plus one, which is
            // its view index after the header.
            addView(match.getMatchView(), matches.size());
        }
        // Otherwise, insert before the first older match
        else if (whereToInsert > -1){
            matches.add(whereToInsert, match);
            addView(match.getMatchView(), whereToInsert + 1);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // A child that is not a MatchView fails the cast, so only the view is removed and the
        // visibility is left unchanged.
        try {
            MatchView matchView = (MatchView) view;
            matches.remove(matchView.getFirebaseMatch());
            if (getChildCount() == 1) { // Only the header view remains
                setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            // do nothing
        }
    }
}
