/*
 * Opens a locally downloaded file through Utils.openFile, passing the file's absolute path and the
 * stored context.
 */
package com.valtario.poiprasefile;

import android.content.Context;

import com.valtario.common.util.Utils;

import java.io.File;

/**
 * 打开下载到本地的知识库文档：交给系统中能阅读该类型文件的应用
 */
public class PosunPraseDocmentManager {

    private File file;
    private Context context;
    private String fileName;

    public PosunPraseDocmentManager(File file, Context context, String fileName) {
        this.file = file;
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Resolving to an absolute path first means the callee never receives a relative path.
     */
    public void getPraseTools() {
        Utils.openFile(file.getAbsolutePath(), context);
    }
}
