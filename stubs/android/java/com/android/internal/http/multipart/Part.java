/*
 * Stand-in for Android's hidden multipart classes (com.android.internal.http.multipart), not in
 * the public SDK: one part of a multipart/form-data body.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Part {
    protected final String name;

    protected Part(String name) {
        this.name = name;
    }

    /** The part's header lines and the blank line that ends them. */
    abstract String headers();

    abstract long contentLength();

    abstract void writeContent(OutputStream out) throws IOException;
}
