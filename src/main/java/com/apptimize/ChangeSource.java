/*
 * Where a change came from: local, remote, or ignored.
 */
package com.apptimize;

enum ChangeSource {
    LOCAL,
    REMOTE,
    IGNORED
}
