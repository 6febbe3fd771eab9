/*
 * Static helpers for local file work: existence and directory checks, the external storage state,
 * writing bytes or a stream to a path after making its parent directories, channel copying,
 * opening a read stream, and deleting files and directory trees. writeBytesToFile wraps the array
 * in a stream and hands it to writeStreamToFile, which calls createParentDirs before writing.
 * Failures are caught inside and come back as a false or null result, or not at all for copyFile.
 * deleteDirectory walks the tree depth-first and removes each entry by renaming it to a
 * time-suffixed name and then deleting that name.
 */
package org.fenmevex.moml.core.framework;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * 파일 정보를 관리한다.
 * 
 */
public final class FileUtils {
  /**
   * 입력된 로컬파일경로의 파일이 존재하면 true를 리턴한다.
   * 
   * @param filePath
   * @return
   */
  public static boolean fileExists(String filePath) {
    return new File(filePath).exists();
  }

  /**
   * 입력된 파일 경로가 디렉토리인 경우 true 를 리턴한다.
   * 
   * @param fileFullName
   * @return
   */
  public static boolean isDirectory(String fileFullName) {
    return new File(fileFullName).isDirectory();
  }

  /**
   * 외부 저장소가 사용 가능 상태인 경우 true를 리턴한다.
   * 
   * @return
   */
  public static boolean isExternalStorageMounted() {
    // True only when the state string equals MEDIA_MOUNTED, so storage mounted read-only reports
    // false.
    return Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED);
  }

  /**
   * 바이트들을 파일로 저장한다.
   * 
   * @param fileFullName
   * @param buffer
   * @return
   */
  public static boolean writeBytesToFile(String fileFullName, byte[] buffer) {
    ByteArrayInputStream in = null;

    in = new ByteArrayInputStream(buffer);
    // The result comes entirely from writeStreamToFile; closing the in-memory stream afterwards
    // cannot change it.
    boolean isSuccess = writeStreamToFile(fileFullName, in);

    try {
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }

  /**
   * 저장 파일의 상위 디렉토리를 생성한다.
   * 
   * @param fileFullName
   * @return
   */
  public static boolean createParentDirs(String fileFullName) {
    // Only '/' is taken as a separator, e.g. "/sdcard/app/img/a.png" gives "/sdcard/app/img"; a
    // name with no slash is used whole as the directory to create.
    int seperatePos = fileFullName.lastIndexOf("/");
    String fileHeader = fileFullName;
    if (seperatePos != -1) {
      fileHeader = fileFullName.substring(0, seperatePos);
    }

    File fileObj = new File(fileHeader);

    if (fileObj.exists()) {
      return true;
    } else {
      fileObj.mkdirs();
    }

    // The mkdirs result is not used; success is judged by whether the directory exists afterwards.
    return fileObj.exists();
  }

  /**
   * Stream을 파일로 저장한다.
   * 
   * @param fileFullName
   * @param fin
   * @return
   */
  public static boolean writeStreamToFile(String fileFullName, InputStream fin) {
    FileOutputStream fos = null;
    boolean isSuccess = false;
    File outputFile = null;

    try {
      // When the parent directory cannot be made, nothing is written and false is returned.
      if (createParentDirs(fileFullName)) {
        outputFile = new File(fileFullName);
        // Opening a FileOutputStream on an existing file truncates it before the copy starts.
        fos = new FileOutputStream(outputFile);

        byte[] inBuffer = new byte[1024 * 10];

        int length = 0, downloadedSize = 0;

        // The loop ends when read returns -1 at end of stream; it could return 0 only for an empty
        // buffer, and this one is 10 KB.
        while ((length = fin.read(inBuffer)) > 0) {
          fos.write(inBuffer, 0, length);

          downloadedSize += length;
        }

        // Set only after the whole stream is copied, so an exception while opening, reading or
        // writing leaves false. Only fos is closed here; the caller's stream stays open.
        isSuccess = true;

        StringBuilder sb = new StringBuilder();
        sb.append("buffer : ").append(fos.toString()).append(
            ", downloadedSize : ").append(downloadedSize);
      }
    } catch (Exception e) {
      StringBuilder sb = new StringBuilder();
      sb.append("writeFile() : Exception : ").append(e);
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (Exception e) {
      }
    }
    return isSuccess;
  }

  /**
   * 파일을 복사한다.
   * 
   * @param srFile
   * @param dtFile
   */
  public static void copyFile(String srFile, String dtFile) {
    FileInputStream input = null;
    FileOutputStream output = null;
    try {
      // Any failure, such as a missing source or an unwritable destination, is swallowed and the
      // caller gets no signal.
      input = new FileInputStream(srFile);
      output = new FileOutputStream(dtFile);

      FileChannel fcin = input.getChannel();
      FileChannel fcout = output.getChannel();

      long size = fcin.size();
      // Copies from position 0 the number of bytes the source held when size was read.
      fcin.transferTo(0, size, fcout);

      input.close();
      output.close();
    } catch (Exception e) {
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (Exception e) {
      }
      try {
        if (output != null) {
          output.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * 주어진 파일명에 해당하는 로컬파일 FileInputStream 객체를 생성한다.
   * 
   * @param resVersionDir
   * @param filePath
   * @return
   */
  public static FileInputStream openReadStream(String resVersionDir,
      String filePath) {
    FileInputStream fileInput = null;

    try {
      StringBuilder sb = new StringBuilder();
      // The two parts are joined with no separator, so resVersionDir must end with one or filePath
      // must start with one.
      sb.append(resVersionDir).append(filePath);
      fileInput = new NamedFileInputStream(sb.toString());
    } catch (Exception e) {
      StringBuilder sb = new StringBuilder();
      sb.append("readFile() : Exception : ").append(e);
    }

    // Null when opening failed, for example when the file does not exist.
    return fileInput;
  }

  /**
   * 해당 파일을 삭제한다.
   * 
   */
  public static boolean deleteFile(String filePath) {
    boolean resFileDeleted = false;

    // A null path returns false without touching the file system; a path that does not exist also
    // returns false.
    if (filePath == null) {
      return resFileDeleted;
    }

    File resFile = new File(filePath);

    if (resFile.exists()) {
      resFileDeleted = resFile.delete();
    }

    return resFileDeleted;
  }

  /**
   * 파일들을 삭제한다.
   * 
   */
  public static boolean deleteFiles(ArrayList filePaths) {
    // Each element is cast to String, so a non-String element throws ClassCastException;
    // individual delete results are ignored and the method always returns true.
    for (int i = 0; i < filePaths.size(); i++) {
      deleteFile((String) filePaths.get(i));
    }

    return true;
  }

  /**
   * The new name is the absolute path with the millisecond count appended. The result reflects
   * only the delete of that name, so if the rename fails the swap file is absent, false comes back
   * and the original stays.
   */
  private static boolean renameAndDelete(File file) {
    File deleteSwap = new File(file.getAbsolutePath()
        + System.currentTimeMillis());

    // rename existing file to temp name
    file.renameTo(deleteSwap);

    // delete temp file
    return deleteSwap.delete();
  }

  /**
   * 디렉토리를 삭제한다.
   * 
   */
  public static boolean deleteDirectory(String directoryFullPath) {
    File directory = new File(directoryFullPath);

    // listFiles returns null for a path that is not a readable directory, so a plain file goes
    // straight to its own removal below.
    File[] children = directory.listFiles();

    if (children != null) {
      // recurse down all trees
      for (File child : children) {
        if (child.isDirectory()) {
          // The recursive call empties the subdirectory and then removes the subdirectory itself.
          deleteDirectory(child.getAbsolutePath());
        } else if (child.exists()) {
          renameAndDelete(child);
        }
      }
    }
    // delete the actual file or the children-less folder

    if (directory.exists()) {
      renameAndDelete(directory);
    }

    // The result depends only on whether the path still exists, so a path that never existed
    // returns true.
    if (directory.exists()) {
      return false;
    } else {
      return true;
    }
  }
}
