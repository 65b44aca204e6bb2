package com.apptimize;

import java.util.concurrent.TimeUnit;

// Waits for the metadata latch to be released, bounded by the configured
// update metadata timeout (clamped to at most 5000 ms).
class MetaDataTimeoutTask extends ApptimizeTask {
    MetaDataTimeoutTask(SetupState state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (Apptimize.setupState.shouldWaitForMetaData()) {
            try {
                Long timeout = state.options.getUpdateMetaDataTimeout();
                if (timeout == null) {
                    Logger.verbose(Apptimize.logTag, strings[3]);
                } else {
                    if (timeout <= 0 || timeout > 5000) {
                        Logger.warn(Apptimize.logTag, strings[5] + timeout + strings[4] + 5000 + " ms");
                        timeout = 5000L;
                    }

                    Logger.verbose(Apptimize.logTag, strings[6] + timeout + strings[0] + System.currentTimeMillis());
                    Apptimize.metaDataLatch.await(timeout, TimeUnit.MILLISECONDS);
                    Logger.verbose(Apptimize.logTag, strings[7] + System.currentTimeMillis());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Logger.error(Apptimize.logTag, strings[2], e);
            }

            if (Apptimize.metaDataLatch.getCount() <= 0) {
                // the latch has already been released
                return;
            }

            final String message = state.reason.getMessage();
            Logger.error(Apptimize.logTag, message);
            return;
        }

        if (state.options.getUpdateMetaDataTimeout() == null) {
            return;
        }
        if (Apptimize.metaDataLatch.getCount() <= 0) {
            return;
        }
        Logger.info(Apptimize.logTag, strings[1]);
    }

    final SetupState state;
    private static final String[] strings;
    // XOR-decodes the message strings
    static {
        String[] tmp = { "2a\u0018\f(ax\nR|2x\u0002Mm2", "\u007fi\u001fAlsx\n\u0000|{a\u000eO}f,\u0002Gf}~\u000eD$2a\u000eTivm\u001fA(|c\u001f\u0000qwxKA~se\u0007Aj~i", "{b\u001fEz`y\u001bTmv,\u001cHa~iKWi{x\u0002No2j\u0004R(\u007fi\u001fAlsx\n", "|cKMmfm\u000fA|s,\u001fIewc\u001eT(ai\u001f", "2a\u0018\f(g\u007f\u0002No2", "{b\u001dAd{hKMmfm\u000fA|s,\u001fIewc\u001eT(", "em\u0002Ta|kKFg`,\u0006E|sh\nTi2y\u001b\u0000|},", "te\u0005I{zi\u000f\u0000\u007fse\u001fIfu,\rOz2a\u000eTivm\u001fA(sxK" };
        for (int n = 0; n < tmp.length; n++) {
            char[] chars = tmp[n].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int t;
                switch (index % 5) {
                    case 0: t = 18; break;
                    case 1: t = 12; break;
                    case 2: t = 107; break;
                    case 3: t = 32; break;
                    default: t = 8; break;
                }
                chars[index] = (char) (chars[index] ^ t);
            }
            tmp[n] = new String(chars).intern();
        }
        strings = tmp;
    }
}
