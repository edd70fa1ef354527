/*
 * Names the two file transfer operations, copy and move.
 */
package com.eldevio.file.model;

public enum  FileAction {
    COPY, MOVE
}
