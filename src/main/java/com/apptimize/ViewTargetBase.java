package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTargetBase implements MetricsSink {
    static final String TAG;
    private final ViewHandler handler;
    private final WeakReference<View> viewRef;
    private ViewConfig config;
    private Integer position;
    ViewState state;
    private boolean released;
    private final EventSink sink;
    final LogTag tags;
    private final ActivityDispatcher dispatcher;
    private List<MetricsSink> children;
    private Integer version;
    private List<ViewBinding> bindings;
    Map<ViewProperty<?, ?, ?>, Object> values;
    boolean updating;
    private Set<ViewProperty<?, ?, ?>> pending;

    private static final String[] strings;

    static {
        // Strings are stored XOR-encoded with a rotating five-value key.
        String[] encoded = {
                "&\n!3", ">\n #k", "'\u0019%1g&\n ", "r", "\t\u001b<:w!\u0005+v}<\n83.)\u001fl&a;\u00028?a&K",
                "\u001e\u0002)!.-\r*3m<", "dK)0h-\b8%.*\u000e*9|-Ql", ")\u001b<3o:", "+\u0007-%}", " \u000e%1f<",
                "1", "8\n8>", ">\n #k;", "?\u0002(\"f", ")\u001f8$g*\u001e83}",
                "+\u0007%&M \u0002 2|-\u0005", ">\u0002??l$\u000e", "0", "+\u0007%5e)\t 3", "\u0005\u001e?\".*\u000el5o$\u0007)2.'\u0005l\"f-K!7g&K8>|-\n(",
                "+\u0003%:j:\u000e\"", "8\u0019#&k:\u001f%3}", "\u0006\u0004l&|'\u001b)$z!\u000e?vh'\u0019l g-\u001cl5b)\u0018?v", ",\u0002?7~8\u000e-$", "\u000b\n\"8a<K/9c8\n>3.8\u0019#&k:\u001f5v",
                "\u000b\n\"8a<K>3o,K<$a8\u000e>\"wh"
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        TAG = ViewTargetBase.class.getSimpleName();
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public ViewTargetBase(View view, ViewConfig config, Integer position, ViewHandler handler) {
        super();
        boolean shortCircuit = ViewHandler.shortCircuit;
        updating = false;
        viewRef = new WeakReference<>(view);
        this.config = config;
        this.position = position;
        values = new HashMap<>();
        released = false;
        this.handler = handler;
        tags = handler.getTags();
        dispatcher = handler.getDispatcher();
        sink = handler.getSink();
        bindings = new ArrayList<>();
        version = null;
        children = new ArrayList<>();
        state = ViewState.empty();
        pending = new HashSet<>();
        if (shortCircuit) {
            FlowState.toggle = !FlowState.toggle;
        }
    }

    @Override
    public void collectDescendants(Set<ViewConfig> set) {
        boolean shortCircuit = ViewHandler.shortCircuit;
        for (MetricsSink child : children) {
            set.add(child);
            child.collectDescendants(set);
            if (shortCircuit)
                break;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    @Override
    public void attach(ViewConfig config, Integer position) {
        if (!released) {
            this.config = config;
            this.position = position;
        }
        onStop();
    }

    protected List<MetricsSink> buildChildren() {
        boolean shortCircuit = ViewHandler.shortCircuit;
        List<MetricsSink> list = new ArrayList<>();
        View view = viewRef.get();
        if (view == null)
            return list;
        if (!(view instanceof ViewGroup))
            return list;
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        int i = 0;
        do {
            if (i >= childCount)
                return list;
            if (handler.isTracked(group.getChildAt(i)) || shortCircuit)
                list.add(handler.createTarget(group.getChildAt(i), this, Integer.valueOf(i)));
            i++;
        }
        while (!shortCircuit);
        return list;
    }


    private ViewState buildState() {
        View view = viewRef.get();
        if (view == null)
            return ViewState.empty();
        return config.getState().resolve(createComparator(view), new PropertyContext(tags, view, values));
    }


    @Override
    public List<PathSegment> getPath() {
        View view = viewRef.get();
        if (view == null)
            return new ArrayList<>();
        List<PathSegment> list = config.getPath();
        list.add(createComparator(view));
        return list;
    }


    @Override
    public ViewState getState() {
        return state;
    }

    protected PathSegment createComparator(View view) {
        return PathSegmentFactory.create(view.getClass(), strings[3], position);
    }

    @Override
    public void detach() {
        boolean shortCircuit = ViewHandler.shortCircuit;
        List<MetricsSink> previous = children;
        children = buildChildren();
        HashSet<ViewConfig> set = new HashSet<>();
        collectDescendants(set);
        for (MetricsSink child : previous) {
            child.restoreValues(false, set);
            if (shortCircuit)
                break;
        }
    }


    private void applyState(ViewState newState) {
        boolean shortCircuit = ViewHandler.shortCircuit;
        if (state.isEmpty() && newState.isEmpty())
            return;
        DiagnosticLog.logObject(strings[4] + position + strings[6] + state.getEffects().size(), viewRef.get());
        state = newState;
        for (MetricsSink child : children) {
            child.onStop();
            if (shortCircuit)
                break;
        }
        for (ViewEffect effect : state.getEffects()) {
            DiagnosticLog.logValue(strings[5], effect);
            sink.post(effect.getEvent());
            if (shortCircuit)
                break;
        }
        bindings = state.getBindings();
        scheduleRender();
        version = newState.getVersion();
    }

    private JSONObject buildJson() throws JSONException {
        boolean shortCircuit = ViewHandler.shortCircuit;
        dispatcher.checkThread();
        View view = viewRef.get();
        if (view == null)
            return new JSONObject();
        JSONObject object = buildViewJson(view);
        JSONArray properties = tags.getProperties(view);
        applyValues(view, properties);
        if (properties.length() == 0)
            Logger.warn(TAG, strings[22] + view.getClass().getName());
        JSONArray childArray = new JSONArray();
        for (ViewConfig child : children) {
            childArray.put(child.toJson());
            if (shortCircuit)
                break;
        }
        object.put(strings[20], childArray);
        object.put(strings[21], properties);
        return object;
    }

    // Replaces each property's reported value with the value stored for it, if any.
    private void applyValues(View view, JSONArray array) throws JSONException {
        boolean shortCircuit = ViewHandler.shortCircuit;
        int i = 0;
        while (i < array.length()) {
            JSONObject jsonObject = array.getJSONObject(i);
            ViewProperty property = tags.getProperty(view, jsonObject.getString(strings[0]));
            Object value;
            if (values.containsKey(property)) {
                value = values.get(property);
                if (shortCircuit)
                    value = jsonObject.get(strings[1]);
            } else {
                value = jsonObject.get(strings[1]);
            }
            jsonObject.put(strings[2], value);
            i++;
            if (shortCircuit)
                break;
        }
    }

    private JSONObject buildNested(View view) {
        return new PropertyValuesJson(this, view);
    }

    private JSONObject buildViewJson(View view) throws JSONException {
        Point point = ViewGeometry.getOffset(view);
        JSONObject object = new JSONObject();
        object.put(strings[17], view.getLeft() + point.x);
        object.put(strings[8], view.getClass().getName());
        object.put(strings[11], PathSegment.toJson(getPath()));
        object.put(strings[14], buildAttributes(view));
        object.put(strings[12], buildNested(view));
        object.put(strings[13], view.getWidth());
        object.put(strings[10], view.getTop() + point.y);
        object.put(strings[9], view.getHeight());
        object.put(strings[16], view.isShown());
        if (!(view instanceof ViewGroup))
            return object;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return object;
        object.put(strings[15], ViewGroupUtils.isClipChildren((ViewGroup) view));
        return object;
    }

    protected JSONArray buildAttributes(View view) {
        JSONArray array = new JSONArray();
        if (view.isClickable())
            array.put(strings[18]);
        return array;
    }

    @Override
    public void onInit() {
        boolean shortCircuit = ViewHandler.shortCircuit;
        for (ViewBinding binding : bindings) {
            if (binding.getTrigger().equals(strings[7]))
                sink.post(binding.getEvent());
            if (shortCircuit)
                break;
        }
    }

    @Override
    public void onRelease() {
        released = true;
    }

    @Override
    public void onStart() {
        onStop();
        children = buildChildren();
    }


    @Override
    public void onStop() {
        applyState(buildState());
    }

    private void scheduleCheck(ViewProperty property) {
        if (!AppUtils.isOnMainThread())
            throw new IllegalStateException(strings[19]);
        if (!values.containsKey(property))
            return;
        View view = viewRef.get();
        if (view == null)
            return;
        dispatcher.post(new PropertyCaptureTask(this, property, view));
    }

    private void scheduleRender() {
        View view = viewRef.get();
        if (view == null)
            return;
        dispatcher.runOnView(view, new StateApplyTask(this, view));
    }

    // Restores the stored value of every property not in used whose current value differs.
    void scheduleReset(Collection<ViewProperty> used) {
        boolean shortCircuit = ViewHandler.shortCircuit;
        dispatcher.checkRunning();
        View view = viewRef.get();
        if (view == null)
            return;
        boolean wasUpdating = updating;
        updating = true;
        try {
            if (!values.isEmpty()) {
                for (Map.Entry<ViewProperty<?, ?, ?>, Object> entry : values.entrySet()) {
                    ViewProperty key = entry.getKey();
                    if (used.contains(key) && !shortCircuit)
                        continue;
                    boolean changed = true;
                    try {
                        if (JsonMapper.valuesEqual(key.get(view), entry.getValue()))
                            changed = false;
                    } catch (PropertyAccessException e) {
                        Logger.error(TAG, strings[25] + key.getName(), e);
                    } catch (JSONException e) {
                        Logger.error(TAG, strings[24] + key.getName(), e);
                    }
                    if (changed)
                        key.set(view, entry.getValue());
                    if (shortCircuit)
                        return;
                }
            }
        } finally {
            updating = wasUpdating;
        }
    }

    private void scheduleReset() {
        scheduleReset(Collections.emptySet());
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }


    @Override
    public void restoreValues(boolean force, Set<ViewConfig> set) {
        boolean shortCircuit = ViewHandler.shortCircuit;
        if (!released || force)
        {
            if (!set.contains(this))
                scheduleReset();
            for (ViewConfig child : children) {
                child.restoreValues(false, set);
                if (shortCircuit)
                    break;
            }
        }
    }


    @Override
    public void register(ViewProperty property, Method method) {
        if (updating || pending.contains(property))
            return;
        try {
            pending.add(property);
            if (DebugFlags.traceProperties)
                PropertyTracer.trace(property, method);
            scheduleCheck(property);
            onStop();
        }
        finally {
            pending.remove(property);
        }
    }

    @Override
    public void unregister() {
        boolean shortCircuit = ViewHandler.shortCircuit;
        for (ViewBinding binding : bindings) {
            if (binding.getTrigger().equals(strings[23]))
                sink.post(binding.getEvent());
            if (shortCircuit)
                break;
        }
    }


}
