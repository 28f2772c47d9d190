/*
 * Runs the real app against a local Parse server through its REST API, using the master key.
 * Before each test it counts the questions already on the server. It then creates a user, an empty
 * quiz and two questions pointing at both, and links the questions to the quiz with a PUT. After
 * each test it deletes everything it created, newest first. The tests start MainActivity, wait for
 * the adapter, and check the page count and titles, that a vote on A reaches the server, and the
 * share intent. The static start and request helpers are reused by other tests.
 */
package com.ixsanex.android;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as it starts against the local Parse server (server/start.sh), with a quiz of two
 * questions that the test puts there and takes away again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // as server/start.sh sets it
    private static final String MASTER_KEY = "quiz-master-key";

    /**
     * Paths are added at the front, so deletion runs questions first, then the quiz, then the
     * user.
     */
    private final List<String> created = new ArrayList<>();
    /**
     * The query sorts by creation time and the new quiz is the newest, so its first question sits
     * at adapter position questionsBefore. For example, with 5 questions already stored, "Cats or
     * dogs?" is page 5.
     */
    private int questionsBefore;
    /**
     * The id of the first question, whose vote count the vote test reads back from the server.
     */
    private String questionId;

    /**
     * Sends one REST call and returns the response parsed as a JSON object. A body is written only
     * when it is non-null. An error status makes getInputStream throw, which fails the test.
     */
    static JSONObject request(String method, String path, JSONObject body) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The path is appended as it is, for example "classes/Quiz", with no slash added here.
        URL url = new URL(context.getString(R.string.parse_server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_application_id));
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        // setDoOutput and the headers must come before getOutputStream, because the connection is
        // opened when the body is written.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    /**
     * Creates an object and returns a Parse pointer to it. For "classes/Question", className
     * becomes "Question"; for "users" it is "_User".
     */
    private JSONObject create(String path, JSONObject body) throws Exception {
        String id = request("POST", path, body).getString("objectId");
        created.add(0, path + "/" + id);
        return new JSONObject().put("__type", "Pointer").put("objectId", id)
                .put("className", path.equals("users") ? "_User" : path.substring("classes/".length()));
    }

    /**
     * Votes start at 3 for A and 1 for B, so a single vote on A gives 4. The image URLs point at
     * port 1, where the loads fail.
     */
    private JSONObject question(String title, JSONObject quiz, JSONObject user) throws Exception {
        return create("classes/Question", new JSONObject().put("title", title).put("position", 1)
                .put("bonus", false).put("votesForA", 3).put("votesForB", 1)
                .put("optionA", "http://127.0.0.1:1/a.png").put("optionB", "http://127.0.0.1:1/b.png")
                .put("quiz", quiz).put("user", user));
    }

    @Before
    public void putAQuizOnTheServer() throws Exception {
        // Counts at most 1000 quizzes. A quiz without a "questions" array adds nothing.
        JSONArray quizes = request("GET", "classes/Quiz?limit=1000", null).getJSONArray("results");
        for (int i = 0; i < quizes.length(); i++) {
            JSONArray questions = quizes.getJSONObject(i).optJSONArray("questions");
            questionsBefore += questions == null ? 0 : questions.length();
        }
        // The nanoTime suffix keeps the username different on each run, because usernames must be
        // unique on the server.
        JSONObject user = create("users", new JSONObject().put("username", "ana" + System.nanoTime())
                .put("password", "secret").put("image", "http://127.0.0.1:1/ana.png"));
        // The quiz is created empty first, so the questions can point at it. The PUT then stores
        // the pointers back in the quiz.
        JSONObject quiz = create("classes/Quiz", new JSONObject());
        JSONObject first = question("Cats or dogs?", quiz, user);
        questionId = first.getString("objectId");
        JSONArray questions = new JSONArray().put(first).put(question("Tea or coffee?", quiz, user));
        request("PUT", "classes/Quiz/" + quiz.getString("objectId"), new JSONObject().put("questions", questions));
    }

    @After
    public void takeItAway() throws Exception {
        // Every object created in setup is deleted, even when the test failed.
        for (String path : created) {
            request("DELETE", path, null);
        }
    }

    /** Starts MainActivity and waits until its pages are loaded from the server. */
    static RecyclerView start(Activity activity) throws InterruptedException {
        // The activity's only content view is the RecyclerView it passed to setContentView.
        RecyclerView pages = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Polls for up to 200 × 50 ms, about 10 seconds, idling the main looper so the query
        // callback can run. The view is returned even if the adapter is still null.
        for (int i = 0; i < 200 && pages.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return pages;
    }

    @Test
    public void startShowsEveryQuestionThenTheSummary() throws Exception {
        RecyclerView pages = start(Robolectric.buildActivity(MainActivity.class).setup().get());
        ParseQuizAdapter adapter = (ParseQuizAdapter) pages.getAdapter();

        // The two new questions plus the summary page that follows them.
        assertEquals(questionsBefore + 3, adapter.getItemCount());
        assertEquals("Cats or dogs?", adapter.getQuestion(questionsBefore).getTitle());
        assertEquals("Tea or coffee?", adapter.getQuestion(questionsBefore + 1).getTitle());
        assertNull(adapter.getQuestion(questionsBefore + 2));
        assertEquals(adapter.getQuestion(0).getTitle(), QuizPagesTest.<QuestionViewHolder>page(pages, 0).mTitle.getText().toString());
    }

    @Test
    public void aTapOnOptionAAddsAVoteOnTheServer() throws Exception {
        RecyclerView pages = start(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The page at questionsBefore is the new quiz's first question, "Cats or dogs?".
        QuizPagesTest.<QuestionViewHolder>page(pages, questionsBefore).mOptionAImage.performClick();

        int votesForA = 0;
        // Polls the server for up to 10 seconds until the background save turns the 3 seeded votes
        // into 4.
        for (int i = 0; i < 100 && votesForA != 4; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            votesForA = request("GET", "classes/Question/" + questionId, null).getInt("votesForA");
        }
        assertEquals(4, votesForA);
    }

    @Test
    public void shareSendsTheQuestionsTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuizPagesTest.<QuestionViewHolder>page(start(activity), questionsBefore).mShareButton.performClick();

        // startActivity received the chooser, and the share intent is nested inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Cats or dogs?", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
