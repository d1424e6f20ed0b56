package kr.tj.modcom.util;

public class Path {

    /** The last '/' component: "http://h/a/b/x.tar" gives "x.tar". */
    public static String getFileName(String urlPath) {
        return urlPath.substring(urlPath.lastIndexOf('/') + 1);
    }

    /**
     * count '/' components starting at component start, joined by '/': ("/a/b/c/x", 3, 1) gives
     * "c". Components out of range are left out.
     */
    public static String getSubFolder(String path, int start, int count) {
        String[] parts = path.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < start + count && i < parts.length; i++) {
            if (sb.length() > 0) sb.append('/');
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
