// Stand-in for the SenseID liveness SDK's FileUtil (not served): removes a result folder and what it holds.
package com.sensetime.senseid.sdk.liveness.interactive.common.util;

import java.io.File;

public class FileUtil {
    public static boolean deleteResultDir(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        return file.delete();
    }
}
