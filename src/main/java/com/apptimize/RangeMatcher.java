/*
 * Tests whether the selector's bucket lies in any of a source's ranges, start inclusive and end
 * exclusive.
 */
package com.apptimize;

class RangeMatcher extends TypedHandler<RangeSource, Boolean> {
    Selector selector;

    public RangeMatcher() {
        super(RangeSource.class, true);
    }

    @Override
    protected Boolean apply(RangeSource source) {
        boolean breakEarly = FlowFlags.breakEarly;
        boolean enabled = getValue().booleanValue();
        for (Range range : source.getRanges()) {
            if (enabled && selector.bucket.intValue() >= range.getStart() && selector.bucket.intValue() < range.getEnd()) {
                return true;
            }
            // With breakEarly only the first range counts, so bucket 5 against [0,3) then [4,8)
            // yields false.
            if (breakEarly) {
                break;
            }
        }
        return false;
    }
}
