/*
 * Summary page that shows one numbered circle per question across all given quizzes, plus a count
 * of how many have been answered. The question list is flattened once in the constructor, in the
 * same quiz order the adapter uses. createStatuses rebuilds every marker from the questions'
 * current selections each time it runs. As a result, it reflects any answers made since the last
 * bind.
 */
package com.ixsanex.android;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixsanex.android.model.Question;
import com.ixsanex.android.model.Quiz;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class QuestionSummaryViewHolder extends RecyclerView.ViewHolder {

    private final Context mContext;
    private final FlowLayout mQuestionStatuses;
    private final TextView mQuestionStatusText;
    private final List<Quiz> mQuizes;
    private final List<Question> mQuestions;

    public QuestionSummaryViewHolder(Context context, List<Quiz> quizes, View questionSummaryLayout) {
        super(questionSummaryLayout);

        mContext = context;

        // load the Quizes
        mQuizes = quizes;
        mQuestions = new ArrayList<>();
        for (Quiz quiz : mQuizes) {
            mQuestions.addAll(quiz.getQuestions());
        }

        mQuestionStatusText = (TextView) questionSummaryLayout.findViewById(R.id.question_status_text);
        mQuestionStatuses = (FlowLayout) questionSummaryLayout.findViewById(R.id.question_statuses);

        // Tagging the root with this holder lets code that has only the view reach it.
        questionSummaryLayout.setTag(this);
    }

    public void createStatuses() {
        // clear the existing views from the FlowLayout
        mQuestionStatuses.removeAllViews();

        int voted = 0;
        // create the text views for each question
        for (int nQuestion = 0; nQuestion < mQuestions.size(); nQuestion++) {
            Question question = mQuestions.get(nQuestion);

            TextView questionStatus = new TextView(mContext);
            // Each marker gets a fixed pixel width and height and equal margins from dimension
            // resources, so the FlowLayout wraps the markers into rows.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    getDimension(R.dimen.question_status_width),
                    getDimension(R.dimen.question_status_height));
            layoutParams.setMargins(getDimension(R.dimen.question_status_margin),
                    getDimension(R.dimen.question_status_margin),
                    getDimension(R.dimen.question_status_margin),
                    getDimension(R.dimen.question_status_margin));

            questionStatus.setLayoutParams(layoutParams);
            // Labels are 1-based, so the first question shows "1".
            questionStatus.setText(nQuestion + 1 + "");
            questionStatus.setGravity(Gravity.CENTER);

            // -1 means the question has not been answered yet
            if (question.getSelectedOption() != -1) {
                // Answered questions get a filled circle with white text and count toward the
                // total; unanswered ones keep the outline and the default text colour. For
                // example, 2 answered out of 5 gives "2 of 5 complete".
                voted++;
                questionStatus.setBackgroundResource(R.drawable.circle_shape);
                questionStatus.setTextColor(Color.WHITE);
            } else {
                questionStatus.setBackgroundResource(R.drawable.circle_stroke);
            }
            mQuestionStatuses.addView(questionStatus);
        }

        mQuestionStatusText.setText(voted + " of " + mQuestions.size() + " complete");
    }

    private int getDimension(int resourceId) {
        return mContext.getResources().getDimensionPixelSize(resourceId);
    }
}
