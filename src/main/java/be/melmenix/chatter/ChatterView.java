/*
 * Shows a server record's message thread and lets the user log a note on it. loadChatter stores
 * the model name and server id and starts a ChatterTask, and the send button and allowAttachments
 * start one as well. Each task works in the background: it posts the note if it has one, then
 * reads the record's messages newest first and, with attachments on, their names. It then replaces
 * the listed lines on the main thread. The task reads mModel, mServerId and mAttachments, so
 * loadChatter must run before a note can be sent or attachments shown.
 */
package be.melmenix.chatter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import be.alvato.R;
import be.branovex.Odoo;
import be.branovex.core.orm.OModel;

/**
 * The messages of a server record, newest first, with a field to log a note on it; with attachments allowed,
 * the record's attachments are listed too.
 */
public class ChatterView extends LinearLayout {
    private final LinearLayout mMessages;
    private final EditText mNote;
    private String mModel;
    /**
     * Zero or less means the record is not on the server; then nothing is loaded or sent.
     */
    private int mServerId;
    private boolean mAttachments;

    public ChatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mNote = new EditText(context);
        mNote.setHint(R.string.label_log_note);
        addView(mNote);
        Button send = new Button(context);
        send.setText(R.string.label_send);
        send.setOnClickListener(v -> {
            String note = mNote.getText().toString().trim();
            // A note is sent only when it is not blank and the record exists on the server.
            if (!note.isEmpty() && mServerId > 0) new ChatterTask(note).execute();
        });
        addView(send);
        mMessages = new LinearLayout(context);
        mMessages.setOrientation(VERTICAL);
        addView(mMessages);
    }

    public void loadChatter(OModel model, int serverId) {
        mModel = model.getModelName();
        mServerId = serverId;
        // The whole view is hidden for a record that has no server id.
        setVisibility(serverId > 0 ? VISIBLE : GONE);
        if (serverId > 0) new ChatterTask(null).execute();
    }

    public void allowAttachments(Activity activity, boolean allow) {
        mAttachments = allow;
        // Reloads at once so the attachment lines appear or go away; before loadChatter there is
        // nothing to reload.
        if (mServerId > 0) new ChatterTask(null).execute();
    }

    /**
     * With mPost null the task only reloads; with a note it posts first, so the reload already
     * lists the new note.
     */
    private class ChatterTask extends AsyncTask<Void, Void, List<String>> {
        private final String mPost;

        ChatterTask(String post) {
            mPost = post;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            Odoo odoo = Odoo.getOdoo(getContext());
            // Without a connection the task returns null and onPostExecute keeps the current list
            // and the typed note.
            if (odoo == null) return null;
            List<String> lines = new ArrayList<>();
            try {
                // The record is passed as a list holding the list of ids, here just [[serverId]].
                JSONArray record = new JSONArray().put(new JSONArray().put(mServerId));
                if (mPost != null) {
                    odoo.call_kw(mModel, "message_post", record,
                            new JSONObject().put("body", mPost).put("message_type", "comment"));
                }
                // Messages are matched on model name and record id together.
                JSONArray domain = new JSONArray().put(new JSONArray().put("model").put("=").put(mModel))
                        .put(new JSONArray().put("res_id").put("=").put(mServerId));
                // Sorted on date descending so the newest message comes first.
                JSONArray messages = odoo.search_read("mail.message", new JSONObject().put("fields",
                        new JSONArray().put("author_id").put("body").put("date")), new JSONObject().put("domain", domain),
                        0, 0, "date", "DESC").getJSONArray("records");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    // author_id comes as an [id, name] pair, so index 1 is the name; when it is
                    // not an array, the line has no author prefix. For [3, "Demo User"] and body
                    // "<p>Hi</p>" the line is "Demo User: Hi".
                    JSONArray author = message.optJSONArray("author_id");
                    lines.add((author != null ? author.getString(1) + ": " : "")
                            + Html.fromHtml(message.optString("body")).toString().trim());
                }
                if (mAttachments) {
                    // Attachments name their model in res_model, not model as messages do.
                    domain = new JSONArray().put(new JSONArray().put("res_model").put("=").put(mModel))
                            .put(new JSONArray().put("res_id").put("=").put(mServerId));
                    JSONArray attachments = odoo.search_read("ir.attachment", new JSONObject().put("fields",
                            new JSONArray().put("name")), new JSONObject().put("domain", domain), 0, 0, null, null)
                            .getJSONArray("records");
                    for (int i = 0; i < attachments.length(); i++) {
                        lines.add(getContext().getString(R.string.label_attachment) + attachments.getJSONObject(i).getString("name"));
                    }
                }
            } catch (Exception e) {
                // Any failure returns null, so the note stays in the field for another try and the
                // old list stays.
                return null;
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<String> lines) {
            if (lines == null) return;
            // The note is cleared only after it was posted and the list read back.
            if (mPost != null) mNote.setText("");
            // Every row is replaced, not appended, so repeated reloads never duplicate lines.
            mMessages.removeAllViews();
            for (String line : lines) {
                TextView text = new TextView(getContext());
                text.setText(line);
                mMessages.addView(text);
            }
        }
    }
}
