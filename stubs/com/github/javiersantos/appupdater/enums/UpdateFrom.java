// Stand-in for the unserved AppUpdater library: where AppUpdater looks for the latest version.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY, JSON, XML
}
