package com.dorvidex.logger.model;

import java.io.Serializable;

/**
 * One recorded crash: the exception's class name and the name of the file in the app's files
 * folder that holds its report. Two details are equal when both match.
 */
public class CrashDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String exceptionName;
    private final String fileName;

    public CrashDetail(final String exceptionName, final String fileName) {
        this.exceptionName = exceptionName;
        this.fileName = fileName;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CrashDetail)) {
            return false;
        }
        CrashDetail other = (CrashDetail) o;
        return equal(exceptionName, other.exceptionName) && equal(fileName, other.fileName);
    }

    private static boolean equal(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return 31 * (exceptionName == null ? 0 : exceptionName.hashCode())
                + (fileName == null ? 0 : fileName.hashCode());
    }
}
