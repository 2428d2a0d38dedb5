/*
 * Streams a file in chunks of at most 65536 bytes, one chunk per writeToStream call, each preceded
 * by a "REQ:DATA" text header. The first chunk's header also carries the file length, name and
 * extra lines. The open stream and mOffset persist between calls, so writeToStream is called again
 * until it returns true. mStopTrans and mWriting, guarded by this object's monitor, coordinate the
 * writer with onRemoved and onReply. A stop request closes the stream at once only when no chunk
 * is being written; otherwise the writer closes it afterwards.
 */
package com.valvano.smartframe.innernet.client;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

final class FileDataMsg extends BaseMsg {
	private static final boolean DEBUG = false;
	private static final String TAG = "FileDataMsg";
	public String mFileName;
	public String mType;
	public String mExtra;
	/**
	 * Null until the first chunk opens the file, and null again once it is closed.
	 */
	FileInputStream mFileStream;
	private boolean mStopTrans;
	private long mOffset;
	private long mFileLen;
	/**
	 * True while writeToStream is past its stop check; stop requests then leave closing to the
	 * writer's finally block.
	 */
	private boolean mWriting;
	
	public FileDataMsg(String filename,String type,String extra,int flags) {
		super();
		mFileName = filename;
		mType = type;
		mExtra = extra;
		mFlags |= flags;
	}

	@Override
	public String getFileName() {
		return mFileName;
	}

	final boolean isSameFile(String filename) {
		return mFileName.equals(filename);
	}

	void quietCloseLocked() {
		try {
			if (mFileStream != null) {
				mFileStream.close();
			}
		} catch (Exception e) {
		}finally {
			mFileStream = null;
		}
	}

	@Override
	void onRemoved() {
		super.onRemoved();
		synchronized(this) {
			mStopTrans = true;
			if(!mWriting) {
				quietCloseLocked();
			}			
		}
	}

	// Returns true when reading the file failed and the transfer should stop.
	boolean writeFileRange(OutputStream out, int len, final StringBuffer tmpBuffer,
			byte[] tmpBytes, LinkedList<BaseMsg> pendingList) throws IOException {
		// Reads len bytes in buffer-sized pieces, so 65536 bytes with an 8192-byte buffer takes
		// eight reads. The header and the pendingList entry are written only after the first
		// successful read, so a failure before any byte is read leaves the stream untouched.
		final int buffLen = tmpBytes.length;
		int total = len;
		boolean headWirtten = false;
		int read;
		boolean readFailed = false;
		while(total > 0) {
			int readTotal = total > buffLen ? buffLen : total;
			try {
				read = mFileStream.read(tmpBytes, 0, readTotal);
				// End of stream before len bytes means the file is shorter than the length
				// recorded when it was opened.
				if(read == -1) {
					Log.w(TAG, "Read File error:"+mFileName);
					readFailed = true;
					break;
				}
				mOffset += read;
			}catch(Exception e) {
				Log.w(TAG, "Read file data error:", e);
				readFailed = true;
				break;
			}
			if(!headWirtten) {
				synchronized(pendingList) {
					pendingList.add(this);
				}
				out.write(tmpBuffer.toString().getBytes("UTF-8"));
				headWirtten = true;
			}
			out.write(tmpBytes, 0 , read);
			total -= read;
		}
		if(headWirtten) {
			//如果读取失败了，补齐剩余数据
			if(total > 0) {
				writeData(out, tmpBytes, total);
			}
		}
		return readFailed;
	}

	@Override
	public boolean writeToStream(OutputStream out, StringBuffer tmp,
			byte[] buffer, LinkedList<BaseMsg> pendingList) throws IOException {
		synchronized (this) {
			if(mStopTrans) {
				quietCloseLocked();
				return true;
			}
			mWriting = true;
		}	
		if(mFileStream == null) {
			final File file = new File(mFileName);
			try {
				mFileStream = new FileInputStream(file);
				mFileLen = file.length();
			}catch(Exception e) {
				Log.w(TAG,"Open file for read error:"+e.toString());
				quietCloseLocked();
				mWriting = false;
				return true;
			}
			mOffset = 0;
		}
		// contLen is the smaller of the remaining bytes and 65536, so a 150000-byte file goes out
		// as 65536, 65536 and 18928 over three calls.
		long tmpLong = mFileLen - mOffset;
		int contLen;
		if(tmpLong > 65536L) {
			contLen = 65536;
		}else {
			contLen = (int)tmpLong;
		}
		tmp.setLength(0);
		tmp.append("REQ:DATA\n");
		tmp.append("Type:").append(mType).append("\n");
		tmp.append("SeqId:").append(mSeqId).append("\n");
		tmp.append("ContLen").append(":").
		append(contLen).append("\n");
		if(mOffset == 0) {
			tmp.append("FileLen:").append(mFileLen).append("\n");
			tmp.append("FileName:").append(mFileName).append("\n");
			if(mExtra != null) {
				// mExtra is appended verbatim, so it must already be in header-line form.
				tmp.append(mExtra).append("\n");
			}			
		}
		tmp.append("\n");
		boolean alreadyFinish = false;
		try {
			alreadyFinish = writeFileRange(out,contLen,tmp,buffer,pendingList);
			out.flush();
			// An empty file gives contLen 0: nothing is read or written, and mOffset equals
			// mFileLen, so the transfer finishes at once.
			if(!alreadyFinish) {
				if(mOffset == mFileLen) {
					alreadyFinish = true;
				}			
			}
		} finally {
			// Also when writing fails, so that onRemoved closes the stream.
			synchronized (this) {
				if(mStopTrans || alreadyFinish) {
					quietCloseLocked();
				}
				mWriting = false;
			}
		}
		return alreadyFinish;
	}

	@Override
	public void onReply(AShareRequest request,InputStream in,byte[] tmpBuffer) throws IOException {
		super.onReply(request,in,tmpBuffer);
		// A missing REPLY reads as 0, so it stops the transfer like any code other than 200.
		final int reply = request.getInt("REPLY", 0);
		if(reply != 200) {
			synchronized(this) {
				mStopTrans = true;
				if(!mWriting) {
					quietCloseLocked();
				}
			}
		}
	}

	@Override
	public String toString() {
		return "FileDataMsg [mOffset=" + mOffset + ", mFileLen=" + mFileLen
				+ ", mStopTrans=" + mStopTrans + ", mExtra=" + mExtra
				+ ", mFileName=" + mFileName + ", mType=" + mType + "]";
	}

	@Override
	FileDataMsg castDataMsg() {
		return this;
	}

}
