/*
 * Builds one REQ:SETTING header with SeqId, Key and Value lines and no body. It registers the
 * message for its REPLY through writeHeader.
 */
package com.valvano.smartframe.innernet.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * REQ:SETTING: sets one of the frame's settings (language, time, time zone).
 */
final class SettingMsg extends BaseMsg {
	public String mKey;
	public String mValue;

	public SettingMsg(String key, String value) {
		super();
		mKey = key;
		mValue = value;
	}

	@Override
	boolean writeToStream(OutputStream out, StringBuffer tmp,
			byte[] buffer, LinkedList<BaseMsg> pendingList) throws IOException {
		tmp.setLength(0);
		tmp.append("REQ:SETTING\n");
		tmp.append("SeqId:").append(mSeqId).append("\n");
		tmp.append("Key:").append(mKey).append("\n");
		// Unlike AppListMsg, both lines are always written; a null key or value is appended as the
		// text null.
		tmp.append("Value:").append(mValue).append("\n");
		return writeHeader(out, tmp, pendingList);
	}
}
