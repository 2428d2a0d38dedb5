/*
 * Builds one REQ:APPLIST header carrying its SeqId and action, with no body, and sends it in a
 * single write.
 */
package com.valvano.smartframe.innernet.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * REQ:APPLIST: asks the frame to start an app ("Play") or to send its apps ("GetAppInfos").
 */
final class AppListMsg extends BaseMsg {
	public String mAction;
	public String mPackageName;
	public String mClassName;

	public AppListMsg(String action, String packageName, String className) {
		super();
		mAction = action;
		mPackageName = packageName;
		mClassName = className;
	}

	@Override
	boolean writeToStream(OutputStream out, StringBuffer tmp,
			byte[] buffer, LinkedList<BaseMsg> pendingList) throws IOException {
		tmp.setLength(0);
		tmp.append("REQ:APPLIST\n");
		tmp.append("SeqId:").append(mSeqId).append("\n");
		tmp.append("Action:").append(mAction).append("\n");
		// Null names are left out, so GetAppInfos with no package or class sends only the REQ,
		// SeqId and Action lines.
		if(mPackageName != null) {
			tmp.append("PackageName:").append(mPackageName).append("\n");
		}
		if(mClassName != null) {
			tmp.append("ClassName:").append(mClassName).append("\n");
		}
		// writeHeader adds the closing blank line and lists the message as waiting for its REPLY.
		// Its true result means this message never goes back on the send queue.
		return writeHeader(out, tmp, pendingList);
	}
}
