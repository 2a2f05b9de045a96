/*
 * Buffers a response stream fully into memory when constructed, so the body stays readable after
 * the connection is closed, and offers it as a byte stream or decoded text.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResponseBody implements Closeable {
    public final ByteArrayInputStream data;
    public final int contentLength;

    /**
     * contentLength is stored as given, for example -1 when the server sent no length, and plays
     * no part in reading.
     */
    public ResponseBody(final InputStream inputStream, final int contentLength) throws IOException {
        super();
        // Reads the input to its end in this constructor, so a large body is held entirely in
        // memory.
        data = readAll(inputStream);
        this.contentLength = contentLength;
    }

    private static ByteArrayInputStream readAll(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] b = new byte[1024];
        int read;
        // read returns -1 at end of stream; a zero-length read just loops again.
        while ((read = inputStream.read(b)) > -1) {
            byteArrayOutputStream.write(b, 0, read);
        }
        byteArrayOutputStream.flush();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    public final String readString() throws IOException {
        // Decodes with the platform default charset and consumes data, so a second call returns an
        // empty string.
        final InputStreamReader inputStreamReader = new InputStreamReader(data);
        final StringBuilder sb = new StringBuilder();
        final char[] array = new char[1024];
        int read;
        while ((read = inputStreamReader.read(array)) >= 0) {
            sb.append(array, 0, read);
        }
        return sb.toString();
    }

    @Override
    public final void close() throws IOException {
        // Closing a ByteArrayInputStream has no effect, so the buffered bytes remain readable
        // after close.
        data.close();
    }
}
