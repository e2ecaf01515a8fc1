package com.ks.ads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RuntimeDexExtractor {

    static boolean extractRuntimeDex(Context context) {
        NativeDexLoader.markForceLoad();

        String dirPath = context.getFilesDir().getAbsolutePath();
        File tempFile = new File(dirPath, "runtime-dex.jar_temp");

        if (tempFile.exists()) {
            tempFile.delete();
        }

        try {
            InputStream is = context.getAssets().open("runtime-dex.jar");
            FileOutputStream fos = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String tempHash = FileHasher.getFileHash(tempFile);
        File target = new File(dirPath, "runtime-dex.jar");

        if (target.exists()) {
            String existHash = FileHasher.getFileHash(target);
            if (existHash.equals(tempHash)) {
                tempFile.delete();
                return true;
            } else {
                target.delete();
            }
        }

        tempFile.renameTo(target);
        tempFile.setExecutable(true, false);
        return true;
    }
}
