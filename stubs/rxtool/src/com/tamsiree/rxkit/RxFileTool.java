// Stands in for RxTool's com.tamsiree.rxkit.RxFileTool (written from the app's callers).
package com.tamsiree.rxkit;

import java.io.File;

/**
 * 文件操作
 */
public class RxFileTool {

    /** 路径为空时返回 null */
    public static File getFileByPath(String filePath) {
        return RxDataTool.isNullString(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /** 删除文件 (不是目录) */
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    /** 清空目录中的内容, 目录本身保留 */
    public static boolean cleanCustomCache(File dir) {
        return dir != null && (!dir.exists() || deleteFilesInDir(dir));
    }

    private static boolean deleteFilesInDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return dir.isDirectory();
        boolean ok = true;
        for (File file : files) {
            if (file.isDirectory()) {
                ok &= deleteFilesInDir(file) && file.delete();
            } else {
                ok &= file.delete();
            }
        }
        return ok;
    }
}
