/*
 * Compresses one image with Luban, writing the result beside the original and naming it "luban"
 * plus the original file name.
 */
package com.valvano.hdgenius.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import top.zibin.luban.Luban;

public class MediaUtils {

    /**
     * 压缩图片
     */
    public static File compressPicture(Context context, String localPath) {
        File file = new File(localPath);
        // Stays null when Luban throws IOException, so callers must handle a null result.
        File uploadfile = null;
        try {
            // get() blocks until compression finishes; files of 100 KB or less are not compressed.
            List<File> fileList = Luban.with(context)
                    .setTargetDir(file.getParent())
                    .setFocusAlpha(true)
                    .setRenameListener(filePath -> "luban" + file.getName())
                    .ignoreBy(100)
                    .load(file)
                    .get();
            uploadfile = fileList.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uploadfile;
    }
}
