/*
 * Chain link for enrollments that adds each one it handles to its event batch, then answers with
 * the handler's own value from getValue.
 */
package com.apptimize;

class BatchHandler extends TypedHandler<Enrollment, Boolean> {
    private final EventBatch batch;
    SeedFilter seedFilter;

    BatchHandler(EventBatch batch) {
        super(Enrollment.class, true);
        this.batch = batch;
    }

    @Override
    protected Boolean apply(Enrollment enrollment) {
        batch.add(enrollment);
        return getValue();
    }
}
