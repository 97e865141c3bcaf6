/*
 * Gathers file helpers: an MD5 digest of a file's bytes, recursive deletion, zip extraction into a
 * directory, and reading a text file into one string. Each method catches its own exceptions and
 * prints the stack trace. It reports failure through its return value (null, false, or a partial
 * or empty string) rather than throwing, and the deletion helper simply stops. The helpers share
 * no mutable state, so they can be called in any order.
 */
package com.pelverix.android.common.weblight.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object FileUtils {
    private val TAG = "FileUtils"
    /**
     * 每次解压缩的最大单位
     */
    private val ZIP_BUFFER_SIZE = 2048

    /**
     * Returns null for a missing path or a directory, or when reading or hashing fails. Otherwise
     * it streams the file through the digest in 1024-byte chunks.
     */
    fun getFileMD5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest? = null
        var `in`: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int = 0
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            len = `in`.read(buffer, 0, 1024)
            while (len != -1) {
                digest!!.update(buffer, 0, len)
                len = `in`.read(buffer, 0, 1024)
            }
            // Signum 1 makes the 16 digest bytes read as an unsigned number, so toString(16) gives
            // lowercase hex with no sign but drops leading zero nibbles.
            var bigInt = BigInteger(1, digest.digest())
            var md5 = bigInt.toString(16)

            // Pads back to 32 hex characters; for example, a digest whose first byte is 0x0a
            // prints as 31 characters starting with 'a', so one '0' is prepended.
            while (md5.length < 32) {
                md5 = "0" + md5
            }

            return md5
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                if (`in` != null) {
                    `in`!!.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory;
     * any exception stops the walk and is only printed.
     */
    fun deleteFileRecursive(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory)
                for (child in fileOrDirectory.listFiles())
                    deleteFileRecursive(child)

            fileOrDirectory.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 解压zip到指定的路径
     * @param sourceZipFilePath ZIP的名称
     * *
     * @param destDir 要解压缩路径
     */
    fun unzip(sourceZipFilePath: String, destDir: String): Boolean {
        var zipFile: ZipFile? = null
        try {
            // The trailing separator lets entry names be appended directly to build output paths.
            val outPathString = destDir + File.separator
            zipFile = ZipFile(sourceZipFilePath)
            val zipEntrys = zipFile.entries()
            var zipEntry: ZipEntry? = null
            while (zipEntrys.hasMoreElements()) {
                zipEntry = zipEntrys.nextElement() as ZipEntry

                // 去掉最外层目录后的相对路径
                val name = zipEntry.name.substringAfter(File.separator)
                // 如果为文件夹
                if (name.isEmpty()) {
                    continue
                }
                // 跳过解压后会落在目标目录之外的条目
                if (!File(outPathString + name).canonicalPath.startsWith(File(destDir).canonicalPath + File.separator)) {
                    continue
                }
                if (zipEntry.isDirectory) {
                    // 创建文件夹
                    File(outPathString + name).mkdirs()
                } else {
                    // 创建对象从zip对象中读取传过来的文件夹
                    val inputStream = BufferedInputStream(zipFile.getInputStream(zipEntry))
                    // 创建文件
                    val f = File(outPathString + name)
                    // Parents are created here because a file entry may come before, or without,
                    // its directory entry.
                    val parentF = f.getParentFile()
                    if (parentF != null && !parentF.exists()) {
                        parentF.mkdirs()
                    }
                    val `in` = FileOutputStream(f)
                    val out = BufferedOutputStream(`in`, ZIP_BUFFER_SIZE)
                    // 循环写入
                    val buffer = ByteArray(ZIP_BUFFER_SIZE)
                    var iRead: Int = inputStream.read(buffer,0, ZIP_BUFFER_SIZE)
                    while (iRead != -1) {
                        out.write(buffer, 0, iRead)
                        iRead = inputStream.read(buffer, 0, ZIP_BUFFER_SIZE)
                    }
                    // Closing the buffered stream also closes the FileOutputStream beneath it.
                    out.flush()
                    out.close()
                    // 关闭流
                    inputStream.close()
                }
            }
            // Reached only after every entry is handled; an exception midway returns false and
            // leaves already extracted files on disk.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            try {
                zipFile?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * JvmOverloads gives Java callers a one-argument overload that keeps line breaks.
     */
    @JvmOverloads
    fun read(fileFullName: String, wihtLineBreaks: Boolean = true): String {
        val result = StringBuilder()
        try {
            var line: String?
            var br = BufferedReader(FileReader(fileFullName))
            line = br.readLine()
            while (line != null) {
                if (wihtLineBreaks) {
                    // Every line ends with CRLF, whatever endings the file used.
                    result.append(line + "\r\n")
                } else {
                    result.append(line)
                }
                line = br.readLine()
            }
            br.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Trimming removes spaces and control characters at both ends, including the last CRLF; a
        // missing file yields an empty string.
        return result.toString().trim { it <= ' ' }
    }

}
