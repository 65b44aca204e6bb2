package com.apptimize;

// Token that tells PlaceholderDrawableProvider's package constructor apart
final class ProviderAccess {
    private ProviderAccess() {
    }
}
