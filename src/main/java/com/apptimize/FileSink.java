package com.apptimize;

import java.io.File;
import java.io.IOException;

// A marker file in the app's files folder, touched each time the storage starts again
class FileSink extends Sink {
    private final File file;

    FileSink(File file) {
        this.file = file;
    }

    @Override
    public void start() throws IOException {
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        file.setLastModified(System.currentTimeMillis());
    }

    @Override
    public void stop() {
    }
}
