/*
 * Binds one Question to a question page: its title, position counter, vote total, both option
 * images, and the author's name and picture, then the stored answer. It overrides the selection
 * hooks of OptionsViewHolder so that the selection is read from the bound Question. Each change of
 * choice updates the vote total and the A/B split before the base class shows or hides the
 * results. setQuestion must run before any selection call, since both overrides read mQuestion.
 */
package com.ixsanex.android;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.android.model.Question;
import com.squareup.picasso.Picasso;

public class QuestionViewHolder extends OptionsViewHolder {

    private static final String LOG_TAG = "QuestionViewHolder";

    TextView mTitle;
    TextView mCount;
    TextView mVoteCount;
    ImageView mUserImage;
    TextView mUserName;
    ImageButton mShareButton;
    TextView mDebugInfo;

    private Context mContext;
    Question mQuestion;

    public QuestionViewHolder(Context context, View questionView) {
        super(questionView);

        mContext = context;

        mTitle = (TextView) questionView.findViewById(R.id.question_title);
        mCount = (TextView) questionView.findViewById(R.id.count);
        mVoteCount = (TextView) questionView.findViewById(R.id.vote_count);
        mUserName = (TextView) questionView.findViewById(R.id.user_name);
        mUserImage = (ImageView) questionView.findViewById(R.id.user_image);
        mShareButton = (ImageButton) questionView.findViewById(R.id.share_button);
        mDebugInfo = (TextView) questionView.findViewById(R.id.question_debug_info);

        // let click handlers find this holder from the clicked view
        mOptionAImage.setTag(this);
        mOptionBImage.setTag(this);
        mShareButton.setTag(this);
    }

    /**
     * Set the current question to be displayed.
     *
     * @param question
     */
    public void setQuestion(Question question) {
        mQuestion = question;

        mTitle.setText(question.getTitle());

        // Bonus questions are numbered against the quiz's bonus count and the others against its
        // regular count, for example "Bonus 2 / 3" or "4 / 10".
        if (question.isBonus()) {
            mCount.setText(String.format("Bonus %d / %d", question.getPosition(),
                    question.getQuiz().getBonusQuestionCount()));
        } else {
            mCount.setText(String.format("%d / %d", question.getPosition(), question.getQuiz().getQuestionCount()));
        }

        setVoteCount(question.getVotesForA() + question.getVotesForB());

        Picasso.with(mContext).load(question.getOptionA()).fit().centerCrop().into(mOptionAImage);
        Picasso.with(mContext).load(question.getOptionB()).fit().centerCrop().into(mOptionBImage);

        mUserName.setText(question.getUser().getUsername());
        String userImageURL = question.getUser().getString("image");
        // The placeholder shows while loading, and the error image shows if the URL fails to load.
        Picasso.with(mContext).load(userImageURL).error(R.drawable.user_image_placeholder).placeholder(R.drawable.user_image_placeholder).fit().centerCrop().into(mUserImage);

        // Passes the question's own stored choice, so the override below sees no change and adds
        // no vote.
        setSelectedOption(question.getSelectedOption());

        setDebugInfo();
    }

    /**
     * Uses the singular only for exactly one vote, so zero reads "0 votes".
     */
    private void setVoteCount(int voteCount) {
        // update the vote count on the question
        mVoteCount.setText(String.format("%d %s", voteCount, voteCount == 1 ? "vote" : "votes"));
    }

    @Override
    protected void setSelectedOption(int option, boolean animated, Animator.AnimatorListener animatorListener) {
        // update the number of votes, num votes for option A and statistics shown
        int nVotes = mQuestion.getVotesForA() + mQuestion.getVotesForB();
        int nVotesForA = mQuestion.getVotesForA();

        // now update votes for A and B
        if (mQuestion.getSelectedOption() != option ) {
            // A choice that differs from the stored one adds one vote, counted for A only when
            // option is 0, and is written back to the question. For example, 3 votes for A and 1
            // for B with option 0 gives 5 votes and round(100 * 4 / 5) = 80 percent for A.
            nVotes++;
            nVotesForA += (option == 0 ? 1 : 0);

            // update the selection option on the question
            mQuestion.setSelectedOption(option);
        }

        setVoteCount(nVotes);

        // With zero votes the float division yields NaN, which Math.round turns into 0, so A shows
        // 0% and B shows 100%.
        setOptionAPercentage(Math.round(100.0f * nVotesForA / nVotes));

        super.setSelectedOption(option, animated, animatorListener);
    }

    @Override
    public int getSelectedOption() {
        return mQuestion.getSelectedOption();
    }

    public void setDebugInfo() {
        // do nothing
    }
}
