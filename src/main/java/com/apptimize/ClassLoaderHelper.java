/*
 * Works on whichever activity is resumed, through the dispatcher. Resuming, reloading, processed
 * experiments and editor messages all end in onActivity. onActivity restores the previous tree's
 * values, builds a fresh ViewState from the current changes with a new version, wraps the decor
 * view, starts every target and notifies the observers. Editor messages, received as the
 * persister's delegate, change previewChanges or set captureRequested and then reload. These
 * fields are shared across threads and are read and written under this object's lock.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// The visual engine: sets the view changes of the current variants, or of the editor's preview,
// on the resumed activity's views, restores them when they go, and captures the view tree for the editor
class ClassLoaderHelper implements ViewConfig, ActivityCallback, SyncDelegate, Apptimize.OnExperimentsProcessedListener {
    private static final String TAG = ClassLoaderHelper.class.getSimpleName();

    private final ClassLoader loader;
    /**
     * Remembers the resumed activity; withActivity(this) leads to onActivity, which is where every
     * rebuild happens.
     */
    private final ActivityDispatcher dispatcher = new ActivityDispatcher();
    /**
     * Registry of view properties the handler can change, filled once in the constructor.
     */
    private final LogTag tags = new LogTag();
    private final ViewHandler handler;
    /**
     * Copy-on-write, so attach can run while onActivity or onActivityPaused iterate over the
     * observers.
     */
    private final List<ActivityViewObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Non-null only while an editor preview is active, and then it takes the place of the
     * variants' changes in currentChanges.
     */
    private List<JSONObject> previewChanges;
    /**
     * Returned by getState; rebuilt on every onActivity from the current changes and the next
     * version.
     */
    private ViewState rootState = ViewState.empty();
    /**
     * Pre-incremented on each rebuild, so the first tree gets version 1 and each later tree gets a
     * higher number.
     */
    private int version;
    /**
     * Target tree for the current decor view; null until the first onActivity.
     */
    private MetricsSink root;
    /**
     * Set by refresh and cleared by the next onActivity once that call has sent the tree.
     */
    private boolean captureRequested;

    ClassLoaderHelper(ClassLoader loader) {
        this.loader = loader;
        handler = new ViewHandler(tags, dispatcher, new EventSink());
        // Registers the properties this engine can set: text size on TextView as a float, and
        // right padding on any View as an integer, followed by NumberPicker accessibility actions.
        tags.add(ViewPropertyDescriptor.create("textSize", PropertyKind.FLOAT, null,
                new TextSizeProperty(TextView.class, Float.TYPE, "textSize")));
        tags.add(ViewPropertyDescriptor.create("paddingRight", PropertyKind.INTEGER, null,
                new ViewPaddingRightSetter(View.class, Integer.TYPE, "paddingRight")));
        NumberPickerAccessibility.addNumberPickerActions(tags);

        // Registers for processed experiments and as the persister's delegate for editor messages.
        // With no core at construction time neither happens, and nothing here registers later.
        final ApptimizeCore core = Apptimize.getCore();
        if (null != core) {
            core.addExperimentsProcessedListener(this);
            core.getPersister().setDelegate(this);
        }
    }

    void attach(ActivityViewObserver observer) {
        observers.add(observer);
    }

    /**
     * Records the activity first so that withActivity has an activity to call onActivity with.
     */
    void onActivityResumed(Activity activity) {
        dispatcher.onActivityResumed(activity);
        dispatcher.withActivity(this);
    }

    /**
     * The root is kept after a pause, so the next onActivity restores its values before building
     * anew.
     */
    void onActivityPaused(Activity activity) {
        dispatcher.onActivityPaused(activity);
        for (ActivityViewObserver observer : observers) {
            observer.onPause(root);
        }
    }

    // On the activity's UI thread: restore the old tree, then track the activity's views anew
    @Override
    public synchronized void onActivity(Activity activity) {
        // Puts back the original values of the previous tree so that changes from an older state
        // do not linger on reused views.
        if (null != root) {
            root.restoreValues(true, new HashSet<ViewConfig>());
        }
        // Changes are read once per rebuild: the preview's if one is active, otherwise the current
        // variants'.
        rootState = ViewState.root(currentChanges(), ++version);
        root = handler.createTarget(activity.getWindow().getDecorView(), this, null);
        Set<ViewConfig> started = new HashSet<>();
        List<MetricsSink> pending = new ArrayList<>();
        pending.add(root);
        // Starts targets in waves, collecting the tree again after each wave so that targets
        // appearing after earlier onStart calls are started too. Only targets not yet started go
        // into the next wave. For example, the root starts, A and B are found and started, then C
        // under A is found and started, and the next pass finds nothing new and ends the loop.
        while (!pending.isEmpty()) {
            for (MetricsSink target : pending) {
                target.onStart();
                started.add(target);
            }
            Set<ViewConfig> all = new HashSet<>();
            root.collectDescendants(all);
            pending.clear();
            for (ViewConfig target : all) {
                if (!started.contains(target)) {
                    // The cast assumes every descendant collected from the root is a MetricsSink.
                    pending.add((MetricsSink) target);
                }
            }
        }
        // Each observer first tracks the new root together with its activity, then receives its
        // resume.
        for (ActivityViewObserver observer : observers) {
            observer.trackActivity(root, activity);
            observer.onResume(root);
        }
        // A capture asked for by refresh is sent only after the new tree is built and started, so
        // the editor sees the changes as applied.
        if (captureRequested) {
            captureRequested = false;
            sendViewTree();
        }
    }

    /**
     * Sends the root's JSON as a viewTree message through the persister's sendOrQueue. With no
     * core nothing is sent, and a JSON failure is only logged.
     */
    private void sendViewTree() {
        final ApptimizeCore core = Apptimize.getCore();
        if (null == core) {
            return;
        }
        try {
            core.getPersister().sendOrQueue(new JSONObject().put("type", "viewTree").put("tree", toJson()));
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot capture the view tree", e);
        }
    }

    /**
     * When previewing, returns the preview list itself. Otherwise it gathers the views arrays of
     * every variant in the current state, each tagged with its test name. With no core or no
     * state, the result is an empty list.
     */
    private List<JSONObject> currentChanges() {
        if (null != previewChanges) {
            return previewChanges;
        }
        List<JSONObject> changes = new ArrayList<>();
        final ApptimizeCore core = Apptimize.getCore();
        final ResolvedState state = null == core ? null : core.getDataStore().getCurrentState();
        if (null == state) {
            return changes;
        }
        // Keys are test names; a variant with no JSON or no views array adds nothing.
        for (Map.Entry<String, TestVariant> entry : state.getEntriesByName().entrySet()) {
            final JSONObject json = entry.getValue().getJson();
            addChanges(changes, null == json ? null : json.optJSONArray("views"), entry.getKey());
        }
        return changes;
    }

    /**
     * Appends a copy of each object in views with test set to testName. Non-object entries are
     * skipped, a null views array adds nothing, and putOpt leaves out test when testName is null.
     */
    private static void addChanges(List<JSONObject> changes, JSONArray views, String testName) {
        for (int i = 0; null != views && i < views.length(); i++) {
            final JSONObject change = views.optJSONObject(i);
            if (null == change) {
                continue;
            }
            try {
                // Copying through toString leaves the variant's or message's own JSON untouched
                // when test is added.
                changes.add(new JSONObject(change.toString()).putOpt("test", testName));
            } catch (JSONException e) {
                Logger.error(TAG, "Bad view change", e);
            }
        }
    }

    /**
     * With replace set, earlier preview changes are dropped; otherwise the new ones go after them.
     * For example, previewing A and then updating with B gives A then B, while a replace with C
     * leaves just C. The reload then rebuilds the resumed activity's tree.
     */
    private synchronized void preview(JSONObject message, boolean replace) {
        List<JSONObject> changes = new ArrayList<>();
        if (!replace && null != previewChanges) {
            changes.addAll(previewChanges);
        }
        addChanges(changes, message.optJSONArray("views"), message.optString("test", null));
        // A new list is assigned instead of changing the old one, so a list already handed out by
        // currentChanges stays as it was.
        previewChanges = changes;
        reload();
    }

    /**
     * Drops the preview, so the next rebuild uses the variants' changes again.
     */
    private synchronized void endPreview() {
        previewChanges = null;
        reload();
    }

    /**
     * Rebuilds the tree so that newly processed variants show on the current activity.
     */
    @Override
    public void onExperimentsProcessed() {
        reload();
    }

    @Override
    public void reload() {
        dispatcher.withActivity(this);
    }

    /**
     * The message content is not read: refresh flags a capture and rebuilds, and onActivity sends
     * the tree afterwards.
     */
    @Override
    public synchronized void refresh(JSONObject message) {
        captureRequested = true;
        reload();
    }

    /**
     * Starts a fresh preview from this message's views alone.
     */
    @Override
    public void replace(JSONObject message) {
        preview(message, true);
    }

    /**
     * Appends this message's views to the active preview.
     */
    @Override
    public void applyChanges(JSONObject message) {
        preview(message, false);
    }

    /**
     * Same as applyChanges: appends to the active preview.
     */
    @Override
    public void update(JSONObject message) {
        preview(message, false);
    }

    /**
     * Ends the preview; the message content is not read.
     */
    @Override
    public void clear(JSONObject message) {
        endPreview();
    }

    /**
     * Same as clear: ends the preview and ignores the message.
     */
    @Override
    public void finish(JSONObject message) {
        endPreview();
    }

    /**
     * Adds the root and everything below it; before the first onActivity it adds nothing.
     */
    @Override
    public void collectDescendants(Set<ViewConfig> set) {
        if (null != root) {
            set.add(root);
            root.collectDescendants(set);
        }
    }

    /**
     * Empty path, since this object sits above the root of the tree.
     */
    @Override
    public List<PathSegment> getPath() {
        return new ArrayList<>();
    }

    @Override
    public ViewState getState() {
        return rootState;
    }

    /**
     * Forwards to the root; nothing happens before a tree exists.
     */
    @Override
    public void restoreValues(boolean force, Set<ViewConfig> set) {
        if (null != root) {
            root.restoreValues(force, set);
        }
    }

    /**
     * An empty object stands for "no tree yet".
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return null == root ? new JSONObject() : root.toJson();
    }

    @Override
    public String describe() {
        return TAG;
    }
}
