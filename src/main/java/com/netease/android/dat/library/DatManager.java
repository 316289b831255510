/*
 * Copies a data file from assets, a byte array or a stream into a folder under the app's external
 * files directory, then passes that file's path and a version string to a native library to build
 * and initialise a native object whose handle is kept in nativePtr. The constructor is private, so
 * instances come only from the create factories. importDat sets dirPath, which getKeyFileName then
 * joins with a file name, so the copy must run before any path is built. decryptDataFromDat and
 * destroy hand nativePtr back to native code, and the library is loaded when the class is first
 * initialised.
 */
package com.netease.android.dat.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatManager {

  private static final String TAG = DatManager.class.getSimpleName();

  /**
   * Appended to the external files path, so files are written under a folder such as
   * <externalFilesDir>/nedat.
   */
  private static final String DEFAULT_FILE_DIR_NAME = "/nedat";

  /**
   * Stays null until the first importDat call that gets valid arguments sets it.
   */
  private String dirPath;

  /**
   * Handle returned by nativeCreateDatManager and passed to each later native call; zero until
   * create sets it.
   */
  private long nativePtr;

  private DatManager() {}

  /**
   * Any failure, including opening the asset or a JNIException from the stream overload, is
   * wrapped in a new JNIException that carries the original message.
   */
  public static DatManager create(Context context, String assetFileName, String datFileName, String datVer) throws JNIException {
    try {
      InputStream inputStream = context.getResources().getAssets().open(assetFileName);
      return create(context, inputStream, datFileName, datVer);
    }catch (Exception e){
      throw new JNIException("DatManager create error: "+e.getMessage());
    }
  }

  public static DatManager create(Context context, byte[] datBytes, String datFileName, String datVer) throws JNIException {
    return create(context,new ByteArrayInputStream(datBytes), datFileName,datVer);
  }

  /**
   * The file is imported before nativeInit so that dirPath is set when getKeyFileName builds the
   * path passed to native code.
   */
  public static DatManager create(Context context, InputStream inputStream, String datFileName, String datVer) throws JNIException {
    DatManager manager = new DatManager();
    try {
      manager.importDat(inputStream,datFileName,context);
    } catch (RuntimeException e) {
      throw new JNIException("DatManager create error: "+e.getMessage());
    }
    manager.nativePtr = nativeCreateDatManager();
    // On a false result, destroy releases the native object before the exception is thrown.
    if(manager.nativeInit(manager.getKeyFileName(datFileName),datVer,context,manager.nativePtr)){
        return manager;
    }else{
      manager.destroy();
      throw new JNIException("DatManager init result is false");
    }
  }

  public void importDat(String assetFileName, String datFileName, Context context) throws JNIException{
    try{
      InputStream inputStream = context.getResources().getAssets().open(assetFileName);
      importDat(inputStream,datFileName,context);
    }catch (Exception e){
      throw new JNIException("DatManager create error: "+e.getMessage());
    }
  }

  public void importDat(byte[] datBytes, String datFileName, Context context){
    importDat(new ByteArrayInputStream(datBytes),datFileName,context);
  }

  /**
   * Returns without doing anything when the context or stream is null or the name is empty. I/O
   * errors are caught and logged rather than thrown.
   */
  public void importDat(InputStream inputStream, String datFileName, Context context){
    if(context == null || inputStream == null || TextUtils.isEmpty(datFileName)){
      return;
    }
    // The folder path is computed only once, and later imports reuse it.
    if(TextUtils.isEmpty(dirPath)){
      dirPath = context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + DEFAULT_FILE_DIR_NAME;
    }
    FileOutputStream fos = null;
    try {
      File dir = new File(dirPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File datFile = new File(dirPath, datFileName);
      // An existing file is deleted and recreated, so each import replaces the old content rather
      // than appending to it.
      if(datFile.exists()){
        datFile.delete();
      }
      datFile.createNewFile();
      fos = new FileOutputStream(datFile);
      // Copies in 10240-byte chunks until read returns -1 at the end of the stream.
      byte[] buffer = new byte[1024*10];
      int len;
      while ((len = inputStream.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
        fos.flush();
      }
      inputStream.close();
      fos.close();
    } catch (Exception e) {
      Log.e(TAG,"checkIfNeedSaveFile: "+e.getMessage());
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e1) {
          Log.e(TAG,"checkIfNeedSaveFile: "+e1.getMessage());
        }
      }
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          Log.e(TAG,"checkIfNeedSaveFile: "+e.getMessage());
        }
      }
    }
  }

  /**
   * For example, a dirPath of ".../nedat" and the name "a.dat" give ".../nedat/a.dat".
   */
  private String getKeyFileName(String datFileName){
    StringBuilder builder = new StringBuilder();
    builder.append(dirPath).append("/").append(datFileName);
    return builder.toString();
  }

  /**
   * The key name is treated as a file name under dirPath and resolved to a full path before the
   * call.
   */
  public String decryptDataFromDat(String keyName) throws JNIException{
    return nativeGetDataFromDatFile(getKeyFileName(keyName),nativePtr);
  }
  public void destroy() throws JNIException{
    nativeDestroy(nativePtr);
  }

  public String getDatVersion() throws JNIException{
    return nativeGetVersion();
  }

  public String getSDKVersion(){
    return "1.0.1";
  }

  /**
   * Builds the native version, a dash and the SDK version, for example "X-1.0.1". If the native
   * call throws, the result is "-1.0.1".
   */
  public String getFullSDKVersion(){
    String nativeVersion;
    try {
      nativeVersion = nativeGetVersion();
    } catch (JNIException e) {
      e.printStackTrace();
      nativeVersion = "";
    }
    return new StringBuilder()
        .append(nativeVersion)
        .append("-")
        .append(getSDKVersion()).toString();
  }

  private static native String nativeGetVersion() throws JNIException;

  private native boolean nativeInit(String datFile, String datVer,Context context, long ptr) throws JNIException;

  private static native long nativeCreateDatManager() throws JNIException;

  private native String nativeGetDataFromDatFile(String keyName, long ptr) throws JNIException;

  private native void nativeDestroy(long ptr) throws JNIException;

  static {
    // On Android, the name "nedat" resolves to libnedat.so.
    System.loadLibrary("nedat");
  }
}
