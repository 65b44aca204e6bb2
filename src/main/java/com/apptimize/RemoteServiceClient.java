package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class RemoteServiceClient extends ServiceClient {
    static final String TAG;
    final SdkStore hub;
    private final int pid;
    final Context context;
    private final SdkManager manager;
    ConnectionListener listener = null;
    Messenger serviceMessenger = null;
    private boolean binding = false;
    boolean stopping = false;
    private CountDownLatch connected = new CountDownLatch(1);
    private BackgroundExecutor serialExecutor = new BackgroundExecutor(Executors.newSingleThreadExecutor());
    private SessionInfo sessionInfo;
    private Messenger replyMessenger;
    private Map<String, Future> pendingTimers = new HashMap<>();
    private ServiceConnection connection = new ClientServiceConnection(this);
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] table = new String[22];
        String[] target = table;
        int index = 0;
        String encoded = "\u0016\u001amq:\u001f";
        int next = -1;
        decode:
        while (true) {
            int state = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length <= 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 123;
                                break;
                            case 1:
                                key = 127;
                                break;
                            case 2:
                                key = 25;
                                break;
                            case 3:
                                key = 25;
                                break;
                            default:
                                key = 85;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "\u0018\u0017|z>\b\nt";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "\u001a\r~j";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = ")\u001aiu<\u0018\u001em|1[\u001cxu9[Zj9:\u001d_<ju^\f9~<\r\u001aj94\u0015\u0010mq0\t_zq0\u0018\u0014jl8A_j|'\r\u0016z|u^\u001b59=\u001e\r|9p\u001f";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = table;
                            index = 5;
                            encoded = "\t\u001aj|!";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            target = table;
                            index = 6;
                            encoded = "\u000b\u0016}";
                            next = 5;
                            continue decode;
                        case 5:
                            target[index] = decoded;
                            target = table;
                            index = 7;
                            encoded = "8\u0010lu1[\u0011vmu\t\u001a~p&\u000f\u001ak9\"\u0012\u000bq9!\u0013\u001a9J\u00110Xj9&\u001e\rop6\u001e";
                            next = 6;
                            continue decode;
                        case 6:
                            target[index] = decoded;
                            target = table;
                            index = 8;
                            encoded = "8\u0010lu1[\u0011vmu\b\u001aw}u\u001a_t|&\b\u001e~|u\u000f\u00109m=\u001e_J]\u001e\\\f9j0\t\tpz0";
                            next = 7;
                            continue decode;
                        case 7:
                            target[index] = decoded;
                            target = table;
                            index = 9;
                            encoded = "2\u0011m|'\t\nim0\u001f_nq<\u0017\u001a9n4\u0012\u000bpw2[\u0019vku\u000f\u0017|9\u0006?4>ju\b\u001ako<\u0018\u001a";
                            next = 8;
                            continue decode;
                        case 8:
                            target[index] = decoded;
                            target = table;
                            index = 10;
                            encoded = "\u0018\u0017|z>\b\nt";
                            next = 9;
                            continue decode;
                        case 9:
                            target[index] = decoded;
                            target = table;
                            index = 11;
                            encoded = "\u0010\u001a`";
                            next = 10;
                            continue decode;
                        case 10:
                            target[index] = decoded;
                            target = table;
                            index = 12;
                            encoded = "\u000b\u0016}";
                            next = 11;
                            continue decode;
                        case 11:
                            target[index] = decoded;
                            target = table;
                            index = 13;
                            encoded = "\u001a\r~j";
                            next = 12;
                            continue decode;
                        case 12:
                            target[index] = decoded;
                            target = table;
                            index = 14;
                            encoded = "\u0018\u0017|z>\b\nt";
                            next = 13;
                            continue decode;
                        case 13:
                            target[index] = decoded;
                            target = table;
                            index = 15;
                            encoded = "\u0016\u001amq:\u001f";
                            next = 14;
                            continue decode;
                        case 14:
                            target[index] = decoded;
                            target = table;
                            index = 16;
                            encoded = "\u0010\u001a`";
                            next = 15;
                            continue decode;
                        case 15:
                            target[index] = decoded;
                            target = table;
                            index = 17;
                            encoded = "\u001a\r~j";
                            next = 16;
                            continue decode;
                        case 16:
                            target[index] = decoded;
                            target = table;
                            index = 18;
                            encoded = "\u0016\u001amq:\u001f";
                            next = 17;
                            continue decode;
                        case 17:
                            target[index] = decoded;
                            target = table;
                            index = 19;
                            encoded = "\u0010\u001a`";
                            next = 18;
                            continue decode;
                        case 18:
                            target[index] = decoded;
                            target = table;
                            index = 20;
                            encoded = "\u000b\u0016}";
                            next = 19;
                            continue decode;
                        case 19:
                            target[index] = decoded;
                            target = table;
                            index = 21;
                            encoded = "\u0018\u0017|z>\b\nt";
                            next = 20;
                            continue decode;
                        case 20:
                            target[index] = decoded;
                            strings = table;
                            TAG = RemoteServiceClient.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "\u0010\u001a`";
                            next = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    public void reset() {
        this.serviceMessenger = null;
        this.connected = new CountDownLatch(1);
        synchronized (this) {
            this.binding = false;
        }
    }

    public RemoteServiceClient(SdkManager manager, Context context, SdkStore hub) {
        int flag = SdkManager.controlFlag;
        this.manager = manager;
        this.context = context;
        this.hub = hub;
        this.pid = android.os.Process.myPid();
        this.sessionInfo = SessionInfo.getInstance();
        this.replyMessenger = new Messenger(new ConnectionMessageHandler(this, this.sessionInfo.getLooper()));
        if (flag != 0) {
            Settings.flag = !Settings.flag;
        }
    }

    @Override
    public int getPid() {
        return this.pid;
    }

    @Override
    public void bindService() {
        synchronized (this) {
            if (!this.binding) {
                this.binding = true;
            } else {
                return;
            }
        }

        Intent intent = new Intent(this.context, ApptimizeService.class);
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    private void ensureConnected() throws InterruptedException {
        this.bindService();
        this.connected.await();
    }

    final void sendRegistration() {
        int flag = SdkManager.controlFlag;
        Bundle data = new Bundle();
        data.putInt(strings[6], this.pid);
        Message message = Message.obtain();
        message.what = 2;
        message.replyTo = this.replyMessenger;
        message.setData(data);
        boolean retry = true;

        // Up to three attempts; only retryable binder failures trigger another one.
        for (int attempt = 0; retry && attempt < 3; ++attempt) {
            retry = false;

            try {
                this.serviceMessenger.send(message);
                this.connected.countDown();
            } catch (RemoteException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && RemoteErrors.retryableType.isAssignableFrom(e.getClass())) {
                    retry = true;

                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException interrupted) {
                        if (flag != 0) {
                            Logger.info(TAG, strings[7], e);
                        }
                    }
                } else {
                    Logger.info(TAG, strings[7], e);
                }
            }

            if (flag != 0) {
                break;
            }
        }
        this.connected.countDown();
    }

    final void clearState() {
    }

    final void sendWithRetry(Message message) {
        int flag = SdkManager.controlFlag;
        boolean retry = true;

        // Up to three attempts; a dead or retryable binder triggers another one.
        for (int attempt = 0; retry && attempt < 3; ++attempt) {
            retry = false;

            try {
                this.ensureConnected();
                this.serviceMessenger.send(message);
            } catch (DeadObjectException e) {
                this.reset();
                retry = true;
            } catch (RemoteException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && RemoteErrors.retryableType.isAssignableFrom(e.getClass())) {
                    retry = true;

                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException interrupted) {
                        if (flag != 0) {
                            Logger.info(TAG, strings[8], e);
                        }
                    }
                } else {
                    Logger.info(TAG, strings[8], e);
                }
            } catch (InterruptedException e) {
                Logger.info(TAG, strings[9], e);
            }

            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void postToService(String key, String name, long value, Object[] args) {
        PayloadCodec.verifySerializable(args);
        Bundle data = new Bundle();
        data.putString(strings[16], key);
        data.putString(strings[15], name);
        data.putLong(strings[14], value);
        data.putInt(strings[12], this.pid);
        data.putSerializable(strings[13], args);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(data);
        if (this.manager.checkMainProcess()) {
            this.manager.handleMessage(message);
            if (SdkManager.controlFlag == 0) {
                return;
            }
        }
        this.serialExecutor.execute(new MessageDispatchTask(this, message));
    }

    @Override
    public void forwardToService(String key, String name, long value, Object[] args) {
        PayloadCodec.verifySerializable(args);
        Bundle data = new Bundle();
        data.putString(strings[19], key);
        data.putString(strings[18], name);
        data.putLong(strings[21], value);
        data.putInt(strings[20], this.pid);
        data.putSerializable(strings[17], args);
        Message message = Message.obtain();
        message.what = 3;
        message.setData(data);
        if (this.manager.checkMainProcess()) {
            this.manager.dispatchMessage(message);
            if (SdkManager.controlFlag == 0) {
                return;
            }
        }
        this.serialExecutor.execute(new ForwardMessageTask(this, message));
    }

    @Override
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void register() {
        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = android.os.Process.myPid();
        message.replyTo = this.replyMessenger;
        this.serialExecutor.execute(new ForwardMessageLaterTask(this, message));
    }

    @Override
    public void unregister() {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = android.os.Process.myPid();
        this.serialExecutor.execute(new ForwardMessageDeferredTask(this, message));
    }

    @Override
    public void shutdown() {
        if (!this.stopping) {
            this.stopping = true;
            Message message = Message.obtain();
            message.what = 6;
            this.serialExecutor.execute(new ForwardMessageRetryTask(this, message));
        }
    }

    void scheduleSync(Message message) {
        Bundle data = message.getData();
        String key = data.getString(strings[11]);
        long remoteValue = data.getLong(strings[10]);
        Scheduler scheduler = this.manager.getHandler(key).getScheduler();
        synchronized (scheduler) {
            scheduler.start();
            long localValue = scheduler.getChecksum();
            Future pending;
            if (remoteValue != localValue) {
                pending = this.pendingTimers.get(key);
                if (pending != null) {
                    pending.cancel(false);
                }

                this.pendingTimers.put(key, Schedulers.executor.schedule(new PostChecksumTask(this, key, remoteValue, localValue), 2000L, TimeUnit.MILLISECONDS));
                if (SdkManager.controlFlag == 0) {
                    return;
                }
            }

            pending = this.pendingTimers.get(key);
            if (pending != null) {
                pending.cancel(false);
                this.pendingTimers.remove(key);
            }
        }
    }

    final void verifyReply(Message message) {
        Bundle data = message.getData();
        String key = data.getString(strings[1]);
        String name = data.getString(strings[0]);
        long expected = data.getLong(strings[2]);
        Object[] args = (Object[]) data.getSerializable(strings[3]);
        long actual = this.manager.getHandler(key).computeValue(name, args);
        if (expected != actual && !name.equals(strings[5])) {
            Logger.debug(TAG, String.format(strings[4], name, key, Arrays.toString(args), Long.valueOf(expected), Long.valueOf(actual)));
            this.hub.track(TrackingKeys.VALUE_MISMATCH, new MismatchReportTask(this, key, name, args, expected, actual));
        }
    }
}
