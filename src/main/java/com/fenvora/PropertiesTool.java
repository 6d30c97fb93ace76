/*
 * Loads a properties file once at construction and answers lookups, giving null for a missing key;
 * an unreadable file throws from the constructor.
 */
package com.fenvora;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 属性文件（ISO-8859-1 读入）
 */
public class PropertiesTool {

    private Properties props = new Properties();

    public PropertiesTool(String fileName) throws IOException {
        try (InputStream in = new FileInputStream(fileName)) {
            props.load(in);
        }
    }

    public String get(String key) {
        return props.getProperty(key);
    }
}
