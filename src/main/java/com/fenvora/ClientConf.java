/*
 * Parses an XML file once into a DOM root and answers each setting lookup with the text of the
 * first element of that tag name anywhere beneath the root.
 */
package com.fenvora;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 配置文件：根元素下每个设置一个子元素
 */
public class ClientConf {

    private Element root;

    public ClientConf(String fileName) {
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
        } catch (Exception e) {
            System.out.println("ClientConf Error " + e.getMessage());
        }
    }

    public String getParamValue(String name) {
        // A null root from a failed parse, or no matching element, yields null.
        NodeList list = root == null ? null : root.getElementsByTagName(name);
        if (list == null || list.getLength() == 0) {
            return null;
        }
        return list.item(0).getTextContent();
    }
}
