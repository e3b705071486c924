/*
 * Reads a whole text file into one string, and writes a string to a file, replacing what the file
 * held.
 */
package com.calnoro.shijian;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 *
 * 名称：读写文件操作
 */

class FileHelper {

    /**
     * 读取文件
     *
     * @param filePath 文件路径
     * @return 文件内容，每行以换行结尾
     */
    public String readFile(String filePath) {
        // On an IOException the text read so far is returned, which is empty if the file could not
        // be opened.
        StringBuffer result = new StringBuffer("");

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = "";
            // Each line gets "\n" appended, so a file holding "a" and "b" without a final newline
            // comes back as "a\nb\n".
            while ((line = reader.readLine()) != null) {
                result.append(line + "\n");
            }
            reader.close();
        } catch (IOException e) {

        }
        return result.toString();
    }

    /**
     * 将一段文字写入到一个文本文件中
     *
     * @param filePath 文件路径
     * @param data 写入的内容
     */
    public void writeFile(String filePath, String data) {
        BufferedWriter writer = null;
        try {
            // FileWriter truncates an existing file, so data replaces its contents; a failure only
            // prints "error".
            writer = new BufferedWriter(new FileWriter(filePath));
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            System.out.println("error");
        }
    }
}
