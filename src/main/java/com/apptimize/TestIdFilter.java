package com.apptimize;

import java.util.Set;

// The selected (pilot) variant ids: while any is selected, only those variants apply
class TestIdFilter extends TypedHandler<Enrollment, Boolean> {
    private final Set<Long> selectedIds;

    TestIdFilter(Set<Long> selectedIds) {
        super(Enrollment.class, true);
        this.selectedIds = selectedIds;
    }

    boolean isSelected(Enrollment enrollment) {
        return selectedIds != null && selectedIds.contains(enrollment.getVariantId());
    }

    @Override
    protected Boolean apply(Enrollment enrollment) {
        return selectedIds == null || selectedIds.isEmpty() || isSelected(enrollment);
    }
}
