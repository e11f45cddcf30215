package com.platform.unitils;

/**
 * The androidx FileProvider under the name the manifest and BaseSdk use (paths in res/xml/file_paths.xml).
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
