// Stand-in for the Luban image compressor (top.zibin:luban), which is not served here.
package top.zibin.luban;

/**
 * Gives the name of the compressed file.
 */
public interface OnRenameListener {
    String rename(String filePath);
}
