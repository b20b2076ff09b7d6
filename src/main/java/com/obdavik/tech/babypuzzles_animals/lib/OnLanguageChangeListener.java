/*
 * Callback that FlagDialog invokes after the user picks a new flag.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

public interface OnLanguageChangeListener {
    void changeLanguage();
}
