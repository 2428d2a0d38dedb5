package com.valvano.smartframe.innernet.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message the phone sends to the frame. Each one gets its own SeqId, which the frame's REPLY
 * carries back.
 */
public abstract class BaseMsg {
	private static final AtomicInteger sSeqCounter = new AtomicInteger();
	final int mSeqId;
	int mFlags;

	BaseMsg() {
		mSeqId = sSeqCounter.incrementAndGet();
	}

	public String getFileName() {
		return null;
	}

	/**
	 * Writes the message, or its next part, to out. A message waiting for a REPLY adds itself to
	 * pendingList before writing. Returns true once the whole message is sent.
	 */
	abstract boolean writeToStream(OutputStream out, StringBuffer tmp,
			byte[] buffer, LinkedList<BaseMsg> pendingList) throws IOException;

	/** Called when the message is dropped without a reply (connection closed). */
	void onRemoved() {
	}

	/** Called with the frame's REPLY; the reply body (ContLen bytes) is still in the stream. */
	public void onReply(AShareRequest request, InputStream in, byte[] tmpBuffer) throws IOException {
		request.skipBody(in, tmpBuffer);
	}

	ActionMsg castActionMsg() {
		return null;
	}

	FileDataMsg castDataMsg() {
		return null;
	}

	/**
	 * Ends the header in tmp with the empty line, lists this message as waiting for its REPLY and
	 * writes the header. It is listed before any bytes go out, so it is already listed when the peer
	 * can first see the request.
	 */
	boolean writeHeader(OutputStream out, StringBuffer tmp, LinkedList<BaseMsg> pendingList) throws IOException {
		tmp.append("\n");
		synchronized(pendingList) {
			pendingList.add(this);
		}
		out.write(tmp.toString().getBytes("UTF-8"));
		return true;
	}

	/** Writes len zero bytes, to fill a body whose length was already announced. */
	void writeData(OutputStream out, byte[] tmpBytes, int len) throws IOException {
		Arrays.fill(tmpBytes, (byte) 0);
		while (len > 0) {
			int n = Math.min(len, tmpBytes.length);
			out.write(tmpBytes, 0, n);
			len -= n;
		}
	}
}
