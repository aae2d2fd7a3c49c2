/*
 * Static helpers for an Android app's file handling: moving, creating and deleting files and
 * directories, copying streams and byte arrays to and from files, reading and writing
 * comma-separated FlightInfo records, and keeping the system media database in step with photos
 * and videos. Disk helpers report results either as booleans or as the SUCCESS/FAILED codes. The
 * byte and stream writers call checkParentPath first, so a missing parent directory is made before
 * a stream opens. writeFlightInfo writes the twelve-field line that readTxtData parses back, so
 * the two must change together. The MediaStore helpers insert, announce or delete rows by path or
 * by numeric id, and no state is kept between calls.
 */
package com.lanvaria.normalwifi.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.lanvaria.normalwifi.bean.FlightInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileUtil {
    /**
     * Size of the buffer streamToFile reads into: 32768 bytes, so each loop pass writes at most 32
     * KiB.
     */
    private static final int BUF_SIZE = 32768;

    /**
     * Status codes returned by createDir, removeDir, streamToFile and the bytesToFile and
     * stringToFile writers, in place of booleans.
     */
    public static final int FAILED = -1;
    public static final int SUCCESS = 0;

    /**
     * Moves one regular file into the directory destPath and keeps its name, so
     * moveFile("/a/x.jpg", "/b") yields "/b/x.jpg". The destination directory is created with any
     * missing parents. The method returns false when the source is not an existing regular file,
     * when the directory cannot be made, or when File.renameTo refuses the move.
     */
    public static boolean moveFile(String sourcePath, String destPath) {
        File sourceFile = new File(sourcePath);
        if(!(sourceFile.exists() && sourceFile.isFile())){
            return false;
        }

        File destFile = new File(destPath);
        if(!(destFile.exists() || destFile.mkdirs())){
            return false;
        }

        return sourceFile.renameTo(new File(destPath + File.separator + sourceFile.getName()));
    }

    /**
     * Deletes a file, or a directory tree depth-first. Children go before their parent because
     * File.delete only removes empty directories. Only the result of the final delete on the given
     * file is returned, so a child that could not be removed shows up as false from the parent's
     * delete.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            // listFiles returns null when the path cannot be listed; that case falls straight
            // through to the delete below.
            File[] files = file.listFiles();
            if(null != files && files.length > 0) {
                for (File value : files) {
                    deleteFile(value);
                }
            }
        }

        return file.delete();
    }

    public static String getMIMEType(String fileName) {
        String type;
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("mp4") || end.equals("avi") || end.equals("3gp") || end.equals("rmvb")) {
            type = "video";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("txt") || end.equals("log") ) {
            type = "text";
        } else {
            type = "*";
        }
        type += "/*";
        return type;
    }

    /**
     * Moves the contents of sourcePath into destPath recursively, then deletes the emptied source
     * directory. Files go through moveFile, and subdirectories recurse into a matching path, so
     * /a/sub/x.jpg moved from /a to /b ends as /b/sub/x.jpg. The first failure returns false, and
     * entries already moved stay at the destination.
     */
    public static boolean moveDirectory(String sourcePath, String destPath) {
        File sourceDir = new File(sourcePath);
        if (!(sourceDir.exists() && sourceDir.isDirectory())) {
            return false;
        }

        File destDir = new File(destPath);
        if(!(destDir.exists()||destDir.mkdirs())){
            return false;
        }

        File[] files = sourceDir.listFiles();
        if (null != files) {
            // Starts false, so an entry that is neither a file nor a directory fails the move if
            // it comes first; later such entries inherit the previous entry's result.
            boolean flag = false;
            for (File value : files) {
                if (value.isFile()) {
                    flag = moveFile(value.getAbsolutePath(), destDir.getAbsolutePath());
                } else if (value.isDirectory()) {
                    flag = moveDirectory(value.getAbsolutePath(), destDir.getAbsolutePath() + File.separator + value.getName());
                }

                if (!flag) {
                    Log.e("FileUtil", "move file failed.");
                    return false;
                }
            }
        }

        // Reached only when every entry moved or the listing was null; deleteFile still recurses
        // if anything is left.
        return deleteFile(sourceDir);
    }

    /**
     * Asks an already connected MediaScannerConnection to index filePath, and does nothing for a
     * null connection. Anything not flagged as video is scanned as image/jpeg, whatever its real
     * format.
     */
    public static void scanFile(MediaScannerConnection mediaScanner, String filePath, boolean isVideo){
        if(null != mediaScanner){
            if(isVideo) {
                mediaScanner.scanFile(filePath, "video/*");
            }else{
                mediaScanner.scanFile(filePath, "image/jpeg");
            }
        }
    }

    /**
     * From Android N on, file Uris may not be handed to other apps, so a FileProvider content Uri
     * is built instead. The authority string must match the provider declared in the manifest, or
     * getUriForFile throws. Older versions get a plain file Uri.
     */
    public static Uri getUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.lanvaria.normalwifi.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * Replaces uri with the result of the AppUtils lookup for the same file, choosing the video,
     * image or audio lookup from the MIME type the resolver reports for uri. If uri is null or
     * empty, its type is unknown, or the type is in none of the three families, the given uri
     * comes back unchanged.
     */
    public static Uri getMediaStoreUri(Context context, Uri uri, File file){
        ContentResolver contentResolver = context.getContentResolver();
        if(null != uri && !TextUtils.isEmpty(uri.toString())) {
            String type = contentResolver.getType(uri);

            if (!TextUtils.isEmpty(type)) {
                if (type.contains("video/")){
                    uri = AppUtils.getVideoContentUri(context, file);
                }else if (type.contains("image/")){
                    uri = AppUtils.getImageContentUri(context, file);
                }else if (type.contains("audio/")){
                    uri = AppUtils.getAudioContentUri(context, file);
                }
            }
        }

        return uri;
    }

    /**
     * Path form of createDir, with the same return codes.
     */
    public static int createDir(String filesDir){
        return createDir(new File(filesDir));
    }

    /**
     * Makes sure dirFile exists as a directory. An existing directory returns SUCCESS at once. A
     * regular file at that path is deleted first so that mkdirs can use the name. mkdirs also
     * creates missing parents, and FAILED is returned only when it reports false.
     */
    public static int createDir(File dirFile){
        int nRet = SUCCESS;
        if (dirFile.exists() == true) {
            if (dirFile.isDirectory() == false) {
                // The delete result is not checked; if it fails, the file still exists, mkdirs
                // below returns false and the method returns FAILED.
                dirFile.delete();
            }
            else {
                return nRet;
            }
        }
        if (dirFile.mkdirs() == false) {
            nRet = FAILED;
        }
        return nRet;
    }

    public static int removeDir(String filesDir){
        return removeDir(new File(filesDir));
    }
    /**
     * Deletes dirFile and everything under it. A path that does not exist counts as SUCCESS.
     * Failures on children are not collected. Only the final delete of dirFile decides the code,
     * and that delete fails if any child survived, because a directory that is not empty cannot be
     * removed.
     */
    public static int removeDir(File dirFile){
        int nRet = SUCCESS;
        if (dirFile.exists() == false) {
            //直接删除成功
            return nRet;
        }
        if (dirFile.isDirectory() == true) {
            File[] files = dirFile.listFiles();
            if (files != null ) {
                for (File subFile : files) {
                    if (subFile.isDirectory()) {
                        removeDir(subFile);
                    }
                    else {
                        subFile.delete();
                    }
                }
            }
        }
        if (dirFile.delete() == false) {
            nRet = FAILED;
        }
        return nRet;
    }
    public static void checkParentPath(String destFilePath){
        checkParentPath(new File(destFilePath));
    }
    /**
     * Creates the missing parent directory of destFile through createDir. The result code is
     * dropped, so a failure only shows later, when the file stream cannot be opened. A path with
     * no parent, such as a bare name, is left alone.
     */
    public static void checkParentPath(File destFile){
        File parent = destFile.getParentFile();
        // isDirectory is false both for a missing parent and for a regular file at that path;
        // createDir handles the second case by deleting the file.
        if(parent!=null && !parent.isDirectory()){
            createDir(parent);
        }
    }
    public static int streamToFile(String destFilePath, InputStream inputStream,boolean append){
        return streamToFile(new File(destFilePath),inputStream,append);
    }
    /**
     * 输入流内容写入到文件里
     * @param destFile
     * @param inputStream
     * @param append 追加则为true
     * @return
     */
    public static int streamToFile(File destFile, InputStream inputStream,boolean append){
        FileOutputStream fos = null;
        // Parent directories are made before opening, so writing "/x/new/dir/f.bin" works when
        // only "/x" exists.
        checkParentPath(destFile);
        int nRet = SUCCESS;
        try{
            fos = new FileOutputStream(destFile,append);
            int len = -1;
            byte[] buffer = new byte[BUF_SIZE];
            // Copies until read returns -1. The caller's inputStream is read to its end but is not
            // closed here, so closing it is left to the caller.
            while((len = inputStream.read(buffer))!=-1){
                fos.write(buffer,0,len);
            }
            fos.flush();
        } catch (Exception e) {
            nRet = FAILED;
        } finally{
            if(fos!=null){
                try{
                    fos.close();
                }catch(Exception e){}
            }
        }
        return nRet;
    }

    /**
     * 把字节流写入到文件里面
     * @param destFile
     * @param bytes
     * @param off
     * @param len
     * @param append
     * @return
     */
    public static int bytesToFile(File destFile, byte[] bytes, int off, int len, boolean append){
        FileOutputStream fos = null;
        checkParentPath(destFile);
        int nRet = SUCCESS;
        try{
            // The null check sits inside try, so the finally block still runs; fos is still null
            // at that point, so nothing is closed.
            if(bytes==null){
                return FAILED;
            }
            // A len of zero or less is replaced by bytes.length, so a 10-byte array passed with
            // off 0 and len 0 writes all 10 bytes.
            if(len<=0){
                len = bytes.length;
            }
            // With append false the file is truncated first, so a shorter write leaves none of the
            // old bytes behind.
            fos = new FileOutputStream(destFile,append);
            fos.write(bytes,off,len);
            fos.flush();
        } catch (Exception e) {
            nRet = FAILED;
        } finally{
            if(fos!=null){
                try{
                    fos.close();
                }catch(Exception e){}
            }
        }
        return nRet;
    }

    /**
     * 把字节流写入到文件里面
     * @param destFile
     * @param bytes
     * @param append
     * @return
     */
    public static int bytesToFile(File destFile, byte[] bytes, boolean append){
        return bytesToFile(destFile,bytes,0,bytes.length,append);
    }

    /**
     * 把字节流写入到文件里面，覆盖模式,不追加
     * @param destFile
     * @param bytes
     * @return
     */
    public static int bytesToFile(File destFile, byte[] bytes){
        return bytesToFile(destFile,bytes,0,bytes.length,false);
    }

    /**
     * Encodes the string with the platform default charset and overwrites destFile. fileToString
     * decodes with the same default, so the two round-trip on one device.
     */
    public static int stringToFile(File destFile, String string){
        return bytesToFile(destFile,string.getBytes());
    }
    /**
     * 把字节流写入到文件里面
     * @param destFilePath
     * @param bytes
     * @param off
     * @param len
     * @param append
     * @return
     */
    public static int bytesToFile(String destFilePath, byte[] bytes, int off, int len, boolean append){
        return bytesToFile(new File(destFilePath), bytes, off, len, append);
    }

    /**
     * 读取文件内容字节流
     * @param destFilePath
     * @param off 缓冲区的起始偏移
     * @param len 指定读取的大小，0表示全部
     * @return
     */
    public static byte[] fileToBytes(String destFilePath, int off, int len){
        return fileToBytes(new File(destFilePath), off, len);
    }
    /**
     * A len of 0 asks the main overload for the whole file.
     */
    public static byte[] fileToBytes(File destFile){
        return fileToBytes(destFile, 0, 0);
    }
    /**
     * Returns null when the file is missing or unreadable; otherwise it decodes the bytes with the
     * platform default charset.
     */
    public static String fileToString(File destFile){
        byte[] baFileString = fileToBytes(destFile);
        return baFileString != null ? new String(baFileString) : null;
    }
    /**
     * Reads len bytes from the start of destFile into a new array of length len, starting at index
     * off. A negative len, a missing file or any exception gives null. A len of 0 sizes the array
     * from available() on the newly opened stream.
     */
    public static byte[] fileToBytes(File destFile, int off, int len){
        InputStream is = null;
        try{
            byte[] buffer = null;
            if(len<0){
                return null;
            }
            if(!destFile.exists()){
                return null;
            }
            is = new FileInputStream(destFile);
            if(len==0){
                len=is.available();
            }
            buffer = new byte[len];
            // A single read call fills the buffer, and its return count is not checked, so any
            // bytes it did not deliver stay zero.
            is.read(buffer, off, len);
            return buffer;
        } catch (Exception e) {
        } finally{
            if(is!=null){
                try{
                    is.close();
                }catch(Exception e){}
            }
        }
        return null;
    }

    /**
     * 通过uri获取bitmap
     * @param uri
     * @param mContext
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) throws IOException {
        // Opens the content read-only through the resolver, so any provider Uri works, not only
        // files; a failure to open throws to the caller. BitmapFactory returns null for data it
        // cannot decode, and that null is returned as is.
        ParcelFileDescriptor parcelFileDescriptor =
                mContext.getContentResolver().openFileDescriptor(uri, "r");
        Bitmap loadedImage = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return loadedImage;
    }

    /**
     * Reads the Uri's content as text with the default charset and joins the lines with no
     * separator, so "a\nb" becomes "ab". A provider that returns a null stream makes
     * requireNonNull throw NullPointerException. try-with-resources closes the reader and the
     * stream either way.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static String readTextFromUri(Uri uri, Context context) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream =
                     context.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(Objects.requireNonNull(inputStream)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 通过uri删除文件
     * @param uri
     * @param mContext
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void deleteFile(Uri uri, Context mContext){
        // DocumentsContract.deleteDocument expects a document Uri from the Storage Access
        // Framework. A missing document is only logged, so the caller gets no sign of failure.
        if(null != uri) {
            try {
                DocumentsContract.deleteDocument(mContext.getContentResolver(), uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从文件中读取里面的数据
     * @param fileName  数据文件名称
     * @return
     */
    public static List<FlightInfo> readTxtData(String filePath,String fileName){
        // Builds one FlightInfo from each line that has at least twelve comma-separated fields, in
        // the order writeFlightInfo writes them. Shorter lines and blank lines are skipped, and
        // fields after the twelfth are ignored. A missing file or a field that fails to parse
        // stops the read at that point and returns what was collected so far. For example, if line
        // six has "abc" in the site field, only the records from lines one to five come back.
        List<FlightInfo> flightInfoList= new ArrayList<>();
        //打开数据文件
        String url = filePath+ File.separator+fileName;
        // Lines ending in "\r\n" from writeFlightInfo are accepted, since readLine strips both
        // characters. The reader is closed however the read ends.
        try(BufferedReader bufr = new BufferedReader(new FileReader(url))){
            boolean isRead = true;
            while(isRead){
                String line = bufr.readLine();
                if(line==null){
                    isRead = false;
                }else if(line.isEmpty()){
                    continue;
                }else {
                    String[] split = line.split(",");
                    FlightInfo mData = new FlightInfo();
                    // length > 11 means at least twelve fields, indices 0 to 11.
                    if(split.length>11){
                        mData.setfSDate(split[0]);//设置“日期”属性值
                        mData.setfSite(Integer.parseInt(split[1]));//设置“位置”属性值
                        mData.setfLongitude(Double.parseDouble(split[2]));//设置“经度”属性值
                        mData.setfLatitude(Double.parseDouble(split[3]));//设置“纬度”属性值
                        mData.setfTime(Integer.parseInt(split[4]));//设置“记录时长”属性值
                        mData.setfMaxSpeed(Integer.parseInt(split[5]));//设置“最大速度”属性值
                        mData.setfMaxHeight(Integer.parseInt(split[6]));//设置“最大高度”属性值
                        mData.setfMaxDistance(Integer.parseInt(split[7]));//设置“最大距离”属性值
                        mData.setfMaxSatellites(Integer.parseInt(split[8]));//设置“最大卫星数”属性值
                        mData.setfTotalTime(Integer.parseInt(split[9]));//设置“总计时长”属性值
                        mData.setfPhotoNum(Integer.parseInt(split[10]));//设置“照片数量”属性值
                        mData.setfVideoNum(Integer.parseInt(split[11]));//设置“视频数量”属性值
                        flightInfoList.add(mData);//将一条数据存入飞行数据集合
                    }
                }
            }
        }catch(Exception e){
        }
        return  flightInfoList;
    }

    /**
     * 将一项飞行数据写入文件
     * @param filePath
     * @param fileName
     * @param flightInfo
     */
    public static void writeTxtData(String filePath, String fileName, FlightInfo flightInfo, boolean append){

        String testData ="日期 = "+flightInfo.getfSDate()
                +",位置 = "+flightInfo.getfSite()+",经度 = "+flightInfo.getfLongitude()
                +",纬度 = "+flightInfo.getfLatitude()+",时间 = "+flightInfo.getfTime()
                +",速度 = "+flightInfo.getfMaxSpeed()+",高度 = "+flightInfo.getfMaxHeight()
                +",距离 = "+flightInfo.getfMaxDistance()+",卫星 = "+flightInfo.getfMaxSatellites()
                +",时长 = "+flightInfo.getfTotalTime()+",照片 = "+flightInfo.getfPhotoNum()
                +",视频 = "+flightInfo.getfVideoNum()+"\n";
        // Wraps the one record in a list and hands it to writeFlightInfo, which writes it as one
        // comma-separated line. append keeps writeFlightInfo's meaning: true truncates the file
        // and false adds to its end.
        List<FlightInfo> flightInfoList = new ArrayList<>();
        flightInfoList.add(flightInfo);
        writeFlightInfo(filePath, fileName, flightInfoList, append);
    }

    /**
     * Takes the same steps as writeTxtData: the record goes through writeFlightInfo to
     * filePath/fileName as one line per call.
     */
    public static void writeDebugTxtData(String filePath, String fileName, FlightInfo flightInfo, boolean append){

        String testData ="日期 = "+flightInfo.getfSDate()
                +",位置 = "+flightInfo.getfSite()+",经度 = "+flightInfo.getfLongitude()
                +",纬度 = "+flightInfo.getfLatitude()+",时间 = "+flightInfo.getfTime()
                +",速度 = "+flightInfo.getfMaxSpeed()+",高度 = "+flightInfo.getfMaxHeight()
                +",距离 = "+flightInfo.getfMaxDistance()+",卫星 = "+flightInfo.getfMaxSatellites()
                +",时长 = "+flightInfo.getfTotalTime()+",照片 = "+flightInfo.getfPhotoNum()
                +",视频 = "+flightInfo.getfVideoNum()+"\n";
        List<FlightInfo> flightInfoList = new ArrayList<>();
        flightInfoList.add(flightInfo);
        writeFlightInfo(filePath, fileName, flightInfoList, append);
    }

    /**
     * Writes each FlightInfo as one line of twelve comma-separated values ending in "\r\n", in the
     * field order readTxtData reads back. Only the last level of filePath is created, with mkdir
     * rather than mkdirs, so its parent must already exist. append is passed negated to
     * FileOutputStream. An empty list writes nothing, but with append true the file is still cut
     * to zero length.
     */
    public static void writeFlightInfo(String filePath, String fileName, List<FlightInfo> flightInfoList, boolean append){
        OutputStreamWriter osw = null;
        FileOutputStream fileOutputStream = null;
        try {
            String file = filePath + File.separator + fileName;
            File destDir = new File(filePath);
            if (!destDir.exists()) {
                if (!destDir.mkdir()) {
                    // IllegalAccessError is an Error, not an Exception, so the catch below does
                    // not take it; it leaves the method once the finally block has run.
                    throw new IllegalAccessError( "Create " + filePath + " failure.");
                }
            }
            File data_file = new File(file);
            if (!data_file.exists()) {
                try {
                    // A creation error is dropped here. FileOutputStream creates a missing file
                    // itself, and a real failure is raised when it opens, where the catch handles
                    // it.
                    data_file.createNewFile();
                } catch (IOException e) {
                }
            }
            // 为true时覆盖文件,否则追加
            fileOutputStream = new FileOutputStream(data_file, !append);
            osw = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(osw);
            for(int i = 0 ; i < flightInfoList.size(); i++) {
                FlightInfo mData = flightInfoList.get(i);
                // A record yields a line such as "D,3,113.5,22.5,60,12,100,500,9,300,4,1" followed
                // by CRLF, with the doubles printed by the default Double-to-String conversion.
                bufferedWriter.write(mData.getfSDate()
                        +","+mData.getfSite()+","+mData.getfLongitude()
                        +","+mData.getfLatitude()
                        +","+mData.getfTime()
                        +","+mData.getfMaxSpeed()
                        +","+mData.getfMaxHeight()
                        +","+mData.getfMaxDistance()
                        +","+mData.getfMaxSatellites()
                        +","+mData.getfTotalTime()
                        +","+mData.getfPhotoNum()
                        +","+mData.getfVideoNum()
                        +"\r\n");
            }
            bufferedWriter.flush();
            // Closing the BufferedWriter also closes osw and the file stream beneath it. The
            // finally block then closes them again, which has no further effect on streams already
            // closed.
            bufferedWriter.close();//将数据写到文件中
        } catch (Exception e) {
            // On failure the streams are closed and set to null here, so the finally block finds
            // null and skips them.
            e.printStackTrace();
            if(osw != null) {
                try {
                    osw.close();
                    osw = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(fileOutputStream != null){
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if(osw != null) {
                try {
                    osw.close();
                    osw = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 字符串写入SD卡内自定义的TXT文件中
     * @param filePath
     * @param fileName
     * @param dataStr
     * @param append 为true时覆盖文件,否则追加
     */
    public static void writeStringToSD(String filePath, String fileName, String dataStr, boolean append){
        // Follows the same open-and-write sequence as writeFlightInfo, for one string. Only the
        // last level of filePath is made, and "\r\n" is appended to dataStr, so "abc" is stored as
        // "abc" plus CRLF.
        OutputStreamWriter osw = null;
        FileOutputStream fileOutputStream = null;
        try {
            String file = filePath + File.separator + fileName;
            File destDir = new File(filePath);
            if (!destDir.exists()) {
                if (!destDir.mkdir()) {
                    throw new IllegalAccessError( "Create " + filePath + " failure.");
                }
            }
            File data_file = new File(file);
            if (!data_file.exists()) {
                try {
                    data_file.createNewFile();
                } catch (IOException e) {
                }
            }
            fileOutputStream = new FileOutputStream(data_file, !append);//根据传入参数添加文件写入内容
            osw = new OutputStreamWriter(fileOutputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(osw);
            String value = dataStr+"\r\n";
            bufferedWriter.write(value);
            bufferedWriter.flush();
            bufferedWriter.close();//将数据写到文件中
        } catch (Exception e) {
            e.printStackTrace();
            if(osw != null) {
                try {
                    osw.close();
                    osw = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(fileOutputStream != null){
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if(osw != null) {
                try {
                    osw.close();
                    osw = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Decodes the drawable resId, compresses it to PNG in memory, and appends the PNG bytes as
     * text to photo_data_3.txt under PathUtil.TXT_PATH. Each byte goes through
     * BufChangeHex.byteToBit and is followed by a space. The TXT_PATH directory must already
     * exist, since only the file is created here.
     */
    public static void writeImageBitsToSD(Context context, int resId){
        BufferedWriter bufferedWriter = null;
        try {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),resId);//根据资源生成Bitmap
            ByteArrayOutputStream baos = new ByteArrayOutputStream();//创建一个字节流存储图片的压缩数据
            bm.compress(Bitmap.CompressFormat.PNG,100,baos);//将位图压缩为图片,参数二JPEG为有损压缩,PNG为无损压缩
            InputStream is = new ByteArrayInputStream(baos.toByteArray());//生成一个输入流输出图片压缩数据
            ByteArrayOutputStream loadBytes = new ByteArrayOutputStream();
            int len = 0;
            // For a ByteArrayInputStream, available() is the full remaining length, so the buffer
            // holds the whole PNG and the loop copies it in one pass.
            int available = is.available();
            //建立字节缓冲区
            byte buffer[] = new byte[available];
            //循环取出流中的数据
            while((len = is.read(buffer)) != -1){
                loadBytes.write(buffer, 0, len);//将流写入ByteArrayOutputStream中
            }
            String file = PathUtil.TXT_PATH + File.separator + "photo_data_3.txt";
            File data_file = new File(file);
            if (!data_file.exists()) {
                try {
                    data_file.createNewFile();
                } catch (IOException e) {
                }
            }
            // Append mode, so each call adds another run of encoded bytes after the earlier ones
            // instead of replacing them.
            FileOutputStream fileOutputStream = new FileOutputStream(data_file, true);//追加写入文件
            OutputStreamWriter osw = new OutputStreamWriter(fileOutputStream);
            bufferedWriter = new BufferedWriter(osw);
            byte[] wbuf = loadBytes.toByteArray();
            //写入TXT文件
            for(int i=0; i<wbuf.length; i++) {
                bufferedWriter.write(BufChangeHex.byteToBit(wbuf[i])+" ");
                // One log line is written per byte, so the number of log entries equals the PNG's
                // size in bytes.
                Dbug.i("txtTEST","写入数据OK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only bufferedWriter is closed, and that also flushes and closes osw and
            // fileOutputStream beneath it.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();//将数据写到文件中
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Inserts a MediaStore row for mediaFile directly. Images are recorded as image/jpeg and
     * videos as video/mp4, whatever the file's real format, and both timestamps get the same
     * System.currentTimeMillis value. The DATA column holds the absolute path, which the
     * path-based delete helpers below match against.
     */
    public static void notificationGallery(File mediaFile, Context context, boolean isVideo){
        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, mediaFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaFile.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, current);
        values.put(MediaStore.MediaColumns.DATE_ADDED, current);
        values.put(MediaStore.MediaColumns.DATA, mediaFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, mediaFile.length());
        if(!isVideo) {
            values.put(MediaStore.Images.Media.DESCRIPTION, mediaFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }else{
            values.put(MediaStore.Video.Media.DESCRIPTION, mediaFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            Log.i("LocalRecord", "notificationGallery"+"getAbsolutePath : " + mediaFile.getAbsolutePath());
            Log.i("LocalRecord", "notificationGallery"+"length: " + mediaFile.length());
            Log.i("LocalRecord", "notificationGallery"+"getName: " + mediaFile.getName());
            context.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

    }

    /**
     * Announces mediaFile to the system. From KitKat on, it asks MediaScannerConnection to scan
     * the path and, once the scan reports the resulting Uri, broadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE for it. Before KitKat, it broadcasts ACTION_MEDIA_MOUNTED for
     * the parent directory. In every case, one more scan broadcast built from getUri follows at
     * once, without waiting for the asynchronous scan.
     */
    public static void notifyUpdate(Context m_context, File mediaFile, String type) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(m_context, new String[]{mediaFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setType(type);
                    intent.setData(uri);
                    m_context.sendBroadcast(intent);
                }
            });
        }
        else {
            // The data is the parent directory, not the file, so the mount broadcast names the
            // whole folder.
            String relationDir = mediaFile.getParent();
            File file = new File(relationDir);
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile()));
            intent.setDataAndType(intent.getData(), type);
            m_context.sendBroadcast(intent);
        }
        Intent scanIntent;
            // getUri gives a FileProvider content Uri from Android N on and a file Uri before
            // that.
            scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getUri(m_context, mediaFile));
        scanIntent.setDataAndType(scanIntent.getData(), type);
        m_context.sendBroadcast(scanIntent);
    }
    /**
     *  按文件路径删除相册数据库中对应的记录
     */
    public static void deleteVideoInAlbumDB(Context context , List<String> niv_Videos, boolean isVideo){
        // Runs one delete per path, removing the rows whose DATA column equals that path exactly.
        // isVideo picks the video table or the images table. An empty list deletes nothing, and
        // paths with no row are skipped without notice.
        ContentResolver contentResolver = context.getContentResolver();
        if(isVideo) {
            for (String niv_Video : niv_Videos) {
                String selection = MediaStore.Video.Media.DATA + "=?";
                contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        selection,
                        new String[]{niv_Video});
            }
        }else{
            for (String niv_Video : niv_Videos) {
                String selection = MediaStore.Images.Media.DATA + "=?";
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection,
                        new String[]{niv_Video});
            }
        }
    }
    /**
     *  按uri删除相册数据库中对应的记录,返回最后一次删除的行数
     */
    public static int deleteVideoInAlbumUri(Context context , List<Uri> niv_VideoUris, boolean isVideo){
        // Deletes each Uri's row by the numeric id that ContentUris.parseId reads from its last
        // path segment, so ".../video/media/42" deletes _ID LIKE "42", which with no wildcard
        // matches only id 42. The count returned comes from the last delete alone: for three Uris
        // where only the first matched, 0 is returned. An empty list or a null resolver gives -1.
        // A last segment that is not a number makes parseId throw.
        ContentResolver contentResolver = context.getContentResolver();
        if(contentResolver == null){
            return -1;
        }
        if(isVideo) {
            int row_i = -1;
            for (Uri uri : niv_VideoUris) {
                String selection = MediaStore.Video.Media._ID;
                String orgId = String.valueOf(ContentUris.parseId(uri));
                row_i = contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection+" LIKE ?", new String[]{orgId});
            }
            return row_i;
        }else{
            int row_i = -1;
            for (Uri uri : niv_VideoUris) {
                String selection = MediaStore.Images.Media._ID;
                String orgId = String.valueOf(ContentUris.parseId(uri));
                row_i = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection+" LIKE ?", new String[]{orgId});
            }
            return row_i;
        }
    }

    /**
     * Single-Uri form of the list version above, with the same id lookup and table choice. It
     * returns the number of rows deleted directly, or -1 when the resolver is null.
     */
    public  static int deleteVideoInAlbumUri(Context context , Uri niv_VideoUri, boolean isVideo){
        ContentResolver contentResolver = context.getContentResolver();
        if(contentResolver == null){
            return -1;
        }
        if(isVideo) {
            String selection = MediaStore.Video.Media._ID;
            String orgId = String.valueOf(ContentUris.parseId(niv_VideoUri));
            return contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection+" LIKE ?", new String[]{orgId});
        }else{
            String selection = MediaStore.Images.Media._ID;
            String orgId = String.valueOf(ContentUris.parseId(niv_VideoUri));
            return contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection+" LIKE ?", new String[]{orgId});
        }
    }
    /**
     *  按路径删除相册数据库中对应的记录
     * @param myDirectory
     */
    public static void deleteVideoInAlbum(Context context ,String myDirectory, boolean isVideo){
        // Runs two deletes on the chosen table: first every row whose DATA lies under myDirectory,
        // then the row whose DATA equals myDirectory itself, so passing a single file's path also
        // removes that file's row.
        if(isVideo) {
            String where = MediaStore.Video.Media.DATA + " like ?";
            // This removes the rows of the files under myDirectory: "/a/b" matches "/a/b/1.mp4" but
            // not "/a/bc.mp4". The exact path is removed below.
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{myDirectory + File.separator + "%"});
            String selection = MediaStore.Video.Media.DATA + "=?";
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    new String[]{myDirectory});
        }else{
            // Runs the same pair of deletes on the images table, with the same "/%" prefix rule.
            String where = MediaStore.Images.Media.DATA + " like ?";
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{myDirectory + File.separator + "%"});
            String selection = MediaStore.Images.Media.DATA + "=?";
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    new String[]{myDirectory});
        }
    }
}
