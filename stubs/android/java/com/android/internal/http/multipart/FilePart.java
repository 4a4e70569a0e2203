/*
 * Stand-in for Android's hidden multipart classes: a file sent as a form-data part, with its file
 * name and content type (application/octet-stream unless given; "; charset=.." when given).
 */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {
    private final String mFileName;
    private final File mFile;
    private final String mContentType;

    public FilePart(String name, String fileName, File file, String contentType, String charset) throws FileNotFoundException {
        super(name);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        mFileName = fileName == null ? file.getName() : fileName;
        mFile = file;
        String type = contentType == null ? "application/octet-stream" : contentType;
        // A null charset adds no charset here. The hidden Android class puts ISO-8859-1 in its
        // place.
        mContentType = charset == null ? type : type + "; charset=" + charset;
    }

    @Override
    String headers() {
        return "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + mFileName + "\"\r\n"
                + "Content-Type: " + mContentType + "\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n";
    }

    @Override
    long contentLength() {
        return mFile.length();
    }

    @Override
    void writeContent(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(mFile);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
