/*
 * Opens the file in append mode for each entry and closes it at once. The method is synchronized
 * so lines from threads sharing an instance don't interleave, and a failed write only prints to
 * standard output.
 */
package com.fenvora;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志：每条记录带日期，追加写入 LOG_FILE 指定的文件
 */
public class GdcaLog {

    private String fileName;

    public GdcaLog(String fileName) {
        this.fileName = fileName;
    }

    public synchronized void log(String msg) {
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg);
        } catch (Exception e) {
            System.out.println("GdcaLog Error " + e.getMessage());
        }
    }
}
