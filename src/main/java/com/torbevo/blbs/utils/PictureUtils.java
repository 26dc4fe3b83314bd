package com.torbevo.blbs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {

    /**
     * Throws on a missing source and returns null for an empty target path or a failed write. The
     * target always ends in .jpg: "a/b.png" becomes "a/b.jpg", "a/b" becomes "a/b.jpg".
     */
    public static File bitmapCompress(File file, String compressPath) {
        if (file == null || !file.exists()) {
            throw new RuntimeException("图片文件不存在");
        }
        if (TextUtils.isEmpty(compressPath)) {
            return null;
        }
        if (compressPath.contains(".")) {
            compressPath = compressPath.substring(0, compressPath.lastIndexOf(".")) + ".jpg";
        } else {
            compressPath += ".jpg";
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 这个isjustdecodebounds很重要
        opt.inJustDecodeBounds = true;
        // Fills only outWidth and outHeight; no pixels are allocated on this pass.
        BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        // Sampling aims for at most 600x450.
        opt.inSampleSize = getSampleSize(opt.outWidth, opt.outHeight, 600, 450);
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.recycle();
        File first = new File(compressPath);
        FileOutputStream fos = null;
        try {
            if (!first.exists()) {
                first.createNewFile();
            }
            fos = new FileOutputStream(first);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            first = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // null when the file could not be written
        return first;
    }

    // 计算图片的缩放值
    private static int getSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int sampleSize_width = 1;
        int sampleSize_height = 1;
        while (outWidth > reqWidth) {
            outWidth /= 2;
            sampleSize_width *= 2;
        }
        while (outHeight > reqHeight) {
            outHeight /= 2;
            sampleSize_height *= 2;
        }
        if (sampleSize_width > sampleSize_height) {
            return sampleSize_width;
        } else {
            return sampleSize_height;
        }
    }

    /**
     * @param imgPath 图片路径
     * 判断图片是否需要压缩
     * @return 压缩后的图片路径，无需压缩时为原路径
     */
    public static String getFileisNeedcompress(String imgPath) {
        // Files over 1,048,576 bytes are recompressed at quality 70 into the cache directory and
        // checked again, each pass after the first at half the size, until one is small enough. A
        // missing file has length 0 and is returned as is; any exception returns the path last
        // passed in.
        try {
            File file = new File(imgPath);
            if (file.length() > 1024 * 1024) {
                File first;
                FileOutputStream fos;
                String getDiskCacheDir = PictureUtils.getDiskCacheDir(Utils.getContext()) + "/luban_disk_cache/";
                File c = new File(getDiskCacheDir);
                if (!c.exists()) {
                    c.mkdirs();
                }
                // The random part is added to the millisecond count as a number, not appended:
                // 1000 plus 5 gives "1005_11.jpg".
                first = new File(getDiskCacheDir, System.currentTimeMillis() + ((int) (Math.random() * 1000)) + "_11.jpg");
                if (!first.exists()) {
                    first.createNewFile();
                }

                BitmapFactory.Options opt = new BitmapFactory.Options();
                // a file this method wrote already had quality 70: only a smaller size shrinks it
                opt.inSampleSize = c.equals(file.getParentFile()) ? 2 : 1;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opt);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 质量压缩方法，以70的质量把压缩后的数据存放到baos中
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                bitmap.recycle();
                fos = new FileOutputStream(first);
                try {
                    fos.write(baos.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                baos.close();
                return getFileisNeedcompress(first.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgPath;
    }

    /**
     * 获得缓存目录
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        // External cache is used when storage is mounted or is not removable; otherwise the
        // internal cache directory.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())) {
            //外部存储可用
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            //外部存储不可用,获得内部存储缓存目录(应用本身的包目录下面的)
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
}
