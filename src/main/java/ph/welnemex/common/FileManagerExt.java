/*
 * File and folder helpers built on java.io.File: timestamped JPEG names, directory listings,
 * existence checks, create and delete, recursive delete and search, the first or last subfolder by
 * name, byte copy and move, and a downscale-and-rotate image copy. fileMove and imagefilecopy
 * close both streams on failure and, if the destination was opened, delete it. getFilesName and
 * getFileList return null when the path is not a directory.
 */
package ph.welnemex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 파일 및 폴더 관련 유틸
 */
public class FileManagerExt {
    /**
     * A new SimpleDateFormat is built on each call because the class is not thread-safe; it uses
     * the default time zone, and the result has 14 digits plus ".jpg".
     */
    public static String createDateName(long sysTime) {
        Date cDate = new Date(sysTime);
        String sFileName;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        sFileName = formatter.format(cDate) + ".jpg";
        return sFileName;
    }

    /**
     * Adds milliseconds, giving 17 digits plus ".jpg".
     */
    public static String createDateMiliName(long sysTime) {
        Date cDate = new Date(sysTime);
        String sFileName;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        sFileName = formatter.format(cDate) + ".jpg";
        return sFileName;
    }

    public static String[] getFilesName(String path) {
        File file = new File(path);
        if (!file.isDirectory())
            return null;
        String[] files = file.list();
        return files;
    }


    /**
     * 폴더 안의 파일명 목록
     * @param path 폴더 장소
     * @return 폴더가 아니면 null
     */
    public static String[] getFilesName(String path, FilenameFilter filter) {
        File file = new File(path);
        if (!file.isDirectory())
            return null;
        String[] files = file.list(filter);
        return files;
    }


    public static File[] getFileList(String path, FilenameFilter filter) {
        File file = new File(path);
        if (!file.isDirectory())
            return null;
        File[] files = file.listFiles(filter);
        return files;
    }


