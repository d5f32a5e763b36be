/*
 * Immutable record of one multipart file part; NewHttpRequester reads its package-private fields
 * to write the part header and bytes.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * 上传的文件：表单字段名、文件名、内容和类型。
 */
public class FormFile {
    final String formName;
    final String fileName;
    final byte[] data;
    final String contentType;

    public FormFile(String formName, String fileName, byte[] data, String contentType) {
        this.formName = formName;
        this.fileName = fileName;
        this.data = data;
        this.contentType = contentType;
    }
}
