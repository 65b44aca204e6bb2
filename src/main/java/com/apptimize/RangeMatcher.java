package com.apptimize;

class RangeMatcher extends TypedHandler<RangeSource, Boolean> {
    private Selector selector;

    public RangeMatcher() {
        super(RangeSource.class, true);
    }

    @Override
    protected Boolean apply(RangeSource source) {
        boolean breakEarly = FlowFlags.breakEarly;
        boolean enabled = getValue().booleanValue();
        for (Range range : source.getRangeSet().getRanges()) {
            if (enabled && Selector._access$900(selector).intValue() >= range.getStart() && Selector._access$900(selector).intValue() < range.getEnd()) {
                return true;
            }
            if (breakEarly) {
                break;
            }
        }
        return false;
    }

    static Selector _access$1402(RangeMatcher matcher, Selector selector) {
        matcher.selector = selector;
        return selector;
    }
}