    /**
     * 파일이 있는지 확인
     * @param path 확인 file 장소
     */
    public static Boolean fileIsLive(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * file을 생성
     * @param filename 생성할 파일 경로와 이름
     */
    public static void fileMake(String filename) {
        File file = new File(filename);
        try {
            // createNewFile leaves an existing file as it is; a missing parent folder raises an
            // IOException, which is only printed.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 파일 삭제
     * @param path 삭제할 장소
     */
    public static void fileDelete(String path) {

        File fileTarget = new File(path);
        if (fileTarget.exists()) {
            fileTarget.delete();
        }
    }

    /**
     * 폴더와 하위 내용 삭제
     * @param path 삭제할 장소
     */
    public static void folderDelete(String path) {

        File fileTarget = new File(path);
        if (fileTarget.exists()) {
            // Children are removed depth-first so that each folder is empty before its own delete.
            for (File childFile : fileTarget.listFiles()) {
                if (childFile.isDirectory()) {
                    folderDelete(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
            fileTarget.delete();
        }
    }

    /**
     * 폴더에서 이름으로 파일 찾기
     * @param sourcePath 찾을 장소
     * @param filename 찾을 파일명
     * @return 없으면 null
     */
    public static File getFile(String sourcePath, String filename) {

        File fileTarget = new File(sourcePath);
        if (fileTarget.exists()) {
            // The search is depth-first in listFiles order, so the first match found wins, and
            // names are compared ignoring case.
            for (File childFile : fileTarget.listFiles()) {
                if (childFile.isDirectory()) {
                    File found = getFile(childFile.getAbsolutePath(), filename);
                    if (found != null) {
                        return found;
                    }
                } else {
                    if (childFile.getName().equalsIgnoreCase(filename)) {
                        return childFile;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }



    /**
     * 폴더가 있는지 확인 후 파일 존재여부 결과
     * @param sourcePath 폴더가 있는  장소
     * @return  파일이 존재하면 true 없으면 false
     */
    public static boolean chkExistFolder(String sourcePath) {

        File fileTarget = new File(sourcePath);


        if (fileTarget.exists()) {


            // Only plain files count, so a folder holding nothing but subfolders gives false.
            File[] files = fileTarget.listFiles(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    return f.isFile();
                }
            });

            if (files.length > 0) {

                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     *  sourcePath폴더 안의 하위 폴더를 이름순으로 정렬하여 확인
     * @param sourcePath 폴더가 있는 장소
     * @param first true:이름순 첫 폴더, false:이름순 마지막 폴더
     * @return 폴더명
     */
    public static String getFirstOrLastFolderName(String sourcePath, boolean first){

        File fileTarget = new File(sourcePath);
        if(fileTarget.exists()) {


            File[] files =  fileTarget.listFiles(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    return f.isDirectory();
                }
            });

            // The order is by string, not number, and ignores case. For example, folders "2", "10"
            // and "3" sort as "10", "2", "3", so first returns "10".
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File file1, File file2) {
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            });

            if (files.length > 0) {

                if (first){
                    return files[0].getName();
                }else{
                    return files[files.length - 1].getName();
                }
            } else {
                // An existing folder with no subfolders gives "", the same as a missing path.
                return "";
            }
        } else{
            return "";
        }
    }

    /**
     * 파일 복사
     * @param sourcePath 복사할 장소
     * @param destPath 복사할 목적지
     * @return 실패하면 false
     */
    public static boolean fileCopy(String sourcePath, String destPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourcePath);
            fos = new FileOutputStream(destPath);
            int readcount = 0;
            byte[] buffer = new byte[1024];

            // read returns -1 at end of stream, and only readcount bytes of each 1024-byte chunk
            // are written.
            while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, readcount);

            }

            fis.close();
            fos.close();
            return true;

        } catch (IOException e) {
            // Unlike fileMove, a failed copy leaves whatever was already written at destPath.
            e.printStackTrace();
            closeQuietly(fis);
            closeQuietly(fos);
            return false;
        }

    }

    /**
     * 파일 이동
     * @param sourcePath mv 장소
     * @param destPath target 목적지
     * @return 실패하면 false, 원본은 남고 목적지는 지움
     */
    public static boolean fileMove(String sourcePath, String destPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourcePath);
            fos = new FileOutputStream(destPath);
            int readcount = 0;
            byte[] buffer = new byte[1024];

            while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, readcount);

            }

            fis.close();
            fos.close();

            // 원본파일도 삭제해 줌!
            fileDelete(sourcePath);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(fis);
            closeQuietly(fos);
            // A non-null fos means destPath was opened and possibly truncated; if the source
            // failed to open, fos is still null and destPath is untouched.
            if (fos != null) {
                fileDelete(destPath);
            }
            return false;
        }

    }

    /**
     * 이미지를 최대 1280px로 줄이고 회전하여 jpg로 저장
     * @param sourcePath 복사할 장소
     * @param destPath 복사할 목적지
     * @return 실패하면 false, 목적지는 지움
     */
    public static boolean imagefilecopy(String sourcePath, String destPath, int orientation) {

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(sourcePath);
            fos = new FileOutputStream(destPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // This pass reads only the dimensions; the full decode below reopens the file by path.
            BitmapFactory.decodeStream(fis, null, options);

            int scale = 1;

            // The sample size is ceil(longest side / 1280). For example, a 4000x3000 image gives
            // 3.125, rounded up to 4, so it decodes at about 1000x750.
            if (options.outHeight > 1280 || options.outWidth > 1280) {
                double num = (double) Math.max(options.outHeight,
                        options.outWidth) / 1280;
                scale = (int) Math.ceil(num);
            }

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inPurgeable = true;
            tempOptions.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, tempOptions);

            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            float scaleRate;

            // The result is always scaled so its longest side is exactly 1280, which also enlarges
            // smaller images. Continuing the example, 1000x750 becomes 1280 wide and floor(750 *
            // 1.28) = 960 high.
            if (width > height) {
                scaleRate = (float) 1280 / width;
                bitmap = Bitmap.createScaledBitmap(bitmap, 1280,
                        (int) Math.floor(height * scaleRate), true);

            } else {
                // Portrait and square images are fitted by height instead.
                scaleRate = (float) 1280 / height;
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) Math.floor(width * scaleRate), 1280, true);

            }

            // The orientation value is passed through unchanged, after scaling.
            bitmap = ExifManager.GetRotatedBitmap(bitmap, orientation);

            // The output is always JPEG at quality 100, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            bitmap.recycle();

            fis.close();
            fos.close();
            return true;

        } catch (Exception e) {
            // Any failure, including a source that does not decode, is printed; the streams are
            // closed, the destination removed and false returned.
            e.printStackTrace();
            closeQuietly(fis);
            closeQuietly(fos);
            if (fos != null) {
                fileDelete(destPath);
            }
            return false;
        }

    }

    /**
     * Close errors are printed, not rethrown, so cleanup in a catch block cannot throw again.
     */
    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
