/*
 * Static file helpers on java.io with no shared state: appending and overwriting text, copying and
 * moving by path, deleting, reading text, and creating a file along with its parent directories.
 * copy depends on readable, cut on copy, and append on ensureExist.
 */
package com.netease.am.util;

import android.os.Environment;
import android.text.TextUtils;

import com.netease.am.expose.MethodReserved;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class Files implements MethodReserved{
	
	/**
	 * Creates the file and its parents first, then opens it in append mode so earlier content is
	 * kept.
	 */
	public static void append(File file, String info) throws Exception {
		ensureExist(file);
		BufferedWriter os = new BufferedWriter(new FileWriter(file, true));
		try {
			os.write(info);
			os.flush();
		} finally {
			os.close();
		}
	}
	
	/**
	 * Identical paths throw before anything is touched. Returns null when desPath is blank or the
	 * source is missing or unreadable, or the target cannot be created. An existing target is deleted and rewritten.
	 */
	public static File copy(String srcPath, String desPath) throws IOException{
		if(srcPath != null && srcPath.equals(desPath)){
			throw new IOException("复制和剪切操作的目标路径不可与原路径相同");
		}
		File target = null;
		if(desPath != null && desPath.trim().length() != 0){
			File src = readable(srcPath);
			if(src != null){
				target = new File(desPath);
				
				if(target.exists()){
					target.delete();
				}
				
				if(target.getParentFile() != null){
					target.getParentFile().mkdirs();
				}
				if(target.createNewFile()){
	                int byteread = 0;  
	                byte[] buffer = new byte[8192];
	                FileInputStream srcStream = new FileInputStream(src);
	                FileOutputStream output = new FileOutputStream(target);
	                try {
						while ((byteread = srcStream.read(buffer)) != -1) {
						    output.write(buffer, 0, byteread); // 只写入实际读到的字节数
						}
						output.flush();
					} catch (IOException e) {
						throw e;
					} finally {
						srcStream.close();
						output.close();
					} 
				}else{
					return null;
				}
			}
		}
		return target;
	}
	
	/**
	 * The source is deleted only after copy returns a file, and the result of that delete is
	 * ignored; exceptions from copy pass through.
	 */
	public static File cut(String srcPath, String desPath) throws IOException{
		File target = null;
		if((target = copy(srcPath, desPath)) != null){
			//复制成功则删除
			new File(srcPath).delete(); 
		}
		return target;
	}
	
	/**
	 * Returns false for an empty path and for a file the process cannot write, without trying to
	 * delete it.
	 */
	public static boolean delete(String path){
		if(TextUtils.isEmpty(path)){
			return false;
		}
		File file = new File(path);
		if(file.canWrite()){
			return file.delete();
		}
		return false;
	}
	
	/**
	 * Overwrites instead of appending; a null file or null content writes nothing.
	 */
	public static void dumpText(File src, String content) throws IOException {
		if (src != null && content != null) {
			BufferedWriter os = new BufferedWriter(new FileWriter(src));
			try {
				os.write(content);
			} finally {
				os.close();
			}
		}
	}

	/**
	 * 仅将起止字节位置限制在文件长度以内，不修改文件
	 * @param from 起始字节处
	 * @param end 末尾字节处
	 */
	public static synchronized void empty(long from, long end, File file){
		from = Math.min(from, file.length());
		end = Math.min(end, file.length());
	}
	
	/**
	 * Returns true only if the path ends up as a regular file, so an existing directory gives
	 * false; any exception also gives false.
	 */
	public static boolean ensureExist(File file){
		// 建立父目录和空文件
		if (file == null) {
			return false;
		}
		try {
			File parentDir = file.getParentFile();
			if (parentDir != null && (!parentDir.exists()
					|| !parentDir.isDirectory())) {
				parentDir.mkdirs();
			}

			if (!file.isFile() || !file.exists()) {
				file.createNewFile();
			}

			return file.isFile() && file.exists();
		} catch (Exception e) {
		}

		return false;
	}

	public static File getExternalFile(String filepath) {
		return new File(Environment.getExternalStorageDirectory(), filepath);
	}
	
	/**
	 * Returns "" when the file is missing, not a regular file or unreadable, or when reading
	 * fails, so an empty file and a failure look the same.
	 */
	public static String readText(File file){
		String content = "";
		if(file != null && file.isFile() && file.canRead()){
			try {
				content = IOs.readAsString(new FileInputStream(file), "utf-8");
			} catch (Exception e) {}
		}
		return content;
	}
	
	/**
	 * Null gives false; otherwise returns the result of File.delete, with no write check, unlike
	 * delete(String).
	 */
	public static boolean delete(File file){
		if(file == null){
			return false;
		}
		
		return file.delete();
	}
	
	/**
	 * Returns the File only when the path is non-empty, exists and is readable; otherwise returns
	 * null.
	 */
	public static File readable(String path){
		File file = null;
		if(!TextUtils.isEmpty(path) && (file = new File(path)).exists() && file.canRead()){
			return file;
		}
		return null;
	}
}
