/*
 * Runs an Action as an AsyncTask, with onRunning in the background and onResponse on the UI
 * thread.
 */
package com.eldevio.file.model;

import android.os.AsyncTask;

public class Task extends AsyncTask<String, Void, Object> {
    private Action action;

    public Task(Action a) {
        action = a;
    }

    public void run() {
        // An AsyncTask can execute only once, so each Task instance runs a single time.
        execute();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(String... strings) {
        return action.onRunning();
    }

    @Override
    public void onPostExecute(Object data) {
        super.onPostExecute(data);
        action.onResponse(data);
    }
}
