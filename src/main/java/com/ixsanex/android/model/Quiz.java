package com.ixsanex.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz: its questions, in order, stored as an array of pointers in "questions".
 */
@ParseClassName("Quiz")
public class Quiz extends ParseObject {

    public List<Question> getQuestions() {
        List<Question> questions = getList("questions");
        return questions != null ? questions : new ArrayList<Question>();
    }

    /**
     * The number of questions that are not bonus questions.
     */
    public int getQuestionCount() {
        return getQuestions().size() - getBonusQuestionCount();
    }

    public int getBonusQuestionCount() {
        int bonusQuestionCount = 0;
        for (Question question : getQuestions()) {
            if (question.isBonus()) {
                bonusQuestionCount++;
            }
        }
        return bonusQuestionCount;
    }
}
