/*
 * Local HTTP error carrying app-defined codes from 1000 upward; toString passes the code and this
 * class to URSHttpException.codeToName.
 */
package com.netease.urs.android.accountmanager.tools.http.error;

import com.netease.am.http.refactor.error.HttpLocalError;
import com.netease.am.http.refactor.error.URSHttpException;

public class AppLocalHttpError extends HttpLocalError {
    public static final int APP_ERROR = 1000;
    /**
     * ERR_SA_START shares the value 1000 with APP_ERROR, so the two codes cannot be told apart.
     */
    public static final int ERR_SA_START = 1000;
    public static final int WRITE_ACCOUNT_INTO_DB_FAIL = 1001;

    public static final int UPDATE_DOWNLOADER_START = 1010;
    /**
     * Update-downloader failures are numbered from 1010: no content length is 1011, I/O 1012, file
     * creation 1013, user cancel 1014 and bad signature 1015.
     */
    public static final int UPDATE_FAILED_NO_CONTENT_LENGTH = UPDATE_DOWNLOADER_START + 1;
    public static final int UPDATE_FAILED_IO = UPDATE_DOWNLOADER_START + 2;
    public static final int UPDATE_FAILED_CREATE_FILE = UPDATE_DOWNLOADER_START + 3;
    public static final int UPDATE_FAILED_USER_CANCEL = UPDATE_DOWNLOADER_START + 4;
    public static final int UPDATE_FAILED_SIGNATURE_INVALID = UPDATE_DOWNLOADER_START + 5;

    public AppLocalHttpError(int code, String msg) {
        super(code, msg);
    }

    public AppLocalHttpError(int code, Throwable throwable) {
        super(code, throwable);
    }

    @Override
    public String toString() {
        return URSHttpException.codeToName(getCode(), AppLocalHttpError.class);
    }
}
