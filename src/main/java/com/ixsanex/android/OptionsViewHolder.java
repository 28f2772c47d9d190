/*
 * Drives a two-option answer card inside a RecyclerView item: before an answer both option images
 * are clickable and the result views are hidden, and once option 0 or 1 is chosen the images stop
 * taking clicks and the overlays, percentage texts and the chosen option's checkmark appear.
 * setSelectedOption stores the choice and routes to hideResults, showResults or
 * showResultsAnimated. The animated path springs the checkmark and grows both progress bars, then
 * fades in their texts. Bar heights and label texts come from setOptionAPercentage, which is set
 * separately. The checkmark is picked through getSelectedOption, so a subclass that overrides that
 * method decides which checkmark shows.
 */
package com.ixsanex.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class OptionsViewHolder extends RecyclerView.ViewHolder {

    ImageView mOptionBImage;
    View mOverlayA;
    View mOverlayB;
    ImageView mOptionAProgressBar;
    ImageView mOptionBProgressBar;
    TextView mOptionAProgressText;
    TextView mOptionBProgressText;
    ImageView mCheckmarkA;
    ImageView mCheckmarkB;
    ImageView mOptionAImage;

    /**
     * Used as the duration for every child of the progress-bar AnimatorSet.
     */
    protected final int mLongAnimationDuration; // cache config_longAnimTime

    /**
     * Last value passed to setSelectedOption: 0 means option A, 1 means option B, and anything
     * else means no answer.
     */
    private int mSelectedOption;

    /**
     * Passed as tension and friction to the SpringConfig that drives the checkmark pop in
     * animateCheckmark.
     */
    private static double SPRING_TENSION = 800;
    private static double SPRING_DAMPER = 20;

    public OptionsViewHolder(View itemView) {
        super(itemView);

        mLongAnimationDuration = itemView.getResources().getInteger(
                android.R.integer.config_longAnimTime);

        mOptionBImage = (ImageView) itemView.findViewById(R.id.option_b_image);
        mOptionAProgressBar = (ImageView) itemView.findViewById(R.id.option_a_progress_bar);
        mOptionAProgressText = (TextView) itemView.findViewById(R.id.option_a_progress_text);
        mOptionAImage = (ImageView) itemView.findViewById(R.id.option_a_image);
        mCheckmarkA = (ImageView) itemView.findViewById(R.id.option_a_checkmark);
        mOptionBProgressText = (TextView) itemView.findViewById(R.id.option_b_progress_text);
        mOverlayA = itemView.findViewById(R.id.option_a_overlay);
        mOverlayB = itemView.findViewById(R.id.option_b_overlay);
        mCheckmarkB = (ImageView) itemView.findViewById(R.id.option_b_checkmark);
        mOptionBProgressBar = (ImageView) itemView.findViewById(R.id.option_b_progress_bar);
    }

    /**
     * Writes both labels and sizes both bars from A's share, with B taking the rest. For example,
     * 62 gives "62%" and a 0.62 height fraction for A, and "38%" and 0.38 for B, with A's bar
     * drawn red.
     */
    protected void setOptionAPercentage(int optionAPercentage) {
        mOptionAProgressText.setText( optionAPercentage + "%");
        mOptionBProgressText.setText( (100 - optionAPercentage) + "%");

        // Both bars are reset to white first so a recycled holder does not keep the red highlight
        // from a previous question.
        mOptionAProgressBar.setImageResource(R.drawable.white_rectangle);
        mOptionBProgressBar.setImageResource(R.drawable.white_rectangle);

        // The test is strictly greater, so at exactly 50 the B bar is the red one.
        if (optionAPercentage > 50) {
            // highlight the option A progress bar
            mOptionAProgressBar.setImageResource(R.drawable.red_rectangle);
        } else {
            // highlight the option B progress bar
            mOptionBProgressBar.setImageResource(R.drawable.red_rectangle);
        }

        PercentRelativeLayout.LayoutParams optionALayoutParams =
                (PercentRelativeLayout.LayoutParams) mOptionAProgressBar.getLayoutParams();
        PercentRelativeLayout.LayoutParams optionBLayoutParams =
                (PercentRelativeLayout.LayoutParams) mOptionBProgressBar.getLayoutParams();

        // Changes the existing PercentRelativeLayout params in place. The value is a 0 to 1
        // fraction of the parent's height, hence the division by 100.
        optionALayoutParams.getPercentLayoutInfo().heightPercent = (float) optionAPercentage / 100;
        optionBLayoutParams.getPercentLayoutInfo().heightPercent = (float) (100 - optionAPercentage) / 100;
    }

    public void setSelectedOption(int option) {
        setSelectedOption(option, false, null);
    }

    public void setSelectedOptionAnimated(int option, Animator.AnimatorListener animatorListener) {
        setSelectedOption(option, true, animatorListener);
    }

    /**
     * Option 0 is A, option 1 is B; any other value means nothing is selected.
     */
    protected void setSelectedOption(int option, boolean animated, Animator.AnimatorListener animatorListener) {
        mSelectedOption = option;

        // Both images lose click handling first, so a choice of 0 or 1 leaves them disabled; only
        // the no-selection branch turns them back on.
        mOptionAImage.setClickable(false);
        mOptionBImage.setClickable(false);
        // Values other than 0 and 1 return the card to its unanswered state.
        if (option != 0 && option != 1) {
            hideResults();
            // turn on the click handlers
            mOptionAImage.setClickable(true);
            mOptionBImage.setClickable(true);
        } else if (animated) {
            showResultsAnimated(animatorListener);
        } else {
            showResults();
        }
    }

    /**
     * Hide all selection results.
     */
    protected void hideResults() {
        hideViews(
                mOverlayA,
                mOverlayB,
                mOptionAProgressText,
                mOptionBProgressText,
                mCheckmarkA,
                mCheckmarkB);
    }


    /**
     * Display selected and/or correct option results.
     */
    protected void showResults() {
        // Both checkmarks are hidden before the chosen one is shown, so switching between A and B
        // never leaves two visible. With no selection the helper returns null, which showViews
        // skips.
        hideViews(
                mCheckmarkA,
                mCheckmarkB);
        showViews(
                mOverlayA,
                mOverlayB,
                mOptionAProgressText,
                mOptionBProgressText,
                getCheckmarkForSelectedOption());
    }

    /**
     * Animate the ratio of selected options.
     */
    protected void showResultsAnimated(Animator.AnimatorListener animatorListener) {
        // Overlays appear at once while the checkmark springs and the bars and texts animate. The
        // listener is attached only to the bar-and-text set, not to the spring.
        animateCheckmark();
        showViews(
                mOverlayA,
                mOverlayB);
        animateProgressBarsAndTexts(animatorListener);
    }

    /**
     * Animate the progress bars and texts.
     */
    protected void animateProgressBarsAndTexts(Animator.AnimatorListener animatorListener) {
        // animate the progress bars grow
        showViews(
                mOptionAProgressText,
                mOptionBProgressText);
        // showViews has just set full opacity, so the texts are dropped back to transparent for
        // the fade-in to start from zero.
        mOptionAProgressText.setAlpha(0f);
        mOptionBProgressText.setAlpha(0f);

        ObjectAnimator animatorForProgressBarA = progressBarAnimator(mOptionAProgressBar);
        ObjectAnimator animatorForProgressBarB = progressBarAnimator(mOptionBProgressBar);
        ObjectAnimator animatorForProgressBarTextA = fadeInAnimator(mOptionAProgressText);
        ObjectAnimator animatorForProgressBarTextB = fadeInAnimator(mOptionBProgressText);

        AnimatorSet set = new AnimatorSet();
        // A duration set on the AnimatorSet applies to every child, so each bar growth and each
        // text fade runs for mLongAnimationDuration.
        set.setDuration(mLongAnimationDuration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // Both bars grow together, and each text fades in once its own bar finishes, so the whole
        // run lasts about two durations.
        set.play(animatorForProgressBarA).with(animatorForProgressBarB);
        set.play(animatorForProgressBarTextA).after(animatorForProgressBarA);
        set.play(animatorForProgressBarTextB).after(animatorForProgressBarB);
        if (animatorListener != null) {
            set.addListener(animatorListener);
        }
        set.start();

    }

    /**
     * Animate the checkmark springing onto the selected option image view.
     */
    protected void animateCheckmark() {
        // animate the checkmark
        final View checkmark = getCheckmarkForSelectedOption();
        // There is nothing to animate when no option is selected.
        if (checkmark != null) {
            hideViews(
                    mCheckmarkA,
                    mCheckmarkB);

            showViews(checkmark);

            // A new spring system is built on each call; setEndValue(1) at the end starts the
            // motion that drives the listener.
            SpringSystem springSystem = SpringSystem.create();
            Spring spring = springSystem.createSpring();
            SpringConfig springConfig = new SpringConfig(
                    SPRING_TENSION, SPRING_DAMPER);
            spring.setSpringConfig(springConfig);

            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // You can observe the updates in the spring
                    // state by asking its current value in onSpringUpdate.
                    float value = (float) spring.getCurrentValue();
                    // Maps the spring value to a scale: 0 gives half size and 1 gives full size.
                    // Any overshoot past 1 briefly enlarges the checkmark beyond its normal size.
                    float scale = .5f + (value * .5f);
                    checkmark.setScaleX(scale);
                    checkmark.setScaleY(scale);
                }
            });
            spring.setEndValue(1);
        }
    }

    protected ObjectAnimator fadeInAnimator(View text) {
        return ObjectAnimator.ofFloat(text, View.ALPHA, 0f, 1f);
    }

    protected ObjectAnimator progressBarAnimator(View progressBar) {
        // Pivoting at the current bottom edge makes the bar grow upward from its base rather than
        // from its centre.
        progressBar.setPivotY(progressBar.getHeight());
        return ObjectAnimator.ofFloat(progressBar, View.SCALE_Y, 0f, 1f);
    }

    protected int getSelectedOption() {
        return mSelectedOption;
    }

    /**
     * Maps the selection to checkmark A or B. Any other value yields null, which the show and hide
     * helpers ignore.
     */
    protected View getCheckmarkForSelectedOption() {
        View checkmark;
        switch (getSelectedOption()) {
            case 0:
                checkmark = mCheckmarkA;
                break;
            case 1:
                checkmark = mCheckmarkB;
                break;
            default:
                checkmark = null;
        }
        return checkmark;
    }

    /**
     * INVISIBLE keeps each view's space in the layout, and alpha is cleared as well so a later
     * show or fade starts from a known state. Null entries are skipped.
     */
    protected void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(0f);
            }
        }
    }

    /**
     * Makes each non-null view visible at full opacity; the animated path then lowers the texts'
     * alpha again before fading them in.
     */
    protected void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1f);
            }
        }
    }

}
