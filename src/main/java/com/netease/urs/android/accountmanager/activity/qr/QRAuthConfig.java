package com.netease.urs.android.accountmanager.activity.qr;

import java.io.Serializable;

/**
 * The scan screen's configuration, passed in its arguments under this class's name; a screen
 * opened without one uses a new instance.
 */
public class QRAuthConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
