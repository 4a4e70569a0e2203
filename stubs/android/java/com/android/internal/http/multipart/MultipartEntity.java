/*
 * Stand-in for Android's hidden multipart classes: a multipart/form-data body of parts (a null
 * part, a file that could not be opened, is left out) with its own boundary, for the app's
 * BaseMultipartRequest: getContentType() for the header, getContentLength(), writeTo(out).
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class MultipartEntity {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Part[] mParts;
    private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public MultipartEntity(Part[] parts) {
        mParts = parts;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    public long getContentLength() {
        long length = 0;
        for (Part part : mParts) {
            if (part != null) {
                length += ("--" + mBoundary + "\r\n" + part.headers()).getBytes(UTF_8).length + part.contentLength() + 2;
            }
        }
        return length + ("--" + mBoundary + "--\r\n").length();
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : mParts) {
            if (part != null) {
                out.write(("--" + mBoundary + "\r\n" + part.headers()).getBytes(UTF_8));
                part.writeContent(out);
                out.write("\r\n".getBytes(UTF_8));
            }
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(UTF_8));
        out.flush();
    }
}
