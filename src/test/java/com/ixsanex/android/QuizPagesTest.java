/*
 * Builds quizzes in memory with ParseObject.create and shows them through ParseQuizAdapter in a
 * bare activity's horizontal RecyclerView, with no server query. It reads labels, visibility and
 * drawables from the view holders. Option images point at a local PNG that Picasso decodes on its
 * own threads, and authors' images point at a port where the load fails. The tests cover page
 * counts, regular and bonus numbering, vote texts, the result shown after a vote, the tie rule and
 * the summary page.
 */
package com.ixsanex.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixsanex.android.model.Question;
import com.ixsanex.android.model.Quiz;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The question and summary pages as ParseQuizAdapter creates and binds them in a RecyclerView.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizPagesTest {

    private RecyclerView pages;
    /**
     * A file URI to a PNG under the source resources, so Picasso reads it from disk.
     */
    private String imageUrl;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Registers the model subclasses, so ParseObject.create can build Quiz and Question here.
        MainActivity.initialize(RuntimeEnvironment.getApplication());
        // Picasso keeps one instance a process, and its dispatcher's thread ends with each test
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Clearing the static field lets the next use of Picasso build a new instance with a
        // running dispatcher.
        singleton.set(null, null);
        // The relative path is resolved against the working directory the tests run in.
        imageUrl = new File("src/main/res/drawable/red_rectangle.png").toURI().toString();
    }

    /** A quiz whose questions have these votes for A and B, and bonus flags, in order. */
    private Quiz quiz(int[][] votes, boolean... bonus) {
        Quiz quiz = ParseObject.create(Quiz.class);
        List<Question> questions = new ArrayList<>();
        // Regular and bonus questions are numbered separately from 1. For example, flags
        // false,false,false,true,true give positions 1,2,3,1,2.
        int position = 0;
        int bonusPosition = 0;
        for (int i = 0; i < votes.length; i++) {
            ParseUser user = ParseObject.create(ParseUser.class);
            user.setUsername("ana");
            // nothing listens on port 1 of this machine, so the author's image fails
            user.put("image", "http://127.0.0.1:1/ana.png");
            Question question = ParseObject.create(Question.class);
            question.put("title", "Question " + i);
            // bonus must hold at least as many flags as votes has rows, or this throws.
            question.put("bonus", bonus[i]);
            question.put("position", bonus[i] ? ++bonusPosition : ++position);
            question.put("votesForA", votes[i][0]);
            question.put("votesForB", votes[i][1]);
            question.put("optionA", imageUrl);
            question.put("optionB", imageUrl);
            question.put("user", user);
            // Each question points back to the same quiz object that holds it.
            question.put("quiz", quiz);
            questions.add(question);
        }
        quiz.put("questions", questions);
        return quiz;
    }

    private void show(Quiz... quizes) {
        // A bare Activity, so the adapter is checked without MainActivity and without a snap
        // helper.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pages = new RecyclerView(activity);
        pages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(pages);
        // The first idle lays the RecyclerView out with a size before the adapter arrives. The
        // second idle binds the visible pages.
        shadowOf(getMainLooper()).idle();
        pages.setAdapter(new ParseQuizAdapter(Arrays.asList(quizes)));
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends RecyclerView.ViewHolder> T page(RecyclerView pages, int position) {
        // Scrolling and then idling makes the layout create and bind the holder. The result is
        // null if the position was not laid out.
        pages.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        // The unchecked cast trusts the caller's type. A different holder type fails where the
        // caller uses it.
        return (T) pages.findViewHolderForAdapterPosition(position);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric records which resource id a drawable was loaded from, so the test can
        // compare it with R.drawable values.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void questionPageShowsItsQuestion() throws InterruptedException {
        show(quiz(new int[][]{{3, 1}, {0, 1}, {0, 0}, {0, 0}, {0, 0}}, false, false, false, true, true));
        // Five questions plus one summary page.
        assertEquals(6, pages.getAdapter().getItemCount());

        QuestionViewHolder second = page(pages, 1);
        assertEquals("Question 1", text(second.mTitle));
        // Question 1 is the second of three regular questions.
        assertEquals("2 / 3", text(second.mCount));
        // Votes {0, 1} make one vote, shown in the singular.
        assertEquals("1 vote", text(second.mVoteCount));
        QuestionViewHolder bonus = page(pages, 3);
        // Index 3 is the first of the two bonus questions.
        assertEquals("Bonus 1 / 2", text(bonus.mCount));

        QuestionViewHolder first = page(pages, 0);
        // 3 + 1 = 4 votes.
        assertEquals("4 votes", text(first.mVoteCount));
        assertEquals("ana", text(first.mUserName));
        assertEquals(View.INVISIBLE, first.mOverlayA.getVisibility());
        assertEquals(View.INVISIBLE, first.mOverlayB.getVisibility());
        assertTrue(first.mOptionAImage.isClickable() && first.mOptionBImage.isClickable());

        // Picasso decodes on its own threads, and hands the image over as the main looper's time runs
        for (int i = 0; i < 100 && !(first.mOptionAImage.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(first.mOptionAImage.getDrawable() instanceof BitmapDrawable);
        // The author's image at port 1 fails, and the test expects the placeholder to stay.
        assertEquals(R.drawable.user_image_placeholder, resourceOf(first.mUserImage.getDrawable()));
    }

    @Test
    public void noQuizOrNoQuestionGivesNoPages() {
        // An empty list, and a quiz whose getQuestions is empty, both give no pages and no
        // summary.
        assertEquals(0, new ParseQuizAdapter(new ArrayList<Quiz>()).getItemCount());
        assertEquals(0, new ParseQuizAdapter(Arrays.asList(ParseObject.create(Quiz.class))).getItemCount());
    }

    @Test
    public void votingShowsTheResultOnce() {
        Quiz quiz = quiz(new int[][]{{3, 1}, {0, 0}}, false, false);
        show(quiz);
        QuestionViewHolder page = page(pages, 0);

        // Voting A on {3, 1} makes it {4, 1}: 4 of 5 is 80% and 1 of 5 is 20%.
        page.setSelectedOptionAnimated(0, null);
        // Three seconds is long enough for the result animations to finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("80%", text(page.mOptionAProgressText));
        assertEquals("20%", text(page.mOptionBProgressText));
        assertEquals("5 votes", text(page.mVoteCount));
        // The test expects the leading option's bar in red and the other in white, with the red
        // bar at 80% height.
        assertEquals(R.drawable.red_rectangle, resourceOf(page.mOptionAProgressBar.getDrawable()));
        assertEquals(R.drawable.white_rectangle, resourceOf(page.mOptionBProgressBar.getDrawable()));
        assertEquals(0.8f, heightPercent(page.mOptionAProgressBar), 0.001f);
        assertEquals(View.VISIBLE, page.mOverlayA.getVisibility());
        assertEquals(1f, page.mOptionAProgressText.getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, page.mCheckmarkA.getVisibility());
        assertEquals(View.INVISIBLE, page.mCheckmarkB.getVisibility());
        assertEquals(1f, page.mCheckmarkA.getScaleX(), 0.01f);
        // After a vote neither image can be clicked, so the question takes only one vote.
        assertFalse(page.mOptionAImage.isClickable() || page.mOptionBImage.isClickable());

        // Binding again still shows 5 votes, not 6, so binding does not add a vote.
        pages.getAdapter().notifyItemChanged(0);
        page = page(pages, 0);
        assertEquals("5 votes", text(page.mVoteCount));
        assertEquals("80%", text(page.mOptionAProgressText));
        assertEquals(4, quiz.getQuestions().get(0).getVotesForA());

        // recycled for the unanswered second question, the page shows no checkmark
        pages.getAdapter().onBindViewHolder(page, 1);
        assertEquals(View.INVISIBLE, page.mCheckmarkA.getVisibility());
    }

    @Test
    public void aTieHighlightsBAndNoVotesGiveBTheWhole() {
        // Voting A on {1, 2} makes a 2–2 tie, and the test expects B's bar in red. {0, 0} is
        // unanswered, with 0% for A and 100% for B.
        show(quiz(new int[][]{{1, 2}, {0, 0}}, false, false));
        QuestionViewHolder tie = page(pages, 0);
        tie.setSelectedOptionAnimated(0, null);
        assertEquals("50%", text(tie.mOptionAProgressText));
        assertEquals(R.drawable.white_rectangle, resourceOf(tie.mOptionAProgressBar.getDrawable()));
        assertEquals(R.drawable.red_rectangle, resourceOf(tie.mOptionBProgressBar.getDrawable()));

        QuestionViewHolder none = page(pages, 1);
        assertEquals("0%", text(none.mOptionAProgressText));
        assertEquals("100%", text(none.mOptionBProgressText));
    }

    @Test
    public void summaryCountsTheAnsweredQuestions() {
        Quiz quiz = quiz(new int[][]{{0, 0}, {0, 0}, {0, 0}}, false, false, false);
        // Answered before the adapter exists, so the summary sees one answered question from its
        // first bind.
        quiz.getQuestions().get(1).setSelectedOption(1);
        show(quiz);

        // Index 3 comes right after the three question pages.
        QuestionSummaryViewHolder summary = page(pages, 3);
        TextView status = summary.itemView.findViewById(R.id.question_status_text);
        assertEquals("1 of 3 complete", text(status));
        android.view.ViewGroup circles = summary.itemView.findViewById(R.id.question_statuses);
        // One circle per question. Only the answered one has the circle_shape background, and
        // circle 1 reads "2".
        assertEquals(3, circles.getChildCount());
        int filled = 0;
        for (int i = 0; i < circles.getChildCount(); i++) {
            filled += resourceOf(circles.getChildAt(i).getBackground()) == R.drawable.circle_shape ? 1 : 0;
        }
        assertEquals(1, filled);
        assertEquals("2", text((TextView) circles.getChildAt(1)));
    }

    private static float heightPercent(View bar) {
        // Reads the height share that PercentRelativeLayout gives the bar, for example 0.8 for
        // 80%.
        return ((PercentRelativeLayout.LayoutParams) bar.getLayoutParams()).getPercentLayoutInfo().heightPercent;
    }
}
