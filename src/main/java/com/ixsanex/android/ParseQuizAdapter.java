/*
 * Feeds a RecyclerView a flat sequence of every question from the given quizzes, in quiz order,
 * followed by one summary page at the end. Question positions bind a QuestionViewHolder to the
 * matching Question. The final position binds a QuestionSummaryViewHolder, which rebuilds its
 * answer markers on every bind. Each item is sized to the parent's measured width and height, so
 * one page fills the list at a time.
 */
package com.ixsanex.android;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsanex.android.model.Question;
import com.ixsanex.android.model.Quiz;

import java.util.ArrayList;
import java.util.List;

public class ParseQuizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = "ParseQuizAdapter";

    private static final int VIEW_TYPE_SUMMARY = 0;
    private static final int VIEW_TYPE_QUESTION = 1;

    private final List<Quiz> mQuizes;
    private final List<Question> mQuestions;

    public ParseQuizAdapter(List<Quiz> quizes) {
        super();
        mQuizes = quizes;
        // Questions are copied out of each quiz up front so that positions map directly onto this
        // list. For example, quizzes with 3 and 2 questions give question positions 0 to 4, and
        // position 5 is the summary.
        mQuestions = new ArrayList<>();
        Log.i(LOG_TAG, String.format("loaded %d quizes", mQuizes.size()));
        for (Quiz quiz : mQuizes) {
            Log.i(LOG_TAG, String.format("quiz %s has %d questions",
                    quiz.getObjectId(), quiz.getQuestions().size()));
            mQuestions.addAll(quiz.getQuestions());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two view types returned by getItemViewType reach this switch; any other value
        // would leave the result null.
        RecyclerView.ViewHolder questionViewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_SUMMARY: {
                questionViewHolder = createSummaryViewHolder(parent);
                break;
            }
            case VIEW_TYPE_QUESTION: {
                questionViewHolder = createQuestionViewHolder(parent);
                break;
            }
        }

        return questionViewHolder;
    }

    private RecyclerView.ViewHolder createSummaryViewHolder(ViewGroup parent) {
        View questionSummaryLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_summary,
                parent, false);

        final QuestionSummaryViewHolder questionSummaryViewHolder = new QuestionSummaryViewHolder(
                parent.getContext(), mQuizes, questionSummaryLayout);

        // Using the parent's measured size makes each page as large as the RecyclerView itself.
        // This depends on the parent having been measured before holders are created.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(parent.getMeasuredWidth(),
                parent.getMeasuredHeight());

        questionSummaryLayout.setLayoutParams(layoutParams);

        return questionSummaryViewHolder;
    }

    private QuestionViewHolder createQuestionViewHolder(ViewGroup parent) {
        View questionLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.question,
                parent, false);

        final QuestionViewHolder questionViewHolder = new QuestionViewHolder(parent.getContext(), questionLayout);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(parent.getMeasuredWidth(),
                                                                               parent.getMeasuredHeight());

        questionLayout.setLayoutParams(layoutParams);

        return questionViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof QuestionViewHolder) {
            // bind the question data to the view
            Question question = mQuestions.get(position);
            ((QuestionViewHolder) viewHolder).setQuestion(question);
        } else if (viewHolder instanceof QuestionSummaryViewHolder) {
            // populate the question status display
            ((QuestionSummaryViewHolder) viewHolder).createStatuses();
        }
    }

    @Override
    public int getItemCount() {
        int questionCount = mQuestions.size();
        // Adds one item for the summary, but an empty question list gives no items at all rather
        // than a lone summary.
        return questionCount > 0 ? questionCount + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The summary occupies the slot just past the last question.
        if (position == mQuestions.size()) {
            viewType = VIEW_TYPE_SUMMARY;
        } else {
            viewType = VIEW_TYPE_QUESTION;
        }
        return viewType;
    }

    public Question getQuestion(int questionPosition) {
        // Returns null outside the question range, which includes the summary position.
        return questionPosition >= 0 && questionPosition < mQuestions.size() ?
                mQuestions.get(questionPosition) : null;
    }
}
