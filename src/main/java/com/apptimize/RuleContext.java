package com.apptimize;

// The Config that rules, stores and the diagnostics see; made by SdkProvider
class RuleContext extends Config {
    RuleContext(SdkStore store, SdkLogger sdkLogger, SdkManager sdkManager) {
        super(null, store, sdkLogger, sdkManager);
    }
}
