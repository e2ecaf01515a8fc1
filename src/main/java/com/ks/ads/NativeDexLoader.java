/*
 * Loads Egret runtime classes from runtime-dex.jar in the app's files directory through a
 * DexClassLoader. The loader's native library path is nativeLibraryDir, extended with in-APK
 * library paths when the libraries were not extracted. The three getters call load lazily while
 * initialized is false. load sets initialized only after the loader is built and the NativeKey and
 * NativePlayer lookups succeed, so after a failure each getter tries again.
 */
package com.ks.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeDexLoader
{
  /**
   * Set by markForceLoad; nothing in this class reads it.
   */
  private static boolean forceLoadDone = false;
  private static boolean initialized = false;
  private static Class<?> nativeKeyClass;
  private static Class<?> nativePlayerClass;
  private static Class<?> versionControllerClass;

  // Appends the in-APK library path for every ABI that has an uncompressed libegret.so
  private static boolean appendNativeLibPath(String pathStr,String[] abis, StringBuilder builder)
  {
    boolean success = false;
    ZipFile zipFile = null;
    try
    {
      // If the archive cannot be opened, the IOException is swallowed and false is returned,
      // leaving the builder unchanged.
      zipFile = new ZipFile(new File(pathStr), ZipFile.OPEN_READ);
      for (String abi : abis)
      {
        ZipEntry entry = zipFile.getEntry("lib/" + abi + "/libegret.so");
        // Only uncompressed (STORED) entries are added, since the "archive!/lib/abi" form names
        // libraries read in place from the APK.
        if ((entry != null) && (entry.getMethod() == ZipEntry.STORED))
        {
          // For example, "/data/app/x/base.apk" with "arm64-v8a" appends
          // ":/data/app/x/base.apk!/lib/arm64-v8a", using ':' as the separator on Android.
          builder.append(File.pathSeparator).append(pathStr).append("!/lib/").append(abi);
          success = true;
        }
      }
    }
    catch (IOException e) {}finally
    {
      try
      {
        if (zipFile != null)
        {
          zipFile.close();
          zipFile = null;
        }
      }
      catch (IOException ignored)
      {
      }
    }
    return success;
  }

  static Class<?> getNativeKeyClass(Context context)
  {
    if (!initialized) {
      load(context);
    }
    return nativeKeyClass;
  }

  static void markForceLoad()
  {
    forceLoadDone = true;
  }

  static Class<?> getNativePlayerClass(Context context) {
    if (!initialized) {
      load(context);
    }
    return nativePlayerClass;
  }

  private static String[] getSupportedAbis()
  {
    // From Marshmallow the list follows the running process's bitness, so a 32-bit process on a
    // 64-bit device gets only 32-bit ABIs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (android.os.Process.is64Bit()) {
        return Build.SUPPORTED_64_BIT_ABIS;
      }
      return Build.SUPPORTED_32_BIT_ABIS;
    }
    String abi = Build.CPU_ABI;
    String abi2 = Build.CPU_ABI2;
    // An empty CPU_ABI2 means there is no second ABI, which gives a one-element array.
    if (abi2.equals("")) {
      return new String[] { abi };
    }
    return new String[] { abi, abi2 };
  }

  static Class<?> getVersionControllerClass(Context context) {
    if (!initialized) {
      load(context);
    }
    return versionControllerClass;
  }

  private static String getNativeLibPath(Context context)
  {
    ApplicationInfo appInfo = context.getApplicationInfo();
    String nativeLibPath = appInfo.nativeLibraryDir;

    boolean isExtracted = false;

    // FLAG_EXTRACT_NATIVE_LIBS: native libraries are extracted to nativeLibraryDir
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || ((appInfo.flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0)) {
      isExtracted = true;
    }

    // The LOLLIPOP test always holds here, because isExtracted is false only from M onward.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (!isExtracted)) {
      String[] supportedAbis = getSupportedAbis();
      StringBuilder builder = new StringBuilder(nativeLibPath);
      boolean isSuccess = false;
      String[] splitSourceDirs = appInfo.splitSourceDirs;
      if ((splitSourceDirs != null) && (splitSourceDirs.length > 0) && (supportedAbis.length > 0)) {
        for (int i = 0; i < appInfo.splitSourceDirs.length; i++)
        {
          String splitSourceDir = appInfo.splitSourceDirs[i];
          boolean appended = appendNativeLibPath(splitSourceDir, supportedAbis, builder);
          // isSuccess takes each split's result, so the loop stops at the first split holding the
          // library. The base APK in sourceDir is tried only when no split did.
          isSuccess = appended;
          if (isSuccess) break;
        }
      }

      if (!isSuccess) {
        appendNativeLibPath(appInfo.sourceDir, supportedAbis, builder);
      }
      nativeLibPath = builder.toString();
    }
    return nativeLibPath;
  }

  private static void load(Context context)
  {
    // The dex jar and the optimised output both use the files directory; the jar must be there
    // before the first getter call.
    String cacheDir = context.getFilesDir().getAbsolutePath();
    String path = cacheDir + "/runtime-dex.jar";

    ClassLoader parentLoader = context.getClass().getClassLoader();
    try
    {
      DexClassLoader classLoader = new DexClassLoader(path, cacheDir, getNativeLibPath(context), parentLoader);

      // A missing NativeKey returns before the other lookups and leaves initialized false.
      try
      {
        nativeKeyClass = classLoader.loadClass("org.egret.egretnativeandroid.NativeKey");
      }
      catch (Exception e)
      {
        nativeKeyClass = null;
        Log.e("NativeDexLoader", " need dex format jar");
        e.printStackTrace();
        return;
      }
      try
      {
        nativePlayerClass = classLoader.loadClass("org.egret.runtime.launcherInterface.NativePlayer");
      }
      catch (Exception e)
      {
        nativePlayerClass = null;
        Log.e("NativeDexLoader", "need dex format jar");
        e.printStackTrace();
        return;
      }
      // A VersionController failure is tolerated: initialized still becomes true, and that getter
      // then returns null on every call.
      try
      {
        versionControllerClass = classLoader.loadClass("org.egret.launcher.versioncontroller1_0.VersionController");
      }
      catch (Exception e)
      {
        versionControllerClass = null;
        Log.e("NativeDexLoader", "need dex format jar.");
        e.printStackTrace();
      }
      initialized = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
