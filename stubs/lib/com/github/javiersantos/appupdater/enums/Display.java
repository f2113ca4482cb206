/* Stand-in for AppUpdater's Display: how an update would be shown. */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
