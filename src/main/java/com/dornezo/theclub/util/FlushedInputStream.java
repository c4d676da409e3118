package com.dornezo.theclub.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip goes as far as asked unless the stream ends, since a plain network
 * stream may skip less and so break the bitmap decoder.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				// A zero skip may only mean no data yet. Reading one byte tells a stall from the
				// end of the stream.
				if (read() < 0) {
					break; // we reached EOF
				}
				bytesSkipped = 1; // we read one byte
			}
			totalBytesSkipped += bytesSkipped;
		}
		// This is less than n only when the stream ended first.
		return totalBytesSkipped;
	}
}
