/*
 * Copies photos into the app's photo folder as downscaled, rotated JPEGs through FileManagerExt,
 * and registers recorded audio files with the media store. Both copy methods return early when the
 * source is missing, create the folder if needed and delete any file already at the target before
 * copying. copyPhoto keeps the source's base name, while copyPhotoByRename uses a millisecond
 * timestamp name and returns it.
 */
package ph.welnemex.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class FileManager {

    /**
     * 사진을 jpg 확장자로 내 사진 폴더에 복사
     */
    public static void copyPhoto(String sourcePath, int _orientation) {
        File file = new File(sourcePath);

        // The extension is lowercased with a fixed Korean locale, so case folding does not depend
        // on the device locale.
        String ext = file.getName().substring(
                file.getName().lastIndexOf(".") + 1, file.getName().length())
                .toLowerCase(Locale.KOREA);

        // Only the text after the last dot is replaced, e.g. "img.JPEG" becomes "img.jpg".
        String fileName = file.getName().substring(0, file.getName().length() - ext.length()) + "jpg";
        String destPath = FilePathConst.MY_PHOTO_PATH;
        String toPath = FilePathConst.MY_PHOTO_PATH + "/" + fileName;

        File dirfile = new File(destPath);

        if (!FileManagerExt.fileIsLive(sourcePath))
            return;

        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }

        if (FileManagerExt.fileIsLive(toPath)) {
            // 파일이 있으면 파일 제거
            FileManagerExt.fileDelete(toPath);
        }

        // The copy result is not checked here; on failure imagefilecopy removes toPath, so no
        // partial file remains.
        FileManagerExt.imagefilecopy(sourcePath, toPath, _orientation);
    }

    /**
     * 사진을 날짜 기반 새 이름으로 내 사진 폴더에 복사
     * @return 새 파일명, 원본이 없거나 복사에 실패하면 ""
     */
    public static String copyPhotoByRename(String sourcePath, int _orientation) {
        File file = new File(sourcePath);

        String ext = file.getName().substring(
                file.getName().lastIndexOf(".") + 1, file.getName().length())
                .toLowerCase(Locale.KOREA);

        // createDateMiliName already ends in ".jpg", so the name is "myphoto_" plus a 17-digit
        // yyyyMMddHHmmssSSS stamp plus ".jpg". A name only repeats within the same millisecond,
        // and the delete below clears that case.
        String fileName = "myphoto_" + FileManagerExt.createDateMiliName(System.currentTimeMillis());
        String destPath = FilePathConst.MY_PHOTO_PATH;
        String toPath = FilePathConst.MY_PHOTO_PATH + "/" + fileName;

        File dirfile = new File(destPath);

        if (!FileManagerExt.fileIsLive(sourcePath))
            return "";

        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }

        if (FileManagerExt.fileIsLive(toPath)) {
            // 파일이 있으면 파일 제거
            FileManagerExt.fileDelete(toPath);
        }

        // Callers detect failure by the empty string, the same value returned for a missing
        // source.
        if (!FileManagerExt.imagefilecopy(sourcePath, toPath, _orientation))
            return "";

        return fileName;

    }


    /**
     * 녹음 파일을 미디어 스토어에 등록
     */
    public static void insertmediastore(Context context, String path) {
        String rec_dir = FilePathConst.FILE_PATH + "recordfiles";

        // From KitKat on, a scan of the single file is requested; older versions get
        // ACTION_MEDIA_UNMOUNTED for the whole folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + rec_dir + "/" + path)));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + rec_dir)));
        }

        File file = new File(rec_dir, path);
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, "samplemedia");
        // These flags make the file show up as a ringtone, notification, alarm and music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // Insert it into the database
        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Rows with the same DATA path are deleted first, so repeated calls for one file leave a
        // single row.
        context.getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(audioUri, values);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + rec_dir)));
        }
    }


}
