/*
 * Supplies two lists of targeting rules, one pending and one completed.
 */
package com.apptimize;

import java.util.List;

public interface ItemProvider {
    List<TargetingRule> getPendingItems();

    List<TargetingRule> getCompletedItems();
}
