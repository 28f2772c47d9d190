/*
 * Sets up preferences and Parse once per process, then shows a horizontal RecyclerView that snaps
 * to one whole page at a time. It asks the server for every Quiz, oldest first, and gives the list
 * to ParseQuizAdapter when the background query answers. Parse is initialised before the query
 * runs. The click handlers read the QuestionViewHolder stored in the clicked view's tag: A and B
 * pick option 0 or 1, and share sends the question's title.
 */
package com.ixsanex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ixsanex.android.model.Question;
import com.ixsanex.android.model.Quiz;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Loads every quiz with its questions from the Parse server and shows one page per question,
 * side by side, then the summary page.
 */
public class MainActivity extends Activity {

    private static final String LOG_TAG = "MainActivity";

    /**
     * Static, so activities created again and tests that call initialize directly do not run
     * Parse.initialize a second time in the same process.
     */
    private static boolean sInitialized;

    private RecyclerView mRecyclerView;

    /**
     * Once per process: the preferences, and Parse with the quiz models, pointed at the server
     * that the settings name.
     */
    static synchronized void initialize(Context context) {
        if (sInitialized) {
            return;
        }
        // The application context is held by the static setup, so no activity is kept alive by it.
        Context applicationContext = context.getApplicationContext();
        PreferencesHelper.initialize(applicationContext);
        // The subclasses are registered before Parse.initialize, so that queries return Quiz and
        // Question instances.
        ParseObject.registerSubclass(Quiz.class);
        ParseObject.registerSubclass(Question.class);
        // The local datastore keeps one instance per object, so a question's quiz is the loaded
        // quiz with its questions.
        Parse.initialize(new Parse.Configuration.Builder(applicationContext)
                .applicationId(context.getString(R.string.parse_application_id))
                .server(context.getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // Set only after every step has returned, so a step that throws leaves the flag false and
        // the next call tries again.
        sInitialized = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(this);

        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper lets a fling stop on exactly one page instead of between two.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        setContentView(mRecyclerView);

        // Including "questions.user" fetches each quiz's questions and their authors in the same
        // request, so titles and author names are there without further fetches.
        ParseQuery.getQuery(Quiz.class)
                .include("questions.user")
                .orderByAscending("createdAt")
                .findInBackground(new FindCallback<Quiz>() {
                    @Override
                    public void done(List<Quiz> quizes, ParseException e) {
                        // On failure no adapter is set and the screen stays empty.
                        if (e != null) {
                            Log.e(LOG_TAG, "could not load the quizes", e);
                            return;
                        }
                        // The tests idle the main looper until this adapter appears, so it is
                        // their sign that loading has finished.
                        mRecyclerView.setAdapter(new ParseQuizAdapter(quizes));
                    }
                });
    }

    /**
     * Option A is index 0 and option B is index 1.
     */
    public void onOptionAClick(View view) {
        ((QuestionViewHolder) view.getTag()).setSelectedOptionAnimated(0, null);
    }

    public void onOptionBClick(View view) {
        ((QuestionViewHolder) view.getTag()).setSelectedOptionAnimated(1, null);
    }

    public void onShareClick(View view) {
        Question question = ((QuestionViewHolder) view.getTag()).mQuestion;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, question.getTitle());
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
