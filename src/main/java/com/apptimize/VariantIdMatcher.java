/*
 * Accepts an enrollment only when its variant id equals the stored one, recording that enrollment
 * in the caller-supplied shared reference so the caller can read back the match.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantIdMatcher extends VariantFilter {

    final long variantId;
    final AtomicReference found;
    final ApiResponse response;

    VariantIdMatcher(final ApiResponse response, final long variantId, final AtomicReference found)
    {
        this.response = response;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean matches(final Enrollment enrollment)
    {
        if (enrollment.getVariantId() == variantId)
        {
            // Each match overwrites the reference, so it holds the last matching enrollment passed
            // in.
            found.set(enrollment);
            return true;
        }
        return false;
    }

}
