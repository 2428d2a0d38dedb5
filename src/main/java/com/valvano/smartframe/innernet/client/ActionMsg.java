/*
 * Describes one action request and serializes it as a text header. writeToStream clears the shared
 * tmp buffer and writes a "REQ:ACTION" line, then one "Key:value" line for each set field, and
 * hands the buffer to writeHeader, returning its result. Null fields and a non-positive mFileLen
 * are left out, while SeqId is always written.
 */
package com.valvano.smartframe.innernet.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

class ActionMsg extends BaseMsg {
	public String mFileName;
	public String mType;
	public String mAction;
	public String mValue;
	public String mExtra;
	public long mFileLen;
	public String mHost;
	
	public ActionMsg() {
		super();
	}
	
	public ActionMsg(String fileName, String type,
			String action, String value, String extra, long fileLen,
			String host) {
		super();
		this.mFileName = fileName;
		this.mType = type;
		this.mAction = action;
		this.mValue = value;
		this.mExtra = extra;
		this.mFileLen = fileLen;
		this.mHost = host;
	}
	
	/**
	 * Calls equals on the argument, so a null fileName throws NullPointerException, while a null
	 * mFileName just yields false.
	 */
	final boolean isSameFile(String fileName) {
		return fileName.equals(mFileName);
	}
	
	@Override
	public String getFileName() {
		return mFileName;
	}

	@Override
	public boolean writeToStream(OutputStream out, StringBuffer tmp,
			byte[] buffer, LinkedList<BaseMsg> pendingList) throws IOException {
		// tmp is reused across messages, so it is emptied first; otherwise earlier text would come
		// before this header.
		tmp.setLength(0);
		tmp.append("REQ:ACTION\n");
		
		if(mType != null) {
			tmp.append("Type:");
			tmp.append(mType);
			tmp.append("\n");
		}
		
		tmp.append("SeqId:");
		tmp.append(mSeqId);
		tmp.append("\n");
		
		if(mFileName != null) {
			tmp.append("FileName:");
			tmp.append(mFileName);
			tmp.append("\n");
		}
		
		if(mHost != null) {
			tmp.append("Host:");
			tmp.append(mHost);
			tmp.append("\n");
		}
		
		// A zero or negative length omits the FileLen line entirely.
		if(mFileLen > 0) {
			tmp.append("FileLen:");
			tmp.append(mFileLen);
			tmp.append("\n");
		}
		
		if(mAction != null) {
			tmp.append("Action:");
			tmp.append(mAction);
			tmp.append("\n");
		}
		
		if(mValue != null) {
			tmp.append("Value:");
			tmp.append(mValue);
			tmp.append("\n");
		}
		
		if(mExtra != null) {
			tmp.append("Extra:");
			tmp.append(mExtra);
			tmp.append("\n");
		}
		
		return writeHeader(out, tmp, pendingList);
	}

	@Override
	public String toString() {
		return "ActionMsg [mFileName=" + mFileName + ", mType=" + mType
				+ ", mAction=" + mAction + ", mValue=" + mValue + ", mExtra="
				+ mExtra + ", mFileLen=" + mFileLen + ", mHost=" + mHost
				+ ", mSeqId=" + mSeqId + ", mFlags=" + mFlags + "]";
	}

	@Override
	ActionMsg castActionMsg() {
		return this;
	}

}
