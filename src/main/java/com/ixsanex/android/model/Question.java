package com.ixsanex.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A two-option question. Options A and B are image URLs; the stored vote counts are shared by
 * everyone, while the selected option belongs to this device and is not saved.
 */
@ParseClassName("Question")
public class Question extends ParseObject {

    private static final String VOTES_FOR_A_KEY = "votesForA";
    private static final String VOTES_FOR_B_KEY = "votesForB";

    // -1 until the question is answered on this device
    private int selectedOption = -1;

    public String getTitle() {
        return getString("title");
    }

    public boolean isBonus() {
        return getBoolean("bonus");
    }

    public int getPosition() {
        return getInt("position");
    }

    public Quiz getQuiz() {
        return (Quiz) getParseObject("quiz");
    }

    public int getVotesForA() {
        return getInt(VOTES_FOR_A_KEY);
    }

    public int getVotesForB() {
        return getInt(VOTES_FOR_B_KEY);
    }

    public String getOptionA() {
        return getString("optionA");
    }

    public String getOptionB() {
        return getString("optionB");
    }

    /**
     * The author, a user with a username and an "image" URL.
     */
    public ParseUser getUser() {
        return getParseUser("user");
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    /**
     * Keeps the selection and adds its vote to the chosen option's count, here at once and on the
     * server in the background.
     */
    public void setSelectedOption(int option) {
        selectedOption = option;
        increment(option == 0 ? VOTES_FOR_A_KEY : VOTES_FOR_B_KEY);
        saveInBackground();
    }
}
