/*
 * Storage and file helpers for the browser: discovering storage roots and naming them, copying,
 * deleting, sorting and opening files. getLocalStorage fills the static storageName map from
 * getStorageDirectories, and getFileName reads that map, so volume names appear only after
 * getLocalStorage has run. copy and deleteFile recurse through directory trees. sort orders a list
 * in place by SortType, using getFileExt for type order. openFile and getIconRes both key off the
 * extension, treating a final part of five or more characters as no extension.
 */
package com.eldevio.file.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.eldevio.file.R;
import com.eldevio.file.model.SortType;
import com.eldevio.file.model.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class AppFileUtils {

    /**
     * Splits an absolute path into segments; the leading slash yields an empty first segment,
     * which does no harm since only the last one is read.
     */
    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");
    /**
     * Absolute root path to display name; null until getLocalStorage runs, and rebuilt on each of
     * its calls.
     */
    private static HashMap<String, String> storageName;

    public static String getFileName(Context context, File file) {
        // A null file gets the search-results label instead of a folder name.
        if (file == null) return context.getString(R.string.search_results);
        // Before getLocalStorage has run, every non-null file gets an empty name.
        if (storageName == null) return "";
        String path = file.getAbsolutePath();
        // Only storage roots are keys, so ordinary paths show their own name:
        // /storage/emulated/0/Download gives Download.
        if (!storageName.containsKey(path)) return file.getName();
        return storageName.get(path);
    }

    /**
     * Returns all available SD-Cards in the system (include emulated)
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    public static String[] getStorageDirectories(Context context) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Final set of paths
        final Set<String> availableDirectoriesPaths = new HashSet<>();
        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        // Without EMULATED_STORAGE_TARGET, Android M and later derive roots from the app's
        // external files dirs, and older versions use EXTERNAL_STORAGE or the fixed mount list.
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                // Roots of the app-specific external directories
                for (File file : context.getExternalFilesDirs(null)) {
                    // getExternalFilesDirs gives null entries for volumes that are not currently
                    // mounted.
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        // Cutting at Android/data keeps the trailing slash:
                        // /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0/.
                        path = path.substring(0, path.indexOf("Android/data"));
                        availableDirectoriesPaths.add(path);
                    }
                }
            } else {
                if (TextUtils.isEmpty(rawExternalStorage)) {
                    // Fall back to well-known mount points
                    availableDirectoriesPaths.addAll(Arrays.asList(getPhysicalPaths()));
                } else {
                    availableDirectoriesPaths.add(rawExternalStorage);
                }
            }
        } else {
            // Device has emulated storage; the last path segment may be the user id.
            String rawUserId = "";
            // The user-id suffix is only looked for from JELLY_BEAN_MR1 on; earlier versions add
            // the bare target.
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // If the external directory ends in a number, as in /storage/emulated/0, that 0 is
                // taken as the user id and appended to the target path.
                final String[] folders = DIR_SEPARATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                if (isDigit) {
                    rawUserId = lastFolder;
                }
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                availableDirectoriesPaths.add(rawEmulatedStorageTarget);
            } else {
                availableDirectoriesPaths.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            // The set drops exact duplicates only; the same path with and without a trailing slash
            // survives here and is merged later by getLocalStorage.
            Collections.addAll(availableDirectoriesPaths, rawSecondaryStorages);
        }
        return availableDirectoriesPaths.toArray(new String[availableDirectoriesPaths.size()]);
    }

    /**
     * Common mount points used when no environment variable names external storage; they are
     * returned without checking that they exist.
     */
    private static String[] getPhysicalPaths() {
        return new String[]{
                "/storage/sdcard0",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd"
        };
    }

    public static ArrayList<Storage> getLocalStorage(Context context) {
        String[] rootDirs = getStorageDirectories(context);
        ArrayList<Storage> volumes = new ArrayList<>();
        // The map is replaced before anything is added, so names from an earlier call never
        // survive.
        storageName = new HashMap<>();
        File homeDirectory = Environment.getExternalStorageDirectory();

        // The primary external directory is always the first entry and is labelled as phone
        // storage.
        Storage s = new Storage(context.getString(R.string.phone_storage), homeDirectory, R.drawable.ic_storage_phone);

        volumes.add(s);
        storageName.put(s.file.getAbsolutePath(), s.name);

        for (String rootDir : rootDirs) {
            // Stripping the slash lets /storage/emulated/0/ from getExternalFilesDirs match the
            // primary /storage/emulated/0 so it is not listed twice.
            if (rootDir.endsWith("/")) rootDir = rootDir.substring(0, rootDir.length() - 1);
            // Every other root, including guessed mount points, is labelled SD card.
            if (!storageName.containsKey(rootDir)) {
                s = new Storage(context.getString(R.string.sd_card), new File(rootDir), R.drawable.ic_storage_sd_card);
                volumes.add(s);
                storageName.put(s.file.getAbsolutePath(), s.name);
            }
        }
        return volumes;
    }

    public static String getFileSizeString(long size) {
        // Example: 1,572,864 bytes is 1536 KB and 1.5 MB, printing 1.50 MB; 512,000 bytes is 500
        // KB. The KB branch truncates rather than rounds, and String.format uses the default
        // locale, so the separator may be a comma.
        float kb = (float) size / 1024;
        float mb = kb / 1024;
        float gb = mb / 1024;
        if (gb >= 1) {
            return String.format("%.02f", gb) + " GB";
        } else if (mb >= 1) {
            return String.format("%.02f", mb) + " MB";
        } else {
            return (long) kb + " KB";
        }
    }

    /**
     * Copies source, whether a file or a tree, into destinationPath. Only the last level of the
     * destination is created. If the destination is an existing non-directory, nothing happens.
     * An error ends the copy partway and is thrown on to the caller.
     */
    private static void copy(String destinationPath, File source) {
        try {
            File dir = new File(destinationPath);
            if (!dir.exists()) dir.mkdir();
            else {
                // An existing non-directory at the destination ends the copy silently without
                // touching source.
                if (!dir.isDirectory()) return;
            }

            // A file is written to destinationPath/name, overwriting any existing file of that
            // name.
            if (!source.isDirectory()) {
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(destinationPath + "/" + source.getName())) {
                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream; only len bytes of the last chunk are
                    // written, so a partial final buffer is not padded.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }

                    out.flush();
                }
            } else {
                // A directory is recreated by name under the destination and each child copied
                // into it, so copying /a/photos into /b yields /b/photos with the same tree.
                File dirDestination = new File(destinationPath, source.getName());
                if (!dirDestination.exists()) dirDestination.mkdir();

                if (source.listFiles().length > 0) {
                    for (File f : source.listFiles()) {
                        copy(dirDestination.getAbsolutePath(), f);
                    }
                }
            }
        } catch (Exception e) {
            // Checked I/O errors are wrapped so callers need no throws clause; a failure deep in
            // the tree unwinds through every recursion level, leaving what was already copied in
            // place.
            throw new RuntimeException(e);
        }
    }

    /**
     * source is placed inside destination, not written over it.
     */
    public static void copyFile(File destination, File source) {
        copy(destination.getAbsolutePath(), source);
    }

    /**
     * A non-empty directory is emptied through its children first, then removed itself. Nothing
     * above the file is touched.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) return;

        try {
            // Children go first because File.delete does not remove a non-empty directory.
            if (file.isDirectory() && file.listFiles().length > 0) {
                for (File f : file.listFiles()) {
                    deleteFile(f);
                }
            }
            file.delete();
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no signal and the tree may be partly
            // deleted.
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place and returns the same list; a null list comes back as null.
     */
    public static ArrayList<File> sort(final ArrayList<File> files, final SortType type) {
        if (files != null) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File left, File right) {

                    // In NAME_R and TYPE_R files come before directories and names run Z to A;
                    // every other mode lists directories first, ordered A to Z by lowercased name.
                    switch (type) {
                        case NAME_R:
                            if (left.isDirectory() && right.isDirectory())
                                return right.getName().toLowerCase().compareTo(left.getName().toLowerCase());
                            if (right.isDirectory()) return -1;
                            if (left.isDirectory()) return 1;
                            return right.getName().toLowerCase().compareTo(left.getName().toLowerCase());
                        case TYPE:
                            if (left.isDirectory() && right.isDirectory())
                                return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
                            if (left.isDirectory()) return -1;
                            if (right.isDirectory()) return 1;
                            // Files with equal extensions compare as 0, and Collections.sort is
                            // stable, so they keep their input order.
                            return getFileExt(left).compareTo(getFileExt(right));
                        case TYPE_R:
                            if (left.isDirectory() && right.isDirectory())
                                return right.getName().toLowerCase().compareTo(left.getName().toLowerCase());
                            if (right.isDirectory()) return -1;
                            if (left.isDirectory()) return 1;
                            // Unlike TYPE, ties on extension are broken by descending name.
                            if (getFileExt(right).equals(getFileExt(left)))
                                return right.getName().toLowerCase().compareTo(left.getName().toLowerCase());
                            return getFileExt(right).compareTo(getFileExt(left));
                        case SIZE:
                            if (left.isDirectory() && right.isDirectory())
                                return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
                            if (left.isDirectory()) return -1;
                            if (right.isDirectory()) return 1;

                            // Smallest first by byte length; equal sizes keep their input order.
                            return left.length() > right.length() ? 1 : (left.length() < right.length() ? -1 : 0);
                        case SIZE_R:
                            if (left.isDirectory() && right.isDirectory())
                                return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
                            if (left.isDirectory()) return -1;
                            if (right.isDirectory()) return 1;
                            // Largest first; equal sizes fall back to descending name.
                            if (left.length() == right.length())
                                return right.getName().toLowerCase().compareTo(left.getName().toLowerCase());
                            else return left.length() > right.length() ? -1 : 1;
                        // Handles NAME and any constant not listed above: plain A to Z by
                        // lowercased name after directories.
                        default:
                            if (left.isDirectory() && right.isDirectory())
                                return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
                            if (left.isDirectory()) return -1;
                            if (right.isDirectory()) return 1;
                            return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
                    }
                }
            });
        }
        return files;
    }

    public static String getFileExt(File file) {
        try {
            String fileName = file.getName().trim().toLowerCase();
            String[] parts = fileName.split("\\.");
            // Examples: photo.JPG gives jpg, archive.tar.gz gives gz, README gives readme, and
            // notes.backup gives notes.backup because a final part of five or more characters is
            // rejected.
            return parts.length > 1 ? (parts[parts.length - 1].length() < 5 ? parts[parts.length - 1] : fileName) : fileName;
        } catch (Exception e) {
            // Null comes only from an exception, such as a null file; openFile treats it as
            // unopenable.
            return null;
        }

    }

    public static void openFile(Context context, File file) {

        // cache Extension and MimeType
        MimeTypeMap myMime = MimeTypeMap.getSingleton();

        Intent newIntent = new Intent(Intent.ACTION_VIEW);

        // A name with no short extension passes its whole lowercased name to the MIME lookup.
        String ext = getFileExt(file);
        if (ext == null) {
            AppUtils.showToast(context, context.getString(R.string.message_can_not_open_file));
            return;
        }

        // get Extension to a mimeType
        String mimeType = myMime.getMimeTypeFromExtension(ext);

        // Create the new Intent
        newIntent.setDataAndType(Uri.fromFile(file), mimeType);
        // NEW_TASK is needed because context may not be an Activity.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Open the external application if available
            context.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            // No app for the type raises ActivityNotFoundException, which gets the same toast as a
            // missing extension.
            AppUtils.showToast(context, context.getString(R.string.message_can_not_open_file));
        }
    }

    public static boolean isImage(File file) {
        if (file != null) {
            String fileName = file.getName().trim().toLowerCase();
            // Only png, jpg and jpeg endings count, case-insensitively; the check reads the name,
            // not the content.
            return fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg");
        }
        return false;
    }

    public static int getIconRes(Context context, File file) {
        if (file == null) return R.drawable.unknown;
        // Directories are checked before the name so a dotted folder name still gets the folder
        // icon.
        if (file.isDirectory()) return R.drawable.ic_folder;
        try {
            String fileName = file.getName();
            String[] parts = fileName.split("\\.");
            // Same rule as getFileExt: no dot, or a final part of five or more characters, means
            // unknown.
            if (parts.length <= 1 || parts[parts.length - 1].length() >= 5) {
                return R.drawable.unknown;
            }
            fileName = parts[parts.length - 1].trim().toLowerCase();
            // Drawables are named after the file extension
            int res = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            if (res == 0) {
                res = R.drawable.unknown;
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.unknown;
    }

    /**
     * Finds a free path by appending _new until nothing exists there: a taken directory /x/docs
     * tries /x/docs_new, then /x/docs_new_new; a taken file a.txt tries a_new.txt.
     */
    private String checkPath(File inputFile) {
        if (inputFile == null) {
            return null;
        }
        if (inputFile.exists()) {
            if (inputFile.isDirectory()) {
                inputFile = new File(inputFile.getAbsolutePath() + "_new");
                return checkPath(inputFile);
            } else {
                String ext = "", fileName = "";
                // The text after the last dot is treated as the extension and _new is inserted
                // before it.
                String parts[] = inputFile.getName().split("\\.");
                ext = parts[parts.length - 1];
                fileName = inputFile.getName().replace("." + ext, "_new." + ext);
                inputFile = new File(inputFile.getParent(), fileName);
                return checkPath(inputFile);
            }
        }
        return inputFile.getAbsolutePath();
    }
}
