/*
 * Builds a fresh RuleContext on each call and registers it with PreferenceStore before returning
 * it.
 */
package com.apptimize;

final class SdkProvider extends ValueProvider<RuleContext> {
    @Override
    public RuleContext getValue() {
        // One store is shared by the context and its SdkManager, so both see the same data.
        final SdkStore sdkStore = new SdkStore();
        final RuleContext rc = new RuleContext(
                sdkStore,
                new SdkLogger(),
                new SdkManager(sdkStore));
        PreferenceStore.register(rc);
        return rc;
    }
}
