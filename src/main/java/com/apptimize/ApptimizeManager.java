package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ApptimizeManager implements LifecycleListener {
    // creates an ApptimizeManager
    public static ApptimizeManager getInstance(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }

        Context appContext = context.getApplicationContext();

        if (appContext instanceof Application) {
            final AtomicReference<ApptimizeManager> resultRef = new AtomicReference<ApptimizeManager>();

            TaskRunner.runAndWait(new ManagerCreateTask(appContext, context, resultRef));

            return resultRef.get();
        }

        Logger.error(tag, strings[0]);
        return null;
    }

    ClassLoaderHelper engine;

    ApptimizeManager(Application app, ClassLoader loader) {
        ActivityCallbacks callbacks = new ActivityCallbacks(this);

        app.registerActivityLifecycleCallbacks(callbacks);

        if (!SdkStateController.isActive()) {
            Logger.debug(tag, String.format(strings[1]));

            return;
        }

        engine = new ClassLoaderHelper(loader);

        if (AppUtils.hasWindowFocus(app)) {
            // the window already has focus, so treat the current activity as resumed
            final Activity nowCurrent = AppUtils.findCurrentActivity(app);

            if (null != nowCurrent) {
                TaskRunner.execute(new ActivityResumeTask(this, callbacks, nowCurrent));
            }
        }
        
    }

    @Override
    public void onActivity(Activity activity) {
        if (null != engine) {
            engine.onActivityResumed(activity);
        }
    }

    @Override
    public synchronized void onEvent(ApptimizeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onState(ActivityViewObserver observer) {
        if (null != engine) {
            engine.attach(observer);
        }
    }


    List<ApptimizeListener> listeners = new CopyOnWriteArrayList<ApptimizeListener>();

    private final static String tag;
    private final static String[] strings;
    // XOR-decodes the message strings
    static {
        String[] tmp = { "G}n.\u0004|{\u007fk\u001fg2x.\u0006cegg\u0004raba\t3|x.\t|a+o\t3T{~\u000bzvjz\u000e|{", "@Q@.\u000e`5ea\u00133thz\u000eep0.\u0013{p+x\u000evb+c\u0006}tlk\u00153|x.\u0003zfjl\u000bvq" };
        for (int n = 0; n < tmp.length; n++) {
            char[] chars = tmp[n].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int t;
                switch (index % 5) {
                    case 0: t = 19; break;
                    case 1: t = 21; break;
                    case 2: t = 11; break;
                    case 3: t = 14; break;
                    default: t = 103; break;
                }
                chars[index] = (char) (chars[index] ^ t);
            }
            tmp[n] = new String(chars).intern();
        }
        strings = tmp;
    }
    static {
        tag = ApptimizeManager.class.getSimpleName();
    }
}
