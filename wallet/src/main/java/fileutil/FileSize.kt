package fileutil

import java.io.File

/** The file's size in megabytes. */
fun File.sizeMb(): Double = length() / (1024.0 * 1024.0)
