/*
 * Multipart request body for Commons HttpClient that reports upload progress. writeRequest wraps
 * the target stream in a counting filter, and each write passes the running byte total to the
 * listener.
 */
package frame.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ProgressRequestEntity extends MultipartRequestEntity {
	private ProgressListener listener;

	public ProgressRequestEntity(Part[] parts, HttpMethodParams params,
                                 ProgressListener listener) {
		super(parts, params);
		this.listener = listener;
	}

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		// A new counting stream is made on each call, so the total restarts at zero if the body is
		// written again.
		super.writeRequest(new ProgressOutputStream(out, listener));
	}

	/**
	 * Counts the bytes written and reports the running total to the listener.
	 */
	public static class ProgressOutputStream extends FilterOutputStream {
		private long bytesWritten;
		private final ProgressListener listener;

		public ProgressOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			bytesWritten = 0;
		}

		@Override
		public void write(byte[] buff, int off, int len) throws IOException {
			// Passing the whole chunk to the inner stream avoids FilterOutputStream's default
			// byte-by-byte loop through write(int), which would count and report each byte again.
			// For writes of 4096 and then 100 bytes, the listener sees 4096 and then 4196.
			out.write(buff, off, len);
			bytesWritten += len;
			listener.onProgress(bytesWritten);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten += 1;
			listener.onProgress(bytesWritten);
		}
	}

	public interface ProgressListener {
		void onProgress(long bytesWritten);
	}
}
